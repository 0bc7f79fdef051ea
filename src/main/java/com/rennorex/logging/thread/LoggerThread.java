package com.rennorex.logging.thread;

import android.os.Handler;
import android.os.HandlerThread;

import eu.rennorex.values.LinkedValueStore;
import eu.rennorex.values.ValueStore;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

/**
 * Thread writing a status log: once its looper runs, the subclass declares the log fields, the
 * names are written as the header line of the file named by getLogName() in the log directory,
 * then every period the subclass sets the values and they are written as one line.
 */
public abstract class LoggerThread extends HandlerThread {

	/**
	 * Writes one line per second.
	 */
	private static final long PERIOD_MILLIS = 1000;

	/** The log's fields, declared by declareLogFields and set by writeLogValues. */
	protected final ValueStore registry = new LinkedValueStore();

	private final String logDir;
	private Handler handler;
	private Writer writer;

	private final Runnable writeTask = new Runnable() {
		@Override
		public void run() {
			writeLogValues();
			write(registry.format());
			// The task reschedules itself after writing, so lines are a period plus the write time
			// apart.
			handler.postDelayed(this, PERIOD_MILLIS);
		}
	};

	public LoggerThread(String threadName, String logDir) {
		super(threadName);
		this.logDir = logDir;
	}

	/** Adds the log's fields to the registry. */
	protected abstract void declareLogFields();

	/** Sets the registry's values for the next line. */
	protected abstract void writeLogValues();

	/** Name of the log file, without extension. */
	protected abstract String getLogName();

	@Override
	protected void onLooperPrepared() {
		// The fields must be declared before reopenLog writes their names as the header.
		declareLogFields();
		reopenLog();
		handler = new Handler(getLooper());
		// The first value line comes one period after the looper starts.
		handler.postDelayed(writeTask, PERIOD_MILLIS);
	}

	/**
	 * Closes the current log file and opens the one getLogName() names now, starting it with the
	 * header line.
	 */
	protected final synchronized void reopenLog() {
		close();
		try {
			new File(logDir).mkdirs();
			// The file is opened for appending, so reopening the same name adds a new header after
			// the existing lines.
			writer = new FileWriter(new File(logDir, getLogName() + ".csv"), true);
		} catch (IOException e) {
			// Without a file, lines are dropped until the next reopen.
			writer = null;
		}
		write(registry.serializeNames());
	}

	/**
	 * Synchronized with reopenLog and close, so a reopen or quit from another thread cannot close
	 * the writer in the middle of a line.
	 */
	private synchronized void write(String line) {
		if (writer != null) {
			try {
				writer.write(line);
				writer.flush();
			} catch (IOException e) {
				// A failed write closes the file, and later lines are dropped until reopenLog.
				close();
			}
		}
	}

	private synchronized void close() {
		if (writer != null) {
			try {
				writer.close();
			} catch (IOException e) {
			}
			writer = null;
		}
	}

	@Override
	public boolean quit() {
		if (handler != null) {
			// The handler is null if quit comes before the looper is prepared.
			handler.removeCallbacks(writeTask);
		}
		close();
		return super.quit();
	}
}
