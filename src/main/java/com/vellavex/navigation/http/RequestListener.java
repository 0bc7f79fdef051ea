package com.vellavex.navigation.http;

/* A listener for the completion status of a request submitted to the
 * RequestManager, receiving events for start, complete, cancel, and fail
 * corresponding directly to the Request's execution life-cycle.
 */
public interface RequestListener {
	
	/* Called by manager at the start of request execution.
	 */
	public void onStart();
	
	/* Called by manager when a request completes, either 
	 * successfully (status == 200) or as a failure with
	 * some status code.
	 */
	public void onComplete(HttpClient2 response);
	
	/* Called when a started request has been canceled 
	 * because the manager's queue was cleared while it
	 * was executing.
	 */
	public void onCancel();
	
	/* Called when a request fails in execution, typically
	 * because of an I/O error - note that this is not the
	 * status code set when an HTTP response is received.
	 */
	public void onFail(HttpClient2 response);

}
