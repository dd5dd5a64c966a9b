/*
 * Stand-in for the Renren SDK's signing failure (com.renn.rennsdk.exception.RennSignatureException),
 * which is not available here. Thrown when a request cannot be signed because the client lacks its
 * app credentials.
 */
package com.renn.rennsdk.exception;

public class RennSignatureException extends RennException {

	private static final long serialVersionUID = 1L;

	public RennSignatureException(String message) {
		super(message);
	}
}
