package com.vellavex.navigation.http;

import com.vellavex.resource.ResourceLoader;
import com.priretia.javax.microedition.util.Log;

import java.util.concurrent.TimeUnit;

/*
 * The main loop for the RequestWorkers that does the work.
 */
final class WorkerLoop {

	/* The worker this loop runs for. */
	private final RequestWorker worker;

	/* Wait time for the keep-alive strategy; reset to 0 after each pass
	 * that gets past the waiting step.
	 */
	long waitMillis;

	/* The current request, its listener and its outcome. */
	Request2 currentRequest;
	RequestListener currentListener;
	boolean requestSucceeded;

	/* Run while true. */
	boolean looping;
	private String threadName;

	/* Create a new WorkerLoop with the given arguments. */
	public WorkerLoop(RequestWorker worker, String threadName) {
		this.worker = worker;
		waitMillis = 0;
		looping = true;
		this.threadName = threadName;
	}

	/* Run the main loop to consume and resolve requests. */
	public final void runLoop() {
		Log.debug(Log.HTTP_REQUEST_MANAGER, "run  '" + threadName + "' start");

		/* Run one iteration at a time while 'looping'. */
		Runnable runnable = new Runnable() {

			/* Run a single iteration of the main request loop */
			@Override
			public final void run() {
				looping = processNext();
			}
		};
		while (looping) {
			// Each pass is handed to ResourceLoader.runNow; the loop stops only when processNext
			// returns false.
			ResourceLoader.runNow(runnable);
		}
		Log.debug(Log.HTTP_REQUEST_MANAGER, "run  '" + threadName + "' stop");
	}

	/*
	 * Process the next iteration. Take the next request from the manager's
	 * queue and execute it. If no request is available, wait on the lock -
	 * with a timeout derived from the client's timeout when the keep-alive
	 * flag (0x2) is set, in which case a dummy HTTP GET is sent on the next
	 * pass to keep the connection alive. Returns false once the worker has
	 * been cancelled.
	 */
	public final boolean processNext() {

		worker.lock.lock();
		try {

			/* Run flag will be set false by the cancel() method. */
			if (worker.running == false) {
				return false;
			}

			/* Pull the next request off the queue, if any. */
			currentRequest = null;
			if (worker.manager.queue.size() > 0) {
				currentRequest = worker.manager.queue.firstElement();
				// FIFO: the oldest request is taken first, while the lock is held so two workers
				// never take the same one.
				worker.manager.queue.removeElement(currentRequest);
			}

			/* With no request and no pending keep-alive wait, wait on the lock. */
			if ((currentRequest == null) & (waitMillis == 0)) {
				try {
					if ((worker.flags & 0x2) == 0x2) {
						// Example: timeout 30000 with 10000 ms since the last request gives 19500,
						// which skips the wait and pings now.
						waitMillis = worker.client.timeoutMillis
								- (System.currentTimeMillis() - worker.client.lastRequestTime)
								- 500;
						// Only when the deadline has already passed does it wait a full timeout
						// less 500 ms.
						if (waitMillis < 0) {
							waitMillis = worker.client.timeoutMillis - 500;
							worker.waiting = worker.idleFlag;
							worker.lock.awaitTimeout(waitMillis,
									TimeUnit.MILLISECONDS);
						}
					} else {
						waitMillis = 0;
						worker.waiting = worker.idleFlag;
						worker.lock.await();
					}
				} catch (InterruptedException e) {
					if (Log.debugEnabled(Log.HTTP_REQUEST_MANAGER)) {
						Log.debug(Log.HTTP_REQUEST_MANAGER,
								"run interrupted  '" + threadName
										+ "' run-flag = " + worker.running);
					}
					if (!worker.running) {
						return false;
					}
				}
				// Returns without running anything; the next pass takes any request that was
				// queued during the wait.
				worker.waiting = worker.busyFlag;
				return true;
			}
		} finally {
			worker.lock.unlock();
		}

		/* Continue processing request or dummy keep-alive request. */
		waitMillis = 0;
		Log.debug(Log.HTTP_REQUEST_MANAGER, "run continuing  '" + threadName
				+ "'");
		if (currentRequest != null) {
			try {
				currentListener = currentRequest.listener;
				currentListener.onStart();
				requestSucceeded = currentRequest.execute(worker.client);

				/* Collect whatever bandwidth information we can find. */
				worker.totalBytesOut += worker.client.totalBytesOut;
				worker.totalBytesIn += worker.client.totalBytesIn;
				worker.bytesOut += worker.client.bytesOut;
				worker.bytesIn += worker.client.bytesIn;

				/* Determine the outcome of the request. */
				worker.manager.lock.lock();
				boolean shutdown = false;
				int managerGeneration = 0;
				try {
					shutdown = worker.manager.shutdown;
					managerGeneration = worker.manager.generation;
				} finally {
					worker.manager.lock.unlock();
				}
				// On shutdown no listener call is made at all, not even onCancel.
				if (shutdown) {
					if (Log.debugEnabled(Log.HTTP_REQUEST_MANAGER)) {
						Log.debug(Log.HTTP_REQUEST_MANAGER, "run  '"
								+ threadName
								+ "' request aborted due to shutdown "
								+ currentRequest);
					}
				} else if (currentRequest.generation != managerGeneration) {
					if (Log.debugEnabled(Log.HTTP_REQUEST_MANAGER)) {
						Log.debug(Log.HTTP_REQUEST_MANAGER, "run  '"
								+ threadName + "' request canceled "
								+ currentRequest);
					}
					currentListener.onCancel();
				} else if (requestSucceeded) {
					if (Log.debugEnabled(Log.HTTP_REQUEST_MANAGER)) {
						Log.debug(Log.HTTP_REQUEST_MANAGER, "run  '"
								+ threadName + "' request completed "
								+ currentRequest);
					}
					// The listener receives the shared client; its body and status are valid only
					// until this worker runs its next request.
					currentListener.onComplete(worker.client);
				} else {
					if (Log.debugEnabled(Log.HTTP_REQUEST_MANAGER)) {
						Log.debug(Log.HTTP_REQUEST_MANAGER, "run  '"
								+ threadName + "' request failed "
								+ currentRequest);
					}
					currentListener.onFail(worker.client);
				}
				currentListener = null;
			} catch (RuntimeException e) {
				Log.warn(Log.HTTP_REQUEST_MANAGER, "run  '" + threadName
						+ "' caught stray exception, ", e);
				if (currentListener != null) {
					RequestListener listener = currentListener;
					currentListener = null;
					try {
						listener.onFail(worker.client);
					} catch (RuntimeException e2) {
						Log.warn(Log.HTTP_REQUEST_MANAGER, "run  '" + threadName
								+ "' caught stray exception, ", e2);
					}
				}
			}
		} else if ((worker.flags & 0x2) == 0x2) {
			Log.debug(Log.HTTP_REQUEST_MANAGER, "run  '" + threadName
					+ "' maintain connection");
			// Keep-alive ping; its response replaces the client's body and status.
			worker.client.get("/servlet/HelloWorldExample");
		}
		return true;
	}

} // Class WorkerLoop
