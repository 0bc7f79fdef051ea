package com.evriza.capptain;

import java.util.ArrayList;
import java.util.List;

/**
 * A batch of channel packets of one application, sent as one IQ; the server acknowledges it with a
 * result carrying the same id.
 */
final class ChannelListStanza extends IqRequest {
	private final String appId;
	private final List<ChannelElement> elements = new ArrayList<ChannelElement>();

	ChannelListStanza(String appId) {
		this.appId = appId;
	}

	List<ChannelElement> getElements() {
		return elements;
	}

	void setId(String id) {
		setPacketId(id);
	}

	@Override
	String getChildXml() {
		StringBuilder xml = new StringBuilder("<channel xmlns=\"").append(ChannelElement.NAMESPACE).append('"');
		// With a null appId the appid attribute is left out.
		if (appId != null) {
			xml.append(" appid=\"").append(ChannelElement.escape(appId)).append('"');
		}
		xml.append('>');
		for (ChannelElement e : elements) {
			// internal is set only while writing, so children drop the xmlns that channel already
			// declares; it is reset afterwards so standalone toXml keeps it.
			e.setInternal(true);
			xml.append(e.toXml());
			e.setInternal(false);
		}
		return xml.append("</channel>").toString();
	}
}
