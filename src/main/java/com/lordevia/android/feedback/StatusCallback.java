/*
 * Outcome callbacks for a status query: four activation states, a check error, or a service fault.
 */
package com.lordevia.android.feedback;

public interface StatusCallback {
	void onStatusActive();

	void onStatusPending();

	void onStatusNone();

	void onStatusExpired();

	void onCheckError();

	void onFault(String errorMessage);
}
