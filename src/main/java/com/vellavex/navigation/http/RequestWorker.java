package com.vellavex.navigation.http;

import com.priretia.javax.microedition.util.Log;
import com.priretia.util.Mutex;

/* 
 * A separate worker thread that is spawned by a RequestManager and
 * executes the queued requests with its own HTTP client.
 */
final class RequestWorker extends Thread {

	/* Our manager and requests ready/busy flags. */
	final RequestManager manager;
	/**
	 * Values written to 'waiting' to tell an idle waiter (0) from a busy worker (1).
	 */
	final int idleFlag;
	final int busyFlag;

	/* Run this thread while 'true', and the worker flags (0x2 = keep-alive). */
	boolean running;
	int flags;

	/* Our copy of the manager's lock, for synchronization. */
	Mutex lock;

	/* Our private HTTP client - we may never use it. */
	HttpClient2 client;

	/* Byte counters. */
	public int totalBytesOut;
	public int totalBytesIn;
	public int bytesOut;
	public int bytesIn;

	/* Waiting flag. */
	int waiting;

	/* Build a new worker with given manager, thread name, host and lock. */
	RequestWorker(RequestManager manager, String name, String host,
			int hostPort, Mutex lock) {
		super(name);
		this.manager = manager;
		idleFlag = 0;
		busyFlag = 1;
		running = true;
		flags = 0;
		this.lock = lock;
		client = new HttpClient2(host, hostPort);
	}

	/* Set the worker flags to 1. */
	final void enable() {
		flags = 1;
	}

	/* Stop this worker and interrupt it. */
	final void cancel() {
		Log.debug(Log.HTTP_REQUEST_MANAGER, "cancel  '" + super.getName() + "'");
		// Cleared before the interrupt so that the woken loop sees running == false and exits.
		running = false;
		interrupt();
	}

	/* Interrupt this worker if it is marked busy. */
	final void kick() {
		Log.debug(Log.HTTP_REQUEST_MANAGER, "kick  '" + super.getName() + "'");
		// Read without the lock; the worker changes 'waiting' only while it holds the lock.
		if (waiting == busyFlag) {
			interrupt();
		}
	}

	@Override
	public final void run() {
		// The loop lives in its own object, so its state is confined to this thread.
		new WorkerLoop(this, super.getName()).runLoop();
	}

} // Class RequestWorker
