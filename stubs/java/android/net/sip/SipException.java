/*
 * Stand-in for the platform's android.net.sip.SipException (android.net.sip is not in the
 * android-all jar the app compiles and runs its tests against).
 */
package android.net.sip;

/**
 * This stub has no no-argument constructor, unlike the platform's SipException.
 */
public class SipException extends Exception {

	private static final long serialVersionUID = 1L;

	public SipException(String message) {
		super(message);
	}

	public SipException(String message, Throwable cause) {
		super(message, cause);
	}
}
