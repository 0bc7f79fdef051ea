/*
 * Outcome callbacks for an activation request: a key, a refusal, or a service fault message.
 */
package com.lordevia.android.feedback;

public interface ActivationCallback {
	void onActivated(String key);

	void onActivationFailed();

	void onActivationFault(String errorMessage);
}
