package com.lanrivik.twitter;

import android.os.AsyncTask;

/**
 * Exchanges the OAuth verifier for an access token.
 * 
 */
final class AccessTokenTask extends AsyncTask {

	final AuthDialog dialog;
	
	/**
	 * The task reads the provider, consumer and callback from the dialog's package-visible fields.
	 */
	AccessTokenTask(AuthDialog dialog) {
		this.dialog = dialog;
	}
	
	protected final Object doInBackground(Object[] params) {
		return exchangeAccessToken(params);
	}

	// Access token
	private Void exchangeAccessToken(Object... params) {
		String verifier = (String) params[0];
		// A failed exchange is reported to the callback's onError.
		try {
			dialog.provider.retrieveAccessToken(dialog.consumer, verifier);
			dialog.callback.onSuccess(dialog.consumer.getToken(), dialog.consumer.getTokenSecret());
		} catch (Exception e) {
			dialog.callback.onError(e.getMessage());
		}
		return null;
	}
}
