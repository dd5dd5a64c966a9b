/*
 * Stand-in for csipsimple's API constants (the library is not served): the broadcast actions the
 * stand-in SIP service sends, the in-call screen action and the extra that carries the call.
 */
package com.csipsimple.api;

public final class SipManager {

	/** Broadcast: a call session changed; extra EXTRA_CALL_INFO holds it. */
	public static final String ACTION_SIP_CALL_CHANGED = "com.csipsimple.service.CALL_CHANGED";

	/** Broadcast: microphone mute or speaker changed. */
	public static final String ACTION_SIP_MEDIA_CHANGED = "com.csipsimple.service.MEDIA_CHANGED";

	/** Activity action of the in-call screen; extra EXTRA_CALL_INFO holds the call. */
	public static final String ACTION_SIP_CALL_UI = "com.csipsimple.phone.action.INCALL";

	public static final String EXTRA_CALL_INFO = "call_info";

	private SipManager() {
	}
}
