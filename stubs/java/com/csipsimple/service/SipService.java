/*
 * Stand-in for csipsimple's SIP service (the library is not served). A plain SIP stand-in in
 * memory: it never opens a socket and never dials out. makeCallWithOptions opens a call session
 * (CALLING) and starts the in-call screen (action SipManager.ACTION_SIP_CALL_UI with the call in
 * extra "call_info"); answer/hangup/hold change the session, mute/speaker set the device's
 * AudioManager; every change is broadcast (CALL_CHANGED with the call / MEDIA_CHANGED) to the
 * app's own receivers. A call that comes in (incomingCall, what the network would deliver) opens
 * an INCOMING session and the in-call screen the same way. The far end of an outgoing call is
 * played by remoteResponse / remoteHangup (what the network would deliver); without them an
 * outgoing call rings until hung up.
 */
package com.csipsimple.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.IBinder;

import com.csipsimple.api.ISipService;
import com.csipsimple.api.MediaState;
import com.csipsimple.api.SipCallSession;
import com.csipsimple.api.SipManager;
import com.csipsimple.api.SipProfile;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SipService extends Service {

	private final Map<Integer, SipCallSession> mCalls = new LinkedHashMap<Integer, SipCallSession>();
	private final MediaState mMediaState = new MediaState();
	private int mNextCallId;

	/**
	 * None of these calls checks the caller's permission here, while csipsimple's service first
	 * requires its use-SIP permission.
	 */
	private final ISipService.Stub mBinder = new ISipService.Stub() {

		@Override
		public SipCallSession[] getCalls() {
			synchronized (mCalls) {
				List<SipCallSession> calls = new ArrayList<SipCallSession>();
				for (SipCallSession call : mCalls.values()) {
					calls.add(new SipCallSession(call));
				}
				return calls.toArray(new SipCallSession[calls.size()]);
			}
		}

		@Override
		public MediaState getCurrentMediaState() {
			MediaState state = new MediaState();
			state.isMicrophoneMute = mMediaState.isMicrophoneMute;
			state.isSpeakerphoneOn = mMediaState.isSpeakerphoneOn;
			return state;
		}

		@Override
		public void makeCallWithOptions(String callee, int accountId, Bundle options) {
			String remote = callee;
			if (remote.indexOf('@') < 0) {
				SipProfile account = SipProfile.get(SipService.this, accountId);
				if (account != null && account.getSipDomain() != null) {
					remote = remote + "@" + account.getSipDomain();
				}
			}
			if (!remote.startsWith("sip:") && !remote.startsWith("<")) {
				remote = "sip:" + remote;
			}
			openCall(remote, false, SipCallSession.InvState.CALLING);
		}

		@Override
		public void answer(int callId, int status) {
			synchronized (mCalls) {
				SipCallSession call = mCalls.get(callId);
				if (call != null && call.isIncoming() && call.isBeforeConfirmed()) {
					respond(call, status);
				}
			}
		}

		@Override
		public void hangup(int callId, int status) {
			synchronized (mCalls) {
				SipCallSession call = mCalls.get(callId);
				if (call != null) {
					endCall(call, status);
				}
			}
		}

		@Override
		public void hold(int callId) {
			synchronized (mCalls) {
				SipCallSession call = mCalls.get(callId);
				if (call != null && call.isOngoing() && !call.isLocalHeld()) {
					call.setLocalHeld(true);
					callChanged(call);
				}
			}
		}

		@Override
		public void setMicrophoneMute(boolean on) {
			audioManager().setMicrophoneMute(on);
			mMediaState.isMicrophoneMute = on;
			mediaChanged();
		}

		@Override
		public void setSpeakerphoneOn(boolean on) {
			audioManager().setSpeakerphoneOn(on);
			mMediaState.isSpeakerphoneOn = on;
			mediaChanged();
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	/**
	 * A call from remoteContact (e.g. "sip:1001@sip.example.org") comes in: opens an INCOMING
	 * session, broadcasts it and starts the in-call screen. Returns a copy of the session.
	 */
	public SipCallSession incomingCall(String remoteContact) {
		return openCall(remoteContact, true, SipCallSession.InvState.INCOMING);
	}

	/**
	 * The far end answers an outgoing call that is not yet answered: a status below 200 (e.g. 180)
	 * makes it EARLY, 2xx CONFIRMED, 300 and above (e.g. 404, 486) ends it with that status.
	 */
	public void remoteResponse(int callId, int status) {
		synchronized (mCalls) {
			SipCallSession call = mCalls.get(callId);
			if (call != null && !call.isIncoming() && call.isBeforeConfirmed()) {
				respond(call, status);
			}
		}
	}

	/** The far end hangs up the call. */
	public void remoteHangup(int callId) {
		synchronized (mCalls) {
			SipCallSession call = mCalls.get(callId);
			if (call != null) {
				endCall(call, 0);
			}
		}
	}

	@Override
	public void onDestroy() {
		synchronized (mCalls) {
			for (SipCallSession call : new ArrayList<SipCallSession>(mCalls.values())) {
				endCall(call, 0);
			}
		}
		super.onDestroy();
	}

	private SipCallSession openCall(String remoteContact, boolean incoming, int state) {
		SipCallSession call;
		synchronized (mCalls) {
			call = new SipCallSession(mNextCallId++, remoteContact, incoming, System.currentTimeMillis());
			call.setCallState(state);
			mCalls.put(call.getCallId(), call);
			callChanged(call);
		}
		Intent ui = new Intent(SipManager.ACTION_SIP_CALL_UI);
		ui.setPackage(getPackageName());
		ui.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		ui.putExtra(SipManager.EXTRA_CALL_INFO, new SipCallSession(call));
		startActivity(ui);
		return new SipCallSession(call);
	}

	/** A reply to the invitation: below 200 ringing (EARLY), 2xx CONFIRMED, 300 and above ends. */
	private void respond(SipCallSession call, int status) {
		if (status >= 300) {
			endCall(call, status);
			return;
		}
		call.setCallState(status >= 200 ? SipCallSession.InvState.CONFIRMED
				: SipCallSession.InvState.EARLY);
		call.setLastStatusCode(status);
		callChanged(call);
	}

	/** Ends the call (status 0: no status of its own) and drops it from the calls. */
	private void endCall(SipCallSession call, int status) {
		call.setCallState(SipCallSession.InvState.DISCONNECTED);
		if (status > 0) {
			call.setLastStatusCode(status);
		}
		mCalls.remove(call.getCallId());
		callChanged(call);
	}

	private void callChanged(SipCallSession call) {
		Intent intent = new Intent(SipManager.ACTION_SIP_CALL_CHANGED);
		intent.setPackage(getPackageName());
		intent.putExtra(SipManager.EXTRA_CALL_INFO, new SipCallSession(call));
		sendBroadcast(intent);
	}

	private void mediaChanged() {
		Intent intent = new Intent(SipManager.ACTION_SIP_MEDIA_CHANGED);
		intent.setPackage(getPackageName());
		sendBroadcast(intent);
	}

	private AudioManager audioManager() {
		return (AudioManager) getSystemService(Context.AUDIO_SERVICE);
	}
}
