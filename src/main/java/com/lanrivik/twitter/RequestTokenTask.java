package com.lanrivik.twitter;

import android.content.Context;
import android.os.AsyncTask;

import com.fenlerix.android.app.jump.R;

import oauth.signpost.OAuthConsumer;
import oauth.signpost.OAuthProvider;
import oauth.signpost.commonshttp.CommonsHttpOAuthProvider;

/**
 * To keep all of the "blocking" code that could potentially take a significant amount of time
 * within a background thread, we can work in an AsyncTask.
 * <p>
 * Retrieves the request token and shows the authorization dialog.
 * 
 */
final class RequestTokenTask extends AsyncTask {

	// Cache of these objects for quick reference
	private Context context;
	private AuthCallback callback;
	private OAuthProvider provider;
	private OAuthConsumer consumer;

	/**
	 * The parameters are the context at index 0 and the AuthCallback at index 1.
	 */
	protected final Object doInBackground(Object[] params) {
		return fetchRequestToken(params);
	}

	protected final void onPostExecute(Object obj) {
		String uri = (String) obj;
		super.onPostExecute(uri);

		// A null URL means fetching the request token failed; no dialog is shown, and the callback
		// has had onError.
		if (uri != null) {
			new AuthDialog(context, uri, callback, consumer, provider).show();
		}
	}

	private String fetchRequestToken(Object... params) {
		// Cache information
		this.callback = (AuthCallback) params[1];
		this.context = (Context) params[0];
		this.consumer = TwitterHelper.createConsumer(context);

		String api = TwitterHelper.getApiUrl(context);
		provider = new CommonsHttpOAuthProvider(api + "oauth/request_token",
				api + "oauth/access_token", api + "oauth/authorize");
		// OAuth 1.0a makes the access-token step need the verifier that AuthDialog reads from the
		// callback URL.
		provider.setOAuth10a(true);

		String url = null;
		try {
			url = provider.retrieveRequestToken(consumer, context.getString(R.string.twitter_success_url));
		} catch (Exception e) {
			callback.onError(e.getMessage());
		}
		
		return url;
	}
}
