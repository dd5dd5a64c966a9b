/*
 * Stand-in for the platform's android.net.sip.SipRegistrationListener (not in the android-all jar
 * the app compiles and runs its tests against).
 */
package android.net.sip;

public interface SipRegistrationListener {

	void onRegistering(String localProfileUri);

	/** expiryTime 0: the registration does not expire. */
	void onRegistrationDone(String localProfileUri, long expiryTime);

	void onRegistrationFailed(String localProfileUri, int errorCode, String errorMessage);
}
