package com.dorvarix;

import com.dorvarix.model.S4MRequest;

/**
 * A class to contains the working data of the threads that will send data
 * 
 */
final class PendingRequest
{
	/**
	 * Holds the dispatcher and one request together for a single background send.
	 */
	final EventDispatcher tracker;
	public S4MRequest request;

	public PendingRequest(EventDispatcher s4mApi, S4MRequest originalRequest)
	{
		tracker = s4mApi;
		request = originalRequest;
	}
}
