package com.evriza.capptain;

/**
 * A state of the ConnectionManager; each event returns the state to enter next: withOption = an
 * application was resolved, reset = close, flush = kill, stop = network unavailable, resume =
 * connection lost, clear = reply timeout, finish = keep-alive due, pause = connect failed,
 * close = connected, start = network available, commit = connection delay updated.
 */
interface Builder {
	/**
	 * Each method stands for the event listed above, not for what its name says; callers adopt the
	 * returned state.
	 */
	Builder withOption(PushChannel channel);

	Builder reset();

	Builder flush();

	Builder stop();

	Builder resume();

	Builder clear();

	Builder finish();

	Builder pause();

	Builder close();

	Builder start();

	Builder commit();
}
