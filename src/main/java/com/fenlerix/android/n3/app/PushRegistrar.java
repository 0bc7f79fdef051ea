/*
 * Registers the device for Google Cloud Messaging when no registration ID is stored. The
 * constructor reads the saved ID; registerIfNeeded starts a background task only when it is null
 * or empty, and that task calls register, passes the token to PushNotificationHandler and saves it
 * only if that call returns true. An IOException ends the attempt with nothing saved.
 */
package com.fenlerix.android.n3.app;

import android.content.Context;
import android.os.AsyncTask;

import com.fenlerix.android.PushNotificationHandler;
import com.fenlerix.android.icoyote.app.AppSettings;
import com.fenlerix.android.icoyote.app.ICoyoteNewApplication;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

public final class PushRegistrar
{
	private final String flavor = "N3ActivityFlavor";
	GoogleCloudMessaging gcmClient = null;
	String registrationId = null;

	public PushRegistrar( Context context, ICoyoteNewApplication app )
	{
		gcmClient = GoogleCloudMessaging.getInstance( context );
		registrationId = ((AppSettings)app.getPreferences()).getGcmRegistrationId();
	}
	
	public final void registerIfNeeded()
	{
		if( registrationId == null || registrationId.isEmpty() )
		{
			new AsyncTask<Void, Void, String>()
			{
			    @Override
			    protected String doInBackground( Void... params )
			    {
			    	return fetchToken();
			    }
	
			    @Override
			    protected void onPostExecute( String token )
			    {
			    }
	
			    private String fetchToken()
			    {
			    	ICoyoteNewApplication app = ICoyoteNewApplication.getInstance();
			    	
					try
						{
							
							// Falls back to the application instance as context when the client
							// field is null.
							if( gcmClient == null )
							{
								gcmClient = GoogleCloudMessaging.getInstance( app );
							}
							
							if( gcmClient != null )
							{
								// The field is updated even when the token is not saved, so later
								// calls on this instance skip registration.
								registrationId = gcmClient.register( "YOUR_GCM_SENDER_ID" );
								if( PushNotificationHandler.registerPushToken( app, registrationId ) )
								{
									((AppSettings)app.getPreferences()).saveGcmRegistrationId( registrationId );
								}
							}
						}
					catch( IOException e )
					{
					}
			    	return "";
			    }
			}.execute( new Void[] { null, null, null } );
		}
	}
}
