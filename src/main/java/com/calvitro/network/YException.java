/*
 * Carries a failed request's outcome as an unchecked exception: the server's status code with its
 * message, or CODE_NETWORK with the underlying cause when no answer came.
 */
package com.calvitro.network;

/**
 * A failed request: the server's status code and message, or a network failure (code -1).
 * Unchecked, because the models that post declare no throws.
 */
public class YException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	/** Code of a failure that never got a server answer. */
	public static final int CODE_NETWORK = -1;

	/**
	 * Set once by a constructor; callers read it with getErrorCode to tell a server refusal from
	 * CODE_NETWORK.
	 */
	private int errorCode;

	public YException(int errorCode, String message) {
		super(message);
		this.errorCode = errorCode;
	}

	/**
	 * Keeps the cause, so a network failure's underlying exception stays in the stack trace.
	 */
	public YException(int errorCode, String message, Throwable cause) {
		super(message, cause);
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
