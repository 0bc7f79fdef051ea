package com.vellavex.navigation.http;

/* 
 * A request encapsulates the data necessary to send a certain kind of HTTP
 * request. Each specific type of request must implement the execute() method
 * to send the correct HTTP request.
 */
public abstract class Request2 {

	/* The listener to notify when this request completes. */
	RequestListener listener;

	/* Generation at which this request was submitted. */
	int generation;

	/* Create a new request with given listener. */
	public Request2(RequestListener listener) {
		this.listener = listener;
		// -1 marks a request that has not been submitted yet; submit overwrites it with the
		// manager's current generation.
		generation = -1;
	}

	/* Execute the request. */
	public abstract boolean execute(HttpClient2 client);

} // class Request2
