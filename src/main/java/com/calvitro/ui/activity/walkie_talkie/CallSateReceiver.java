/*
 * Listens for the SIP call-changed broadcast and, when a call disconnects, stamps the most recent
 * stored call for that remote number with the current time through CallModel.
 */
package com.calvitro.ui.activity.walkie_talkie;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.csipsimple.api.SipCallSession;
import com.calvitro.model.CallModel;

public class CallSateReceiver extends BroadcastReceiver {

	private static final String TAG = CallSateReceiver.class.getSimpleName();
	@Override
	public void onReceive(Context context, Intent intent) {
		
		if (intent.getAction().equals("com.csipsimple.service.CALL_CHANGED")) {
			SipCallSession callSession = (SipCallSession) intent
					.getParcelableExtra("call_info");
			String strSip = callSession.getRemoteContact();
			String  sipNo;
			try {
				// Takes the text between the first ':' and the first '@', so "sip:100@host" gives
				// "100"; without those marks substring throws and the empty catch drops the event.
				sipNo = strSip.substring(strSip.indexOf(":") + 1,
						strSip.indexOf("@"));
				Log.d(TAG, "call changed " + sipNo);
				switch (callSession.getCallState()) {
				case SipCallSession.InvState.DISCONNECTED:
					CallModel.updateCall(context, CallModel.queryLastCallInfo(context, sipNo ), System.currentTimeMillis());
					break;

				default:
					break;
				}

			} catch (Exception e) {

			}

		}
		
	}

	
}
