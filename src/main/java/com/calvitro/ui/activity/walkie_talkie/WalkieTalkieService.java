/*
 * Runs the SIP walkie-talkie in the background. Each start command first initialises
 * WalkieTalkieManager with the logged-in user's profile, then dispatches the intent's action to
 * place, answer or stop a call. Outgoing calls use sipAudioCallListener, which turns on audio,
 * tells local listeners when the call connects, and opens WalkieTalkieActivity on one session
 * state. The manager is held in wtm, and call and answer do nothing while it is null. A receiver
 * for incoming-call broadcasts is registered in onCreate and removed in onDestroy.
 */
package com.calvitro.ui.activity.walkie_talkie;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.sip.SipAudioCall;
import android.net.sip.SipException;
import android.net.sip.SipProfile;
import android.net.sip.SipRegistrationListener;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.calvitro.entity.YUser;
import com.calvitro.utils.YCache;

import java.text.ParseException;

public class WalkieTalkieService extends Service {

	public static final String ACTION_ANSWER = "action.answer" ;
	public static final String ACTION_OUTGOING_CALL = "action.outgoing_call" ;
	public static final String ACTION_STOP_CALL = "action.stop_call" ;
	public static final String ACTION_CALL_ESTABLISHED = "action.call_established" ;

	public static final String EXTRA_SIP_ADDRESS = "sip_address" ;

	static final String TAG = WalkieTalkieService.class.getSimpleName() ;

	WalkieTalkieManager wtm ;

	private IncomingCallReceiver callReceiver;

	/**
	 * Attached only to outgoing calls placed through call(), so its callbacks reach the service
	 * through getContext().
	 */
	private SipAudioCall.Listener sipAudioCallListener = new SipAudioCall.Listener() {
		@Override
		public void onCallEstablished(SipAudioCall call) {
			Log.d(TAG, "onCallEstablished");
			// Audio starts only once the peer has accepted; speaker mode is forced on and any
			// leftover mute is cleared so the local side is audible at once.
			call.startAudio();
			call.setSpeakerMode(true);
			if (call.isMuted()) {
				call.toggleMute();
			}

			// Sent as a local broadcast, so only receivers registered in this app for
			// ACTION_CALL_ESTABLISHED see it.
			LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent(ACTION_CALL_ESTABLISHED));
		}

		@Override
		public void onCallEnded(SipAudioCall call) {
			Log.d(TAG, "onCallEnded");
			updateState(call);
		}

		@Override
		public void onChanged(SipAudioCall call) {
			Log.e(TAG, "onChanged: call=" + call.getState());
			super.onChanged(call);

			switch (call.getState()) {
				// SipSession state 8: open the walkie-talkie screen
				case 8:
					Intent intent = new Intent(getContext(), WalkieTalkieActivity.class);
					intent.setAction("action_incoming.call");
					// NEW_TASK is required because the activity is started from a Service context
					// rather than an Activity.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					// The peer's SIP user name becomes the "id" extra read by the activity.
					intent.putExtra("id", call.getPeerProfile().getUserName());
					startActivity(intent);
					break;
			}

			updateState(call);
		}

