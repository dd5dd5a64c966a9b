/*
 * On each broadcast it asks the shared WalkieTalkieManager's SipManager to take the call described
 * by the intent, and stores the resulting SipAudioCall back in the manager. It then starts the
 * call screen in a new task with the peer's user name. The listener passed to takeAudioCall
 * forwards call establishment as a local broadcast, so the screen does not need to hold the call
 * itself to learn that it was answered.
 */
package com.calvitro.ui.activity.walkie_talkie;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.sip.SipAudioCall;
import android.net.sip.SipException;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

/**
 * Registered by WalkieTalkieService for the incoming-call action its SIP profile was opened with.
 * It takes the call, hands it to WalkieTalkieManager and opens WalkieTalkieActivity for the peer
 * (answer / refuse). Once the call is answered it reports ACTION_CALL_ESTABLISHED like the
 * service does for outgoing calls.
 */
public class IncomingCallReceiver extends BroadcastReceiver {

	private static final String TAG = IncomingCallReceiver.class.getSimpleName();

	@Override
	public void onReceive(final Context context, Intent intent) {
		WalkieTalkieManager wtm = WalkieTalkieManager.getInstance(context);
		SipAudioCall incomingCall = null;
		try {
			// The listener is attached when the call is taken, so establishment is reported even
			// if it happens before the call screen is up.
			incomingCall = wtm.getSipManager().takeAudioCall(intent, new SipAudioCall.Listener() {
				@Override
				public void onCallEstablished(SipAudioCall call) {
					LocalBroadcastManager.getInstance(context).sendBroadcast(
							new Intent(WalkieTalkieService.ACTION_CALL_ESTABLISHED));
				}
			});
			wtm.setSipAudioCall(incomingCall);

			Intent activity = new Intent(context, WalkieTalkieActivity.class);
			activity.setAction(WalkieTalkieActivity.ACTION_INCOMING_CALL);
			// The peer's SIP user name is what the call screen receives as "id".
			activity.putExtra("id", incomingCall.getPeerProfile().getUserName());
			// FLAG_ACTIVITY_NEW_TASK is required to start an activity from a receiver's context,
			// which is not an activity.
			activity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(activity);
		} catch (SipException e) {
			Log.e(TAG, "Can't take the incoming call", e);
			if (incomingCall != null) {
				incomingCall.close();
			}
		}
	}
}
