package com.vellavex.navigation.http;

import com.priretia.javax.microedition.util.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.URL;
import java.util.List;
import java.util.Map;

/* Lightweight blocking GET/POST client.
 */
public final class HttpClient2 {

	/* Disable keep-alive of HTTP client connections.
         */
	static {
		// Set process-wide when the class loads, so it affects every HttpURLConnection in the JVM,
		// not only this client's connections.
		System.setProperty("http.keepAlive", "false");
	}

	/* Set underlying connection timeout. */
	public int timeoutMillis = 30000;
	
	/* Network end-points.
         */
	private String host;
	private int port;

	/* Response output.
         */
	private int status;
	private ByteArrayOutputStream responseBody = new ByteArrayOutputStream();
	private Map<String, List<String>> headers;

	/* Byte counters. */
	public int bytesOut;
	public int bytesIn;
	public int totalBytesOut;
	public int totalBytesIn;
	
	/* Last request. */
	public long lastRequestTime;

	/* Constructor. */
	public HttpClient2(String host, int port) {
		this.host = host;
		this.port = port;
	}

	/* Perform a blocking HTTP GET on the specified path; returns 'true'
         * on success, and 'false' on I/O error. Status of response is
         * available by calling getStatus().
         */
	public final boolean get(String path) {
		// An empty header array means openConnection sets no request headers.
		return getRetrying(path, new String[0], 0);
	}

	/* Do the GET request. */
	private boolean getRetrying(String path, String[] headerPairs, int retries) {

		/* Retry on SocketException while reading (status -1 when giving up) and
		 * on EOF (status -2 when giving up); other I/O errors give status -3. */
		boolean success;
		// Each pass opens a fresh connection; the loop ends only once 'done' is set, so the retry
		// count alone bounds it.
		while (true) {

			/* Do the request directly, draining the response into a byte[]. */
			boolean done = false;
			success = false;
			try {
				HttpURLConnection connection = openConnection(path, headerPairs);
				try {
					readResponse(connection);
					success = true;
					done = true;
				} catch (SocketException e) {
					// Pre-increment: the third SocketException gives up, so at most three attempts
					// are made.
					if (++retries > 2) {
						Log.warn(Log.HTTP_CLIENT, "http get got SocketException " + retries + "x '" + path
								+ "', giving up", e);
						status = -1;
						done = true;
					} else {
						Log.info(Log.HTTP_CLIENT, "http get got SocketException " + retries + "x '" + path + "'");
					}
				} finally {
					// Runs even when readResponse throws, so a retried attempt never leaves the
					// previous connection open.
					connection.disconnect();
				}
			} catch (EOFException e) {
				// The sixth EOF gives up. EOF and SocketException share one counter, so a mix of
				// both stops earlier.
				if (++retries > 5) {
					Log.warn(Log.HTTP_CLIENT, "http get got EOF " + retries + "x '" + path + "', giving up", e);
					status = -2;
					done = true;
				} else {
					Log.info(Log.HTTP_CLIENT, "http get got EOF " + retries + "x '" + path + "'");
				}
			} catch (IOException e) {
				Log.warn(Log.HTTP_CLIENT, "http get failed " + retries + "x '" + path + "'", e);
				// Any other I/O error is not retried.
				status = -3;
				done = true;
			}
			if (done) {
				break;
			}
		}
		// When false, getStatus() holds -1, -2 or -3; the body and headers are left from the last
		// successful read.
		return success;
	}

	/* Perform a blocking HTTP POST on the specified path; returns 'true'
         * on success, and 'false' on I/O error. Status of response is
         * available by calling getStatus().
         */
	public final boolean post(String path, byte[] body, int bodyLength, String[] headerPairs) {
		return postRetrying(path, body, bodyLength, headerPairs, 0);
	}

