/*
 * Logs handling failures at warning level with the offending content and the stack trace.
 */
package com.calvitro.service.chat;

import android.util.Log;

/**
 * Receives what goes wrong while a line from the chat server is handled, so that one bad line
 * doesn't end the connection's read loop.
 */
public class ExceptionHandler {

	private static final String TAG = ExceptionHandler.class.getSimpleName();

	/**
	 * Doesn't rethrow, so the caller goes on after logging.
	 */
	public void handleException(String content, Exception e) {
		Log.w(TAG, "handling failed: " + content, e);
	}
}
