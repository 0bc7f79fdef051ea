/*
 * Static helpers for the Twitter REST calls and for the stored credentials. Each API call builds a
 * consumer from the app key and secret plus the stored token pair, signs an Apache HttpClient
 * request, runs it, reads the JSON body, and turns an "error" key into a TwitterException. Token,
 * secret, user name and the first-login flag live in the private "twitter.preferences" file, while
 * the API server comes from the default shared preferences. Every getter and setter of the stored
 * values is static synchronized, so they lock on the class and do not interleave.
 */
package com.lanrivik.twitter;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.fenlerix.android.app.jump.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import oauth.signpost.OAuthConsumer;
import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;
import oauth.signpost.exception.OAuthCommunicationException;
import oauth.signpost.exception.OAuthExpectationFailedException;
import oauth.signpost.exception.OAuthMessageSignerException;
import oauth.signpost.exception.OAuthNotAuthorizedException;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Communicates directly with the Twitter API.
 * 
 */
public final class TwitterHelper {

	// API url methods, on the server of the twitter_api_url setting
	private static String buildUrl(Context context, String method) {
		// buildUpon keeps the scheme and host of the configured server; path() then replaces any
		// path it had, so "account/verify_credentials" becomes
		// "/1.1/account/verify_credentials.json".
		Uri.Builder builder = Uri.parse(getApiUrl(context)).buildUpon();
		builder.path(String.format("/%s/%s.%s", "1.1", method, "json"));
		return builder.build().toString();
	}

	/**
	 * The API server: the twitter_api_url setting (preference, else string resource).
	 */
	static String getApiUrl(Context context) {
		// A "twitter_api_url" value in the default preferences wins; the string resource is only
		// the fallback.
		return PreferenceManager.getDefaultSharedPreferences(context).getString("twitter_api_url", context.getString(R.string.twitter_api_url));
	}

	public static OAuthConsumer createConsumer(Context context) {
		String consumerKey = context.getString(R.string.twitter_consumer_key);
		String consumerSecret = context.getString(R.string.twitter_consumer_secret);
		
		OAuthConsumer consumer = new CommonsHttpOAuthConsumer(consumerKey, consumerSecret);
		// With nothing stored, the token and secret are empty strings rather than null.
		consumer.setTokenWithSecret(getToken(context), getTokenSecret(context));
		return consumer;
	}
	
	/**
	 * Verify a user's credentials
	 * 
	 * @param context
	 *          current application's context
	 * @return user information from Twitter
	 * @throws TwitterException
	 */
	public static TwitterUser verifyCredentials(Context context) throws TwitterException {
		try {
			OAuthConsumer consumer = createConsumer(context);
			String url = buildUrl(context, "account/verify_credentials");
			HttpGet request = new HttpGet(url);

			// Signing adds the OAuth authorization to the request, so it must happen after the
			// request is built and before it is sent.
			consumer.sign(request);
			HttpClient client = new DefaultHttpClient();
			HttpResponse response = client.execute(request);
			
			String body = EntityUtils.toString(response.getEntity());
			// The body has already been read into a string; this releases the entity's stream.
			response.getEntity().consumeContent();

			JSONObject json = new JSONObject(body); 
			// The error check runs before any field is read, so an error reply raises a
			// TwitterException with the server's message rather than a JSONException for a missing
			// "name".
			checkResponseError(json);

			String fullname = json.getString("name");
			String shortname = json.getString("screen_name");
			return new TwitterUser(fullname, shortname);
		} catch (ClientProtocolException e) {
			throw new TwitterException("Unable to verify credentials", e);
		} catch (IOException e) {
			throw new TwitterException("Unable to verify credentials", e);
		} catch (JSONException e) {
			throw new TwitterException("Unable to read response from server", e);
		} catch (OAuthExpectationFailedException e) {
			throw new TwitterException("Unable to send request", e);
		} catch (OAuthCommunicationException e) {
			throw new TwitterException("Unable to send request", e);
		} catch (OAuthMessageSignerException e) {
			throw new TwitterException("Unable to send request", e);
		}
	}

	private static void checkResponseError(JSONObject json) throws TwitterException {
		// For {"error": e, "request": r} this throws TwitterException(r, e); if "request" is
		// absent, getString fails and the message instead carries the whole JSON text.
		if (json.has("error")) {
			try {
				String request = json.getString("request");
				String error = json.getString("error");
				throw new TwitterException(request, error);
			} catch (JSONException e) {
				throw new TwitterException(null, "Unable to parse response from server: " + json);
			}
		}
	}

