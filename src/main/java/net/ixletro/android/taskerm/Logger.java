/*
 * Maps the library's log calls onto android.util.Log levels: log is debug, info, warn and error
 * keep their levels, and logError adds the throwable's stack trace.
 */
package net.ixletro.android.taskerm;

import android.util.Log;

/**
 * Writes the library's log lines to android.util.Log under the caller's tag.
 */
public class Logger {
	public static void log(final String tag, final String msg) {
		Log.d(tag, msg);
	}

	public static void info(final String tag, final String msg) {
		Log.i(tag, msg);
	}

	public static void warn(final String tag, final String msg) {
		Log.w(tag, msg);
	}

	public static void error(final String tag, final String msg) {
		Log.e(tag, msg);
	}

	public static void logError(final String tag, final String msg, final Throwable t) {
		Log.e(tag, msg, t);
	}

	/**
	 * A flagged line is logged as an error, any other as a warning.
	 */
	public static void logFlagged(final String tag, final String msg, final boolean flagged) {
		// The caller picks the level per call, so one message site can go to warn or to error.
		if (flagged) {
			error(tag, msg);
		} else {
			warn(tag, msg);
		}
	}
}
