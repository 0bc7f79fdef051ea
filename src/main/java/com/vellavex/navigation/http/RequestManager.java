package com.vellavex.navigation.http;

import com.priretia.javax.microedition.util.Log;
import com.priretia.util.Mutex;

import java.util.Vector;

/*
 * A manager for GET and POST requests that runs a fixed number of worker
 * threads to handle the queued requests.
 */
public final class RequestManager {

	/* Mutex ensures requests get published to/from Manager/Worker. */
	Mutex lock;

	/* Host name and port. */
	private String host;
	private int port;

	/* Worker threads that service the queue. */
	private RequestWorker workers[];

	/* Queue for currently waiting requests. */
	Vector<Request2> queue;

	/* Count of threads for this manager, and its name. */
	private int threadCount;
	private String name;

	/* Flags: #0 = started, #1 = shutdown. */
	private boolean started;
	boolean shutdown;

	/* The current request generation, incremented whenever the queue is cleared. */
	int generation;

	/* Create a new Manager with specified shared IO parameters. */
	public RequestManager(String hostname, int port) {
		lock = new Mutex();
		host = hostname;
		this.port = port;
		// Fixed at three workers; each has its own HttpClient2, so up to three requests run at
		// once.
		threadCount = 3;
		workers = new RequestWorker[threadCount];
		queue = new Vector<Request2>(16);
		started = false;
		generation = 0;
	}

	/* Start the HTTP worker threads. */
	public final void start3(String threadPrefix) {
		lock.lock();
		try {
			if (Log.debugEnabled(Log.HTTP_REQUEST_MANAGER)) {
				Log.debug(Log.HTTP_REQUEST_MANAGER, "start  '" + threadPrefix + "' host=" + host + " flags="
						+ 1 + " timeout=" + 30000);
			}
			// A manager can only be started once; after stop it cannot be restarted.
			if (shutdown) {
				Log.warn(Log.HTTP_REQUEST_MANAGER,
						"has been shutdown already - don't re-use!");
				throw new IllegalStateException(
						"has been shutdown already - don't re-use!");
			} else if (started) {
				Log.warn(Log.HTTP_REQUEST_MANAGER, "has already been started");
				throw new IllegalStateException("has already been started");
			}
			for (int i = 0; i < threadCount; i++) {
				String threadName = threadPrefix + "Thread-"
						+ Integer.toString(i + 1);
				workers[i] = new RequestWorker(this, threadName, host, port,
						lock);
				// Flag 1 only: keep-alive (0x2) is never set here, so idle workers wait without a
				// timeout.
				workers[i].enable();
				workers[i].start();
			}
			name = threadPrefix;
			started = true;
		} finally {
			lock.unlock();
		}
	}

	/*
	 * While holding the manager lock, clear the queue, mark the manager as
	 * shut down, cancel and interrupt every worker and signal the lock.
	 * Afterwards log the bandwidth counters of the workers.
	 */
	public final void stop() {
		lock.lock();
		try {
			Log.debug(Log.HTTP_REQUEST_MANAGER, "stop '" + name + "' "
					+ threadCount + " threads");
			if (!started) {
				Log.warn(Log.HTTP_REQUEST_MANAGER, "stop already stopped '"
						+ name + "'");
				return;
			}
			// Runs before the workers are cancelled so that queued requests are dropped rather
			// than picked up.
			clearQueue();
			started = false;
			shutdown = true;
			for (int i = 0; i < threadCount; i++) {
				workers[i].cancel();
			}
			// Wakes one waiter; the others are woken by the interrupt from cancel().
			lock.signal();
		} finally {
			lock.unlock();
		}
		int totalBytesIn = 0;
		int totalBytesOut = 0;
		int bytesIn = 0;
		int bytesOut = 0;
		for (int i = 0; i < threadCount; i++) {
			// Read without the lock after the workers may still be running, so the totals can be a
			// snapshot in progress.
			totalBytesOut += workers[i].totalBytesOut;
			totalBytesIn += workers[i].totalBytesIn;
			bytesOut += workers[i].bytesOut;
			bytesIn += workers[i].bytesIn;
		}
		Log.info(Log.HTTP_BANDWIDTH, name + ": sent " + bytesOut + "/"
				+ totalBytesOut);
		Log.info(Log.HTTP_BANDWIDTH, name + ": recv " + bytesIn + "/"
				+ totalBytesIn);
	}

	/* Query running-status of this manager. */
	public final boolean isStarted() {
		lock.lock();
		try {
			return started;
		} finally {
			lock.unlock();
		}
	}

	/* Attempt to publish a request to resolve by the worker threads. */
	public final void submit(Request2 request) {
		lock.lock();
		try {
			// Non-short-circuit OR; both flags are read under the lock.
			if (!(started) | shutdown) {
				Log.warn(Log.HTTP_REQUEST_MANAGER,
						"submit not started or shutdown");
				throw new IllegalStateException("not started or shutdown");
			}
			// Stamped with the current generation so that a later clearQueue marks it stale.
			request.generation = generation;
			queue.addElement(request);
			if (Log.debugEnabled(Log.HTTP_REQUEST_MANAGER)) {
				Log.debug(Log.HTTP_REQUEST_MANAGER, "submit request="
						+ request + "\n\tqueue size now "
						+ queue.size());
			}
			lock.signal();
		} finally {
			lock.unlock();
		}
	}

	/* Cancel all requests currently waiting. */
	public final void cancelAll() {
		lock.lock();
		try {
			clearQueue();
		} finally {
			lock.unlock();
		}
	}

	/*
	 * Clear the queue, bump the generation so that requests already in
	 * progress count as canceled, and kick every worker.
	 */
	private void clearQueue() {
		queue.removeAllElements();
		// A worker running an older-generation request reports onCancel instead of its outcome.
		generation++;
		for (int i = 0; i < workers.length; i++) {
			// Only workers marked busy are interrupted; idle waiters are not.
			workers[i].kick();
		}

	}

} // class RequestManager
