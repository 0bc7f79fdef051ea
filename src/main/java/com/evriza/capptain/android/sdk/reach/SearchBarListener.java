package com.evriza.capptain.android.sdk.reach;

import android.content.Intent;

import org.w3c.dom.Element;

/**
 * Base of the reach contents: a campaign content with its id, campaign name, body and category,
 * read from its element (namespace urn:evriza:ermin:reach:0); each kind gives the intent that
 * delivers it.
 */
public abstract class SearchBarListener {
	final String id;
	final String name;
	String body;
	String category;

	SearchBarListener(String id, String name, Element contentElement) {
		this.id = id;
		this.name = name;
		this.body = XmlHelper.getElementText(contentElement, "body", null);
		this.category = XmlHelper.getAttributeOrNull(contentElement, "category");
	}

	/** The kind of content, as its feedback reports it. */
	abstract String getKind();

	/** The intent that delivers the content to the application; null when there is none. */
	abstract Intent createIntent();

	public final long getId() {
		// Parsed on each call; a null or non-numeric id throws NumberFormatException.
		return Long.parseLong(id);
	}

	public final String getBody() {
		return body;
	}
}