		@Override
		public void onError(SipAudioCall call, int errorCode, String errorMessage) {
			Log.e(TAG, "###onError errorCode=" + errorCode + "; errorMessage=" + errorMessage);
			super.onError(call, errorCode, errorMessage);
		}
	};

	private SipRegistrationListener sipRegistrationListener = new SipRegistrationListener() {
		@Override
		public void onRegistering(String localProfileUri) {
			Log.d(TAG, "Registering with SIP Server...");
			updateState(wtm.getSipAudioCall());
		}

		@Override
		public void onRegistrationDone(String localProfileUri, long expiryTime) {
			Log.d(TAG, "Ready");
			updateState(wtm.getSipAudioCall());
		}

		@Override
		public void onRegistrationFailed(String localProfileUri, int errorCode, String errorMessage) {
			Log.e(TAG, "Registration failed.  Please check settings.");
			updateState(wtm.getSipAudioCall());
		}
	};

	/**
	 * Lets the anonymous listeners pass the service itself where a Context is needed, since this
	 * inside them refers to the listener.
	 */
	final WalkieTalkieService getContext() {
		return this;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Log.d(TAG, TAG + " is create");
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.calvitro.ui.activity.walkie_talkie.action.INCOMING_CALL");
		callReceiver = new IncomingCallReceiver();
		// Paired with unregisterReceiver in onDestroy; the filter matches only the INCOMING_CALL
		// action string.
		this.registerReceiver(callReceiver, filter);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d(TAG, TAG + " destory");
		// wtm is assigned only by a start command for a user with an id, so it can still be null
		// here.
		if (wtm != null) {
			wtm.close();
		}
		if (callReceiver != null) {
			this.unregisterReceiver(callReceiver);
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.d(TAG, TAG + " on start command");
		//当前登录用户
		YUser cacheUserSafe = YCache.getCacheUserSafe(this);

		// Users without an id skip SIP setup, leaving wtm as it was (null on the first start), so
		// the call and answer actions below return early.
		if (!TextUtils.isEmpty(cacheUserSafe.getZensalorId())) {

			Log.d(TAG, "init Sip");

			try {
				// The user id serves as both the SIP user name and the password, against a fixed
				// server domain.
				SipProfile sipProfile = buildSipProfile("203.0.113.3", cacheUserSafe.getZensalorId(), cacheUserSafe.getZensalorId());
				// 初始化 Sip
				wtm = WalkieTalkieManager.getInstance(this);
				// Runs on every start command, including ones that only answer or stop a call.
				wtm.init(sipProfile, sipRegistrationListener);
			} catch (java.text.ParseException e) {
				Log.e(TAG, "id: " + cacheUserSafe.getZensalorId());
				e.printStackTrace();
			} catch (SipException e) {
				Log.e(TAG, "id: " + cacheUserSafe.getZensalorId());
				e.printStackTrace();
			}
		}

		// The intent is null when the system restarts the service after killing it, so only the
		// setup above runs then.
		if (intent != null) {
			String action = intent.getAction();
			Log.d(TAG, "WTS action: " + action);
			if (ACTION_OUTGOING_CALL.equals(action)) {
				String sipAddress = intent.getStringExtra(EXTRA_SIP_ADDRESS);
				if (!TextUtils.isEmpty(sipAddress)) {
					call(sipAddress);
				}
			}
			else if (ACTION_ANSWER.equals(action)) {
				answer();
			}
			else if (ACTION_STOP_CALL.equals(action)) {
				// Closing leaves wtm assigned; the next start command runs init again.
				if (wtm != null) {
					wtm.close();
				}
			}
		}

		// Keeps the Service default restart behaviour, which is why a null intent has to be
		// handled above.
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Answers the manager's current call unless it is already in progress, using the earpiece
	 * rather than the speaker.
	 */
	private void answer() {
		if (wtm == null) {
			return;
		}
		SipAudioCall call = wtm.getSipAudioCall();
		if (call != null && !call.isInCall()) {
			try {
				// 30 is the timeout in seconds for answering.
				call.answerCall(30);
			} catch (SipException e) {
				Log.e(TAG, "Error when trying to answer the call.", e);
			}
			// Audio is started even when answerCall threw, because the exception is only logged.
			call.startAudio();
			call.setSpeakerMode(false);
			if (call.isMuted()) {
				call.toggleMute();
			}
		}
	}

	/**
	 * The builder throws ParseException when the user name and domain don't form a valid SIP URI.
	 */
	private SipProfile buildSipProfile(String domain, String username, String password) throws ParseException {
		SipProfile.Builder builder = new SipProfile.Builder(username, domain);
		builder.setPassword(password);
		return builder.build();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Any exception while placing the call closes the manager, so the call is dropped and the next
	 * start command's init is what sets SIP up again.
	 */
	private void call(String to) {
		if (wtm == null) {
			return;
		}
		try {
			wtm.makeAnOutgoingCall(to, sipAudioCallListener);
		} catch (Exception e) {
			Log.e(TAG, "Error when trying to close manager.", e);
			wtm.close();
			updateState(wtm.getSipAudioCall());
		}
	}

	final void updateState(SipAudioCall call) {
		if (call != null) {
			call.isInCall();
		}
	}
}
