/*
 * Base for reach content that carries a URL. The URL is read from the text of a "url" element
 * inside an "action" element, with each URL parameter key replaced by its value. Subclasses read
 * it through getUrl.
 */
package com.evriza.capptain.android.sdk.reach;

import java.util.Map;

import org.json.JSONException;
import org.w3c.dom.Element;

public abstract class UrlContent extends CapptainReachInteractiveContent {

	private String url;

	UrlContent(String id, String name, Element contentElement, Map<String, String> urlParameters)
			throws JSONException {
		super(id, name, contentElement);

		// Null when no "url" element with an "action" parent exists, or when its text is empty.
		this.url = XmlHelper.getElementText(contentElement, "url", "action");

		// Same literal replace as for bodies: key "{user}" with value "bob" turns ".../{user}"
		// into ".../bob". Skipped when there is no URL.
		for (Map.Entry<String, String> parameter : urlParameters.entrySet()) {
			if (this.url != null) {
				this.url = this.url.replace(parameter.getKey(), parameter.getValue());
				}
		}
	}

	public final String getUrl() {
		return this.url;
	}

}