	/* Do the POST request. */
	private boolean postRetrying(String path, byte[] body, int bodyLength, String[] headerPairs,
			int retries) {

		/* Retry on SocketException while writing (status -1 when giving up) and
		 * on EOF (status -2 when giving up); other I/O errors give status -3. */
		boolean success;
		while (true) {

			/* Do the request with chunking streaming mode. */
			boolean done = false;
			// Starts true so that a failed write is the only thing that skips reading the
			// response.
			success = true;
			try {
				HttpURLConnection connection = openConnection(path, headerPairs);
				try {
					connection.setDoOutput(true);
					// A chunk length of 0 lets the connection choose its default chunk size; no
					// Content-Length is sent.
					connection.setChunkedStreamingMode(0);

					/* Stream the outgoing body to the server. */
					try {
						OutputStream outputStream = connection.getOutputStream();
						// Only the first bodyLength bytes are sent, so the array may be larger
						// than the payload.
						outputStream.write(body, 0, bodyLength);
						outputStream.close();
					} catch (SocketException e) {
						success = false;
						// Only a SocketException during the write is retried here; one raised
						// while reading the response goes to the IOException branch.
						if (++retries > 2) {
							Log.warn(Log.HTTP_CLIENT, "http post got SocketException " + retries + "x '" + path
									+ "', giving up", e);
							status = -1;
							done = true;
						} else {
							Log.info(Log.HTTP_CLIENT, "http post got SocketException " + retries + "x '" + path
									+ "'");
						}
					}

					/* Drain response into byte[] then close. */
					if (success) {
						readResponse(connection);
						// Reached only when readResponse did not throw.
						success = true;
						done = true;
					}
				} finally {
					connection.disconnect();
				}
			} catch (java.io.EOFException e) {
				success = false;
				if (++retries > 5) {
					Log.warn(Log.HTTP_CLIENT, "http post got EOF " + retries + "x '" + path + "', giving up", e);
					status = -2;
					done = true;
				} else {
					Log.info(Log.HTTP_CLIENT, "http post got EOF " + retries + "x '" + path + "'");
				}
			} catch (IOException e) {
				success = false;
				Log.warn(Log.HTTP_CLIENT, "http post failed " + retries + "x '" + path + "'", e);
				status = -3;
				done = true;
			}
			if (done) {
				break;
			}
		}
		return success;
	}

	/*
         * *********************************************************************
         * Response accessors.
         * **********************************************************************
         */

	/* Get status of client request. */
	public final int getStatus() {
		return status;
	}

	/* Get the size of the current response body. */
	public final int getBodySize() {
		return responseBody.size();
	}

	/* Get raw access to the response body. */
	public final byte[] getBody() {
		// Returns a fresh copy on each call, so callers may change it without affecting the
		// client.
		return responseBody.toByteArray();
	}

	/* Get a specified response header. */
	public final String getHeader(String key) {
		// Throws NullPointerException when no response has been read yet, because headers is still
		// null.
		List<String> values = headers.get(key);
		return (values != null ? values.get(0) : null);
	}

	/*
         * *********************************************************************
         * Underlying implementation.
         * **********************************************************************
         */

	/* Open a connection to the specified host,port,path. */
	private HttpURLConnection openConnection(String path, String[] headerPairs) throws IOException {
		URL url;
		// Port 80 is left out of the URL because it is the HTTP default.
		if (port == 80) {
			url = new URL("http://" + host + path);
		} else {
			url = new URL("http://" + host + ":" + port + path);
		}
		if (Log.debugEnabled(Log.HTTP_CLIENT)) {
			Log.debug(Log.HTTP_CLIENT, "URL = '" + url + "'");
		}
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		connection.setConnectTimeout(timeoutMillis);
		connection.setReadTimeout(timeoutMillis);

		/* Set any request headers. */
		if (headerPairs != null) {
			// Pairs are read as name, value; a trailing unpaired name is ignored, and the first
			// null name ends the list.
			for (int i = 0; (i + 1) < headerPairs.length && headerPairs[i] != null; i += 2) {
				if (Log.fineEnabled(Log.HTTP_CLIENT)) {
					Log.fine(Log.HTTP_CLIENT, "setting header '" + headerPairs[i] + "' to '"
							+ headerPairs[i + 1] + "'");
				}
				connection.setRequestProperty(headerPairs[i], headerPairs[i + 1]);
			}
		}

		/* All done. */
		return connection;
	}

	/* Read the response, saving it and the fields. */
	private void readResponse(HttpURLConnection connection) throws IOException {
		InputStream istream = new BufferedInputStream(connection.getInputStream());
		// Cleared only after getInputStream has succeeded, so an error opening the stream keeps
		// the previous body.
		responseBody.reset();
		for (;;) {
			int current = istream.read();
			if (current == -1) {
				break;
			}
			responseBody.write(current);
		}
		headers = connection.getHeaderFields();
		// Read after draining the body; a status outside 2xx makes getInputStream throw before
		// this point, so such statuses never reach this line.
		status = connection.getResponseCode();
		istream.close();
	}

} // class HttpClient2
