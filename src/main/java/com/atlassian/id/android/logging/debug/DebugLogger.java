/*
 * Wraps android.util.Log behind the Logger interface, forwarding each verbose, debug, info, warn
 * and error call only while the canLog flag is true, which starts false and is switched by
 * setCanLog. Format overloads build the text with String.format before logging. Error calls that
 * carry a Throwable append its stack trace and pass the combined text to logChunkedError, which
 * writes it as several numbered Log.e lines.
 */
package com.atlassian.id.android.logging.debug;

import android.util.Log;

import com.atlassian.id.android.logging.Logger;

/**
 * Debug version of a Logger.
 * 
 */
public class DebugLogger implements Logger {
	
	/**
	 * Maximum number of characters of the message written by each Log.e call in logChunkedError.
	 */
	private static final int DEFAULT_CHUNK_SIZE = 1024;
	
	/**
	 * Gates every logging method and is reported by canLog(); AIDWebView checks it before cookie
	 * lookups whose only use is log output.
	 */
	private boolean canLog = false;

	/**
	 * Instantiates a new debug logger with logging disabled.
	 */
	public DebugLogger() {
	}
	
	@Override
	public void setCanLog(final boolean debug) {
		this.canLog = debug;
	}

	@Override
	public void verbose(final String tag, final String msg) {
		if (this.canLog) {
			Log.v(tag, msg);
		}
	}

	@Override
	public void verbose(final String tag, final String format,
			final Object... args) {
		if (this.canLog) {
			Log.v(tag, String.format(format, args));
		}
	}

	@Override
	public void debug(final String tag, final String msg) {
		if (this.canLog) {
			Log.d(tag, msg);
		}
	}

	@Override
	public void debug(final String tag, final String format,
			final Object... args) {
		if (this.canLog) {
			Log.d(tag, String.format(format, args));
		}
	}

	@Override
	public void info(final String tag, final String msg) {
		if (this.canLog) {
			Log.i(tag, msg);
		}
	}

	@Override
	public void info(final String tag, final String format,
			final Object... args) {
		if (this.canLog) {
			Log.i(tag, String.format(format, args));
		}
	}

	@Override
	public void warn(final String tag, final String msg) {
		if (this.canLog) {
			Log.w(tag, msg);
		}
	}

	@Override
	public void warn(final String tag, final String format, final Object... args) {
		if (this.canLog) {
			Log.w(tag, String.format(format, args));
		}
	}

	@Override
	public void error(final String tag, final String msg) {
		if (this.canLog) {
			Log.e(tag, msg);
		}
	}

	@Override
	public void error(final String tag, final String msg, final Throwable tr) {
		if (this.canLog) {
			logChunkedError(tag, String.format("%s Exception: %s", msg, Log.getStackTraceString(tr)));
		}
	}

	@Override
	public void error(final String tag, final Throwable tr, final String format, final Object... args) {
		if (this.canLog) {
			final String msg = String.format("%s Exception: %s", String.format(format, args), Log.getStackTraceString(tr));
			logChunkedError(tag, msg);
		}
	}
	
	/*
	 * Prevent stack trace to be truncated.
	 */
	private static void logChunkedError(final String tag, final String msg) {
	    if (msg == null || msg.length() == 0) {
	        return;
	    }
	    
	    int offset = 0;
	    // Piece count, rounded up: a 2500-character message gives ceil(2500 / 1024) = 3 pieces of
	    // 1024, 1024 and 452 characters, prefixed {1/3}, {2/3} and {3/3}.
	    final int chunks = (int) Math.ceil(msg.length() / (double) DEFAULT_CHUNK_SIZE);
	    int count = 1;
	    
	    // Empty text has already returned, so the body runs at least once; offset grows by each
	    // chunk's length until the whole message is written.
	    do {
	        final int end = Math.min(offset + DEFAULT_CHUNK_SIZE, msg.length());
	        final String chunk = msg.substring(offset, end);
	        offset = offset + chunk.length();
	        Log.e(tag, String.format("{%d/%d}: %s", count, chunks, chunk));
	        count++;
	    } while(offset < msg.length());
	}

    @Override
    public boolean canLog() {
        return this.canLog;
    }

}
