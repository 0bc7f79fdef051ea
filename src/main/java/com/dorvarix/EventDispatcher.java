/*
 * Queues analytics requests on a single background thread and posts stacks of them over HTTP.
 * enqueue accepts a request only when setApiKey and setEnvironment have supplied non-null values
 * and the dispatcher is not paused, wrapping it in a PendingRequest run by a RequestRunnable.
 * persistRequest appends a request to stack data loaded lazily from StackStorage and saves it, and
 * sendQueue posts the first request of a stack, removing it and recursing on the rest after HTTP
 * 200.
 */
package com.dorvarix;

import android.content.Context;

import com.dorvarix.api.ServiceClient;
import com.dorvarix.util.StackStorage;
import com.dorvarix.model.S4MRequest;
import com.dorvarix.model.S4MStackData;
import com.dorvarix.sevices.AnalyticsHttp;
import com.dorvarix.sevices.S4MAnalyticConstants.Events;
import com.dorvarix.sevices.S4MAnalyticConstants.LocalEnv;
import com.dorvarix.sevices.S4MAnalyticConstants.RequestType;

import java.util.HashMap;
import java.util.Stack;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class EventDispatcher {

	Context context;
	S4MStackData stackData;
	private ExecutorService executor;

	private ServiceClient serviceClient;
	private String apiKey;
	private LocalEnv environment;

	boolean paused = false;

	public EventDispatcher(Context context) {
		this(context, null, null);
	}

	private EventDispatcher(Context context, String apiKey,
			LocalEnv env) {

		// A single-thread executor runs submitted tasks one at a time in submission order.
		executor = Executors.newSingleThreadExecutor();
		this.context = context;
		serviceClient = new ServiceClient();
		this.apiKey = apiKey;
		this.environment = env;
		paused = false;
	}

	public void enqueue(S4MRequest request) {
		if (this.apiKey != null && this.environment != null
				&& paused == false) {
			PendingRequest dispatcherRequest = new PendingRequest(this,
					request);

			RequestRunnable task = new RequestRunnable(this, dispatcherRequest);

			executor.submit(task);
		}
	}

	/**
	 * Synchronized so the lazy load from StackStorage runs once; the stack is saved only when
	 * addRequest reports that the request was added.
	 */
	synchronized void persistRequest(PendingRequest dispatcherRequest) {
		if (stackData == null) {
			stackData = StackStorage.load(context);
			if (stackData == null) {
				stackData = new S4MStackData();
			}
		}

		boolean lDataSaved = false;

		synchronized (stackData) {

			lDataSaved = stackData.addRequest(dispatcherRequest.request);

			if (lDataSaved) {
				StackStorage.save(context, stackData);
			}
		}
	}

	public void sendQueue(Stack<S4MRequest> requestsStack) {

		// Precondition: the stack must be non-empty, since get(0) throws
		// ArrayIndexOutOfBoundsException before the try block is reached.
		S4MRequest request = requestsStack.get(0);

		if (null != request) {
			int lCode = -1;

			Events type = request.getType();
			RequestType requestType = request.getRequestType();
			HashMap<String, String> headersParams = request.getHeadersParams();
			String trackId = request.getTrackId();
			boolean enableHttps = request.isEnableHttps();
			LocalEnv localEnv = request.getLocalEnv();

			if (serviceClient == null) {
				serviceClient = new ServiceClient();
			}

			new AnalyticsHttp();

			int responseCode;
			// Only EVENT_CREATE and USER_UPDATE are posted; any other type counts as a failure and
			// leaves the stack unchanged.
			if (requestType.equals(RequestType.EVENT_CREATE)) {
				responseCode = AnalyticsHttp.postEvent(enableHttps, type, trackId, localEnv, headersParams);
			} else if (requestType.equals(RequestType.USER_UPDATE)) {
				// the user id travels separately from the other parameters
				String userId = headersParams.get("u");
				headersParams.remove("u");
				responseCode = AnalyticsHttp.postUserUpdate(enableHttps, userId, trackId, localEnv, headersParams);
			} else {
				responseCode = -1;
			}

			// Only status 200 counts as success; any other code stops the loop, leaving the failed
			// request and everything after it in the stack.
			lCode = responseCode == 200 ? 1 : -1;

			try {
				if (lCode != -1) {
					if (requestsStack.size() > 0) {
						requestsStack.remove(0);

						if (requestsStack.size() > 0) {
							// Each successful request adds one level of recursion, so depth grows
							// with the number of requests sent in a row.
							sendQueue(requestsStack);
						}
					}
				}
			} catch (ArrayIndexOutOfBoundsException e) {

			} catch (Exception ex) {
			}
		}

	}

	public void setApiKey(String apiKey) {
		this.apiKey = apiKey;
	}

	public void setEnvironment(LocalEnv environment) {
		this.environment = environment;
	}

}
