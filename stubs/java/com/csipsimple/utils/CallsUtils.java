/*
 * Stand-in for csipsimple's call helpers (the library is not served): a call state as text.
 */
package com.csipsimple.utils;

import android.content.Context;

import com.csipsimple.api.SipCallSession;

public class CallsUtils {

	/**
	 * The context goes unused here and the names are fixed English, where csipsimple returns
	 * localized resource strings.
	 */
	public static String getStringCallState(SipCallSession call, Context context) {
		switch (call.getCallState()) {
		case SipCallSession.InvState.NULL:
			return "NULL";
		case SipCallSession.InvState.CALLING:
			return "CALLING";
		case SipCallSession.InvState.INCOMING:
			return "INCOMING";
		case SipCallSession.InvState.EARLY:
			return "EARLY";
		case SipCallSession.InvState.CONNECTING:
			return "CONNECTING";
		case SipCallSession.InvState.CONFIRMED:
			return "CONFIRMED";
		case SipCallSession.InvState.DISCONNECTED:
			return "DISCONNECTED";
		default:
			return "INVALID";
		}
	}
}
