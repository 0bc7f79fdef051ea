/*
 * Base for XML parsers: setInput stores the text and arms parse, which runs the subclass's
 * parseContent and sets done; getResult returns whatever the subclass stored, or null.
 */
package com.dorvarix.xml;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

public abstract class AbstractXmlParser
{
	protected boolean done = false;
	protected boolean ready = false;
	protected String content;
	protected Object result;

	public AbstractXmlParser()
	{
	}

	public final void parse() throws IOException, XmlPullParserException
	{
		// Without a prior setInput, parse does nothing.
		if (this.ready)
		{
			parseContent();
			this.done = true;
		}
	}

	public final void setInput(final String xml)
	{
		this.content = xml;
		this.ready = true;
	}

	public final Object getResult()
	{
		return (this.result != null ? this.result : null);
	}

	public abstract void parseContent() throws IOException, XmlPullParserException;
}
