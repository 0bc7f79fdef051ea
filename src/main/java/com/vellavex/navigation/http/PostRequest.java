package com.vellavex.navigation.http;

/*
 * Implements a POST-request to the currently configured host:port which 
 * is to submit the given bytes to the given path.
 */
public final class PostRequest extends Request2 {

	/* The request to submit. */
	String path;
	byte[] body;
	int bodyLength;
	String[] headers;

	/* Create a new POST request with the given payload data. */
	public PostRequest(RequestListener listener, String path, byte[] body, String[] headers) {
		super(listener);
		this.path = path;
		this.body = body;
		// The whole array is sent; a null body throws here, when the request is built.
		bodyLength = body.length;
		this.headers = headers;
	}

	/* Return a string summary for debug/diagnostics display. */
	@Override
	public final String toString() {
		// generation stays -1 until the request is submitted.
		return "HTTP POST " + path + " batch=" + generation;
	}

	/* Run the POST using the worker's client as required. */
	@Override
	public final boolean execute(HttpClient2 client) {
		// Runs on the worker thread; its result decides onComplete or onFail in WorkerLoop.
		return client.post(path, body, bodyLength, headers);
	}

} // class PostRequest
