package com.evriza.capptain;

/**
 * An XMPP IQ; subclasses give its child element. A received IQ without a known child is a plain
 * IqRequest.
 */
public class IqRequest extends Stanza {
	/**
	 * A new IQ is a get until setType changes it.
	 */
	private IqType type = IqType.GET;

	public IqType getType() {
		return type;
	}

	public void setType(IqType type) {
		this.type = type;
	}

	/** The child element; none by default. */
	String getChildXml() {
		return "";
	}

	@Override
	public String toXml() {
		StringBuilder xml = new StringBuilder("<iq");
		appendAddressing(xml);
		// The type is written lower case, as type="get"; the child comes before the extensions.
		xml.append(" type=\"").append(type).append("\">").append(getChildXml());
		appendExtensions(xml);
		return xml.append("</iq>").toString();
	}
}
