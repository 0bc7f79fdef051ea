/*
 * Builds announcement content from an XML content element on top of the URL content that
 * UrlContent reads. The constructor reads the element's "type" attribute and substitutes the URL
 * parameters into the inherited body. createIntent then builds an intent with the announcement
 * action, that type and the inherited category.
 */
package com.evriza.capptain.android.sdk.reach;

import android.content.Intent;

import java.util.Map;

import org.json.JSONException;
import org.w3c.dom.Element;

public final class AnnouncementContent extends UrlContent {

	private final String contentType;

	AnnouncementContent(String id, String name, Element contentElement, Map<String, String> urlParameters)
			throws JSONException {
		super(id, name, contentElement, urlParameters);

		// Stays null when the attribute is absent or empty, because getAttributeOrNull maps "" to
		// null.
		this.contentType = XmlHelper.getAttributeOrNull(contentElement, "type");

		// Each key is replaced literally at every occurrence, so key "{id}" with value "42" turns
		// "see {id}" into "see 42". An empty map leaves the body unchanged.
		for (Map.Entry<String, String> urlParameter : urlParameters.entrySet()) {
			if (this.body != null) {
				this.body = this.body.replace(urlParameter.getKey(), urlParameter.getValue());
				}
		}
	}

	@Override
	final String getKind() {
		return "announcement";
	}

	@Override
	final Intent createIntent() {
		Intent intent = new Intent("com.evriza.capptain.intent.action.ANNOUNCEMENT");
		intent.setType(this.contentType);
		// The category is added only when one was set.
		if (this.category != null) intent.addCategory(this.category);
		return intent;
	}

}
