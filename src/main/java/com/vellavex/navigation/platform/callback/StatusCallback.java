package com.vellavex.navigation.platform.callback;

/**
 * simple callback that reports whether an operation was successful by calling
 * {@link #onComplete()} or encountered an error by calling
 * {@link #onError(String)}
 */
public interface StatusCallback
{

	/**
	 * Called instead of onComplete when the operation fails.
	 */
	void onError(String message);

	void onComplete();

}
