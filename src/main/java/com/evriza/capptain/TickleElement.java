/*
 * Carries the push service's tickle for one package and appId; TickleProvider builds it from
 * received XML, and toXml writes the same element back with both attributes escaped.
 */
package com.evriza.capptain;

/**
 * The push service's tickle: messages wait for this package and appId.
 */
final class TickleElement extends XmppExtensionElement {
	private final String packageName;
	private final String appId;

	TickleElement(String packageName, String appId) {
		this.packageName = packageName;
		this.appId = appId;
	}

	String getPackageName() {
		return packageName;
	}

	String getAppId() {
		return appId;
	}

	@Override
	public String getElementName() {
		return "tickle";
	}

	@Override
	public String getNamespace() {
		return "urn:evriza:ermin:push:0";
	}

	@Override
	public String toXml() {
		return "<tickle xmlns=\"urn:evriza:ermin:push:0\" package=\"" + ChannelElement.escape(packageName) + "\" appid=\""
				+ ChannelElement.escape(appId) + "\"/>";
	}
}