	/**
	 * Log the current user out
	 * 
	 * @param context
	 *          current application's context
	 * @throws TwitterException
	 */
	public static void logout(Context context) throws TwitterException {
		try {
			OAuthConsumer consumer = createConsumer(context);
			HttpClient client = new DefaultHttpClient();
			HttpPost post = new HttpPost(buildUrl(context, "account/end_session"));
			// Turning off "Expect: 100-continue" sends the POST headers and body in one go instead
			// of first waiting for the server's interim reply.
			post.getParams().setBooleanParameter("http.protocol.expect-continue", false);
			consumer.sign(post);
			HttpResponse response = client.execute(post);
			
			int statusCode = response.getStatusLine().getStatusCode();
			String reason = response.getStatusLine().getReasonPhrase();
			// The entity is released before the status check, so it is freed on both outcomes.
			response.getEntity().consumeContent(); // we don't actually need to read it
			if (statusCode != 200) {
				// Any status but 200 is thrown with its reason phrase and is caught just below, so
				// callers always get the one "Unable to logout" TwitterException.
				throw new OAuthNotAuthorizedException(reason);
			}
		} catch (Exception e) {
			throw new TwitterException("Unable to logout", e);
		}
	}

	/**
	 * Post a status to a users timeline
	 * @param context application's current context
	 * @param status the status/message to push to the user's timeline
	 * @throws TwitterException when a status cannot be saved
	 */
	public static void postStatus(Context context, String status) throws TwitterException {
		try {
			OAuthConsumer consumer = createConsumer(context);
			HttpPost post = new HttpPost(buildUrl(context, "statuses/update"));
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("status", status));
			// The form body is set before sign() so the signpost commons-http consumer can include
			// the form-encoded status parameter in the signature.
			post.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
			post.getParams().setBooleanParameter("http.protocol.expect-continue", false);
			consumer.sign(post);

			HttpClient client = new DefaultHttpClient();
			HttpResponse response = client.execute(post);
			String body = EntityUtils.toString(response.getEntity());
			response.getEntity().consumeContent();

			JSONObject json = new JSONObject(body);
			checkResponseError(json);
		} catch (Exception e) {
			// Every failure, including an error reply found by checkResponseError, surfaces with
			// the same localized failure text and the original as cause.
			throw new TwitterException(context.getString(R.string.sn_share_twitter_failure_text), e);
		}
	}

	/*******************
	 * Getters/Setters *
	 *******************/

	public static synchronized String getUserName(Context context) {
		// Mode 0 is Context.MODE_PRIVATE, so only this app can read the stored credentials.
		SharedPreferences preferences = context.getSharedPreferences("twitter.preferences", 0);
		return preferences.getString("twitter.name", EMPTY);
	}

	public static synchronized String getToken(Context context) {
		SharedPreferences preferences = context.getSharedPreferences("twitter.preferences", 0);
		return preferences.getString("twitter.token", EMPTY);
	}

	private static synchronized String getTokenSecret(Context context) {
		SharedPreferences preferences = context.getSharedPreferences("twitter.preferences", 0);
		return preferences.getString("twitter.token_secret", EMPTY);
	}

	public static synchronized boolean isFirstLogin(Context context) {
		SharedPreferences preferences = context.getSharedPreferences("twitter.preferences", 0);
		// Defaults to true, so a fresh install counts as a first login until clearFirstLogin runs.
		return preferences.getBoolean("twitter.first_login", true);
	}

	/**
	 * Passing null for either value removes that key, which is how ClearCredentialsListener erases
	 * the token pair.
	 */
	public static synchronized void saveToken(Context context, String token, String tokenSecret) {
		SharedPreferences preferences = context.getSharedPreferences("twitter.preferences", 0);
		SharedPreferences.Editor editor = preferences.edit();

		editor.putString("twitter.token", token);
		editor.putString("twitter.token_secret", tokenSecret);
		// commit() writes to disk synchronously before returning, so a read right after sees the
		// new value.
		editor.commit();
	}

	public static synchronized void saveUserName(Context context, String userName) {
		SharedPreferences preferences = context.getSharedPreferences("twitter.preferences", 0);
		SharedPreferences.Editor editor = preferences.edit();

		editor.putString("twitter.name", userName);
		editor.commit();
	}

	public static synchronized void clearFirstLogin(Context context) {
		SharedPreferences preferences = context.getSharedPreferences("twitter.preferences", 0);
		SharedPreferences.Editor editor = preferences.edit();

		editor.putBoolean("twitter.first_login", false);
		editor.commit();
	}

	private static final String EMPTY = "";
}
