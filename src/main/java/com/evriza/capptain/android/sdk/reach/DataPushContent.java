/*
 * Builds data-push content from an XML content element. It reads the "type" attribute and
 * substitutes the URL parameters into the inherited body. createIntent carries the category, body
 * and type as extras of a data-push broadcast intent.
 */
package com.evriza.capptain.android.sdk.reach;

import android.content.Intent;

import java.util.Map;

import org.w3c.dom.Element;

public final class DataPushContent extends SearchBarListener {

	private final String type;

	DataPushContent(String id, String name, Element contentElement, Map<String, String> urlParameters) {
		super(id, name, contentElement);

		this.type = XmlHelper.getAttributeOrNull(contentElement, "type");

		// Literal replace of every occurrence of each key, skipped when the body is null. An empty
		// map leaves it as is.
		for (Map.Entry<String, String> urlParameter : urlParameters.entrySet()) {
			if (this.body != null) {
				this.body = this.body.replace(urlParameter.getKey(), urlParameter.getValue());
				}
		}
	}

	@Override
	final String getKind() {
		return "datapush";
	}

	@Override
	final Intent createIntent() {
		Intent intent = new Intent("com.evriza.capptain.intent.action.DATA_PUSH");
		// Each of the three extras may be null, for example when no type attribute was given.
		intent.putExtra("category", this.category);
		intent.putExtra("body", this.body);
		intent.putExtra("type", this.type);
		return intent;
	}

}
