package com.dorvarix.sevices;

/**
 * Event types; each one's wire name is the path segment in ".../event/{name}/create".
 */
public enum S4MAnalyticConstants$Events {
	install("install"), open("open"), update("update"), purchase("purchase"), subscription("subscription"), unsubscription(
			"unsubscription"), connection("connection"), disconnection(
			"disconnection"), search("search"), action("action"), browsing(
			"browsing"), close("close"), share("share"),lead("lead"),
			
	txActivation("txActivation"),txDeactivation("txDeactivation");

	private final String name;

	private S4MAnalyticConstants$Events(String s) {
		name = s;
	}

	/**
	 * Case-sensitive comparison; null always gives false.
	 */
	public final boolean equalsName(String otherName) {
		return (otherName == null) ? false : name.equals(otherName);
	}

	@Override
	public final String toString() {
		// Returns the wire name, which postEvent puts into the URL.
		return this.name;
	}
}
