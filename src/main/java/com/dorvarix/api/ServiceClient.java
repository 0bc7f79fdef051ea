package com.dorvarix.api;

import android.net.ParseException;

import com.dorvarix.model.ServiceStatus;
import com.dorvarix.sevices.AnalyticsHttp;
import com.dorvarix.sevices.S4MAnalyticConstants.LocalEnv;
import com.dorvarix.xml.ApiResponseParser;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

public final class ServiceClient
{

	/**
	 * Fetch the response from analytic's services
	 * 
	 * @param isSsl -
	 *            use SSL connection
	 * @param appName -
	 *            name of the app
	 * 
	 * @return response
	 */
	public static ServiceStatus fetchResponse(final boolean isSsl, final String appName,
												final LocalEnv localEnv)
	{

		AnalyticsHttp ah = new AnalyticsHttp();
		ApiResponseParser parser = new ApiResponseParser();

		// A null response skips parsing and the method returns null.
		String ret = ah.fetchAnalyticsStatus(isSsl, appName, localEnv);

		if (ret != null)
		{
			// We have a response
			// Create the parser and Parse the result
			try
			{
				parser.setInput(ret);
				parser.parse();
				// The result stays null unless an apiResponse end tag was reached, so a
				// well-formed document of another shape also returns null.
				return (ServiceStatus) parser.getResult();
			}
			catch (ParseException e)
			{
				e.printStackTrace();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			catch (XmlPullParserException e)
			{
				e.printStackTrace();
			}
		}
		// Parse and I/O failures are printed and also end here, so callers must handle null.
		return null;

	}

}
