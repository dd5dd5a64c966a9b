/*
 * Stand-in for the Renren SDK's base exception (com.renn.rennsdk.exception.RennException), which is
 * not available here.
 */
package com.renn.rennsdk.exception;

public class RennException extends Exception {

	private static final long serialVersionUID = 1L;

	public RennException(String message) {
		super(message);
	}
}
