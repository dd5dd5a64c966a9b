/*
 * Stand-in for the platform's android.net.sip.SipAudioCall (not in the android-all jar the app
 * compiles and runs its tests against): one side of an in-memory call made by the stand-in
 * SipManager. No audio is carried; mute and speaker mode go to the device's AudioManager.
 * getState(): 0 ready (no call), 3 incoming, 5 outgoing, 8 in call.
 */
package android.net.sip;

import android.content.Context;
import android.media.AudioManager;

public class SipAudioCall {

	private static final int READY_TO_CALL = 0;
	private static final int INCOMING_CALL = 3;
	private static final int OUTGOING_CALL = 5;
	private static final int IN_CALL = 8;

	/** onError code: the peer is not reachable. */
	private static final int PEER_NOT_REACHABLE = -1;
	/** onError code: the peer did not answer in time. */
	private static final int TIME_OUT = -2;

	/**
	 * Only four callbacks are here; the platform's Listener also has others, such as onCalling and
	 * onRinging, which nothing in this stub calls.
	 */
	public static class Listener {

		public void onCallEstablished(SipAudioCall call) {
			onChanged(call);
		}

		public void onCallEnded(SipAudioCall call) {
			onChanged(call);
		}

		public void onChanged(SipAudioCall call) {
		}

		public void onError(SipAudioCall call, int errorCode, String errorMessage) {
			onChanged(call);
		}
	}

	private final Context mContext;
	private final SipProfile mLocalProfile;
	private SipProfile mPeerProfile;
	private SipAudioCall mOther;
	private Listener mListener;
	private int mState = READY_TO_CALL;
	private boolean mMuted;

	public SipAudioCall(Context context, SipProfile localProfile) {
		mContext = context;
		mLocalProfile = localProfile;
	}

	public void setListener(Listener listener) {
		mListener = listener;
	}

	public SipProfile getLocalProfile() {
		return mLocalProfile;
	}

	public SipProfile getPeerProfile() {
		return mPeerProfile;
	}

	public synchronized int getState() {
		return mState;
	}

	public synchronized boolean isInCall() {
		return mState == IN_CALL;
	}

	public boolean isMuted() {
		return mMuted;
	}

	public void toggleMute() {
		mMuted = !mMuted;
		audioManager().setMicrophoneMute(mMuted);
	}

	public void setSpeakerMode(boolean speakerMode) {
		audioManager().setSpeakerphoneOn(speakerMode);
	}

	/** There is no audio stream in memory; nothing to start. */
	public void startAudio() {
	}

	/**
	 * timeout is ignored here, whereas the platform's answerCall gives up after that many seconds.
	 */
	public void answerCall(int timeout) throws SipException {
		SipAudioCall caller;
		synchronized (this) {
			if (mState != INCOMING_CALL || mOther == null) {
				throw new SipException("no incoming call to answer");
			}
			caller = mOther;
			mState = IN_CALL;
		}
		synchronized (caller) {
			caller.mState = IN_CALL;
		}
		established(this);
		established(caller);
	}

	public void endCall() throws SipException {
		end();
	}

	public void close() {
		end();
		mListener = null;
	}

	/** Links this (outgoing) call with the peer's (incoming) call; unanswered after timeout s, it ends. */
	void dial(final SipAudioCall callee, int timeoutSeconds) {
		synchronized (this) {
			mPeerProfile = callee.mLocalProfile;
			mOther = callee;
			mState = OUTGOING_CALL;
		}
		synchronized (callee) {
			callee.mPeerProfile = mLocalProfile;
			callee.mOther = this;
			callee.mState = INCOMING_CALL;
		}
		// A zero or negative timeout means no timeout at all here, whereas the platform then uses
		// the SIP protocol's default.
		if (timeoutSeconds > 0) {
			SipManager.post(new Runnable() {
				@Override
				public void run() {
					if (getState() == OUTGOING_CALL) {
						end();
						error(SipAudioCall.this, TIME_OUT, "no answer");
					}
				}
			}, timeoutSeconds * 1000L);
		}
	}

	void unreachable(final String peerUri) {
		error(this, PEER_NOT_REACHABLE, "peer not reachable: " + peerUri);
	}

	private void end() {
		SipAudioCall other;
		synchronized (this) {
			if (mState == READY_TO_CALL) {
				return;
			}
			mState = READY_TO_CALL;
			other = mOther;
			mOther = null;
		}
		ended(this);
		if (other != null) {
			synchronized (other) {
				if (other.mState == READY_TO_CALL) {
					return;
				}
				other.mState = READY_TO_CALL;
				other.mOther = null;
			}
			ended(other);
		}
	}

	private static void established(final SipAudioCall call) {
		SipManager.post(new Runnable() {
			@Override
			public void run() {
				Listener l = call.mListener;
				if (l != null) {
					l.onCallEstablished(call);
				}
			}
		}, 0);
	}

	private static void ended(final SipAudioCall call) {
		SipManager.post(new Runnable() {
			@Override
			public void run() {
				Listener l = call.mListener;
				if (l != null) {
					l.onCallEnded(call);
				}
			}
		}, 0);
	}

	private static void error(final SipAudioCall call, final int code, final String message) {
		SipManager.post(new Runnable() {
			@Override
			public void run() {
				Listener l = call.mListener;
				if (l != null) {
					l.onError(call, code, message);
				}
			}
		}, 0);
	}

	private AudioManager audioManager() {
		return (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
	}
}
