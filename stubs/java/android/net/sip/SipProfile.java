/*
 * Stand-in for the platform's android.net.sip.SipProfile (not in the android-all jar the app
 * compiles and runs its tests against): a SIP identity user@domain with a password.
 */
package android.net.sip;

import java.text.ParseException;

public class SipProfile {

	private final String mUserName;
	private final String mDomain;
	/**
	 * The password is stored but never read back here, unlike the platform's SipProfile with its
	 * getPassword().
	 */
	private final String mPassword;

	private SipProfile(Builder builder) {
		mUserName = builder.mUserName;
		mDomain = builder.mDomain;
		mPassword = builder.mPassword;
	}

	public String getUriString() {
		return "sip:" + mUserName + "@" + mDomain;
	}

	public String getUserName() {
		return mUserName;
	}

	public static class Builder {

		private final String mUserName;
		private final String mDomain;
		private String mPassword;

		public Builder(String userName, String serverDomain) throws ParseException {
			check(userName);
			check(serverDomain);
			mUserName = userName;
			mDomain = serverDomain;
		}

		private static void check(String part) throws ParseException {
			if (part == null || part.length() == 0) {
				throw new ParseException("empty SIP address part", 0);
			}
			for (int i = 0; i < part.length(); i++) {
				char c = part.charAt(i);
				if (c == '@' || c == ':' || c == '<' || c == '>' || Character.isWhitespace(c)) {
					throw new ParseException("bad character in SIP address part: " + part, i);
				}
			}
		}

		public Builder setPassword(String password) {
			mPassword = password;
			return this;
		}

		public SipProfile build() {
			return new SipProfile(this);
		}
	}
}
