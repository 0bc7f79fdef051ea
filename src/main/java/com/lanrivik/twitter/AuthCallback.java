package com.lanrivik.twitter;

/**
 * Callback interface for authorizing with Twitter.
 * 
 */
public interface AuthCallback {

	/**
	 * Callback called after authorizing with Twitter
	 * 
	 * @param token
	 *          user's token to authorize requests
	 * @param tokenSecret
	 *          secret associated with "token" above
	 */
	void onSuccess(String token, String tokenSecret);

	/**
	 * Callback for a problem with authorizing.
	 * 
	 * @param message
	 *          message error to pass to the user
	 */
	void onError(String message);
}
