/*
 * Turns a service status XML string into a ServiceStatus by pulling parser events. Each
 * apiResponse start tag creates a fresh object whose success flag comes from its attribute. Child
 * tags fill its fields from their text, and the closing apiResponse tag publishes it as the result
 * and stops the loop.
 */
package com.dorvarix.xml;

import android.util.Xml;

import com.dorvarix.model.ServiceStatus;

import java.io.IOException;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * An XML parser for retrieve the information of the service status
 * 
 */
public final class ApiResponseParser extends AbstractXmlParser
{
	public ApiResponseParser()
	{
	}

	@Override
	public final void parseContent() throws IOException, XmlPullParserException
	{
		// This local shadows the inherited done flag; it ends the loop once the first apiResponse
		// closes, so any later elements are never read.
		boolean done = false;
		ServiceStatus serviceStatus = null;

		// Factory & Parser for XML
		XmlPullParser parser = Xml.newPullParser();

		// Put the content into the parser
		parser.setInput(new StringReader(this.content));

		// Read the current event
		int eventType = parser.getEventType();

		// Loop until the end of the XML
		while (eventType != XmlPullParser.END_DOCUMENT && !done)
		{
			String name = null;

			switch (eventType)
			{
				case XmlPullParser.START_DOCUMENT:
					serviceStatus = new ServiceStatus();
					break;

				case XmlPullParser.START_TAG:
					name = parser.getName();
					if (name.equalsIgnoreCase("apiResponse"))
					{
						// Create the new API Response object
						serviceStatus = new ServiceStatus();

						// Get the status from attributes
						String statusValue = parser.getAttributeValue(null, "success");
						// Any other attribute value, including a missing attribute, gives a false
						// success flag.
						if ("true".equalsIgnoreCase(statusValue))
						{
							serviceStatus.setSuccess(true);
						}
						else
						{
							serviceStatus.setSuccess(false);
						}
					}
					else if (name.equalsIgnoreCase("data"))
					{
						// No action
					}
					else if (name.equalsIgnoreCase("analytics"))
					{
						// No action
					}
					else if (name.equalsIgnoreCase("id") && serviceStatus != null)
					{
						// Fields met before any apiResponse tag land on the object made at
						// document start, which the apiResponse tag then replaces and discards.
						serviceStatus.setId(parser.nextText());
					}
					else if (name.equalsIgnoreCase("statId") && serviceStatus != null)
					{
						serviceStatus.setStatId(parser.nextText());
					}
					else if (name.equalsIgnoreCase("isAlive") && serviceStatus != null)
					{
						if (parser.nextText().equalsIgnoreCase("true"))
						{
							serviceStatus.setAlive(true);
						}
						else
						{
							serviceStatus.setAlive(false);
						}
					}
					else if (name.equalsIgnoreCase("nextStatusCheckingDate") && serviceStatus != null)
					{
						serviceStatus.setNextStatusCheckingDate(parser.nextText());
					}
					else if (name.equalsIgnoreCase("code") && serviceStatus != null)
					{
						serviceStatus.setCode(parser.nextText());
					}
					else if (name.equalsIgnoreCase("label") && serviceStatus != null)
					{
						serviceStatus.setLabel(parser.nextText());
					}
					break;

				case XmlPullParser.END_TAG:
					name = parser.getName();
					if (name.equalsIgnoreCase("apiResponse") && serviceStatus != null)
					{
						done = true;
						// If the document ends without a closing apiResponse tag, result stays
						// unset and getResult returns null.
						this.result = serviceStatus;
					}
					break;
			}
			eventType = parser.next();
		}
	}

}
