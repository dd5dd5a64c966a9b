/*
 * Stand-in for the platform's android.net.sip.SipManager (not in the android-all jar the app
 * compiles and runs its tests against). A SIP stand-in in memory, no network: open() registers a
 * profile with a registrar inside this process (registration always succeeds and never expires),
 * makeAudioCall() reaches only profiles opened in this same process (their incoming-call
 * PendingIntent is sent, and takeAudioCall() hands that call over); any other peer is reported
 * unreachable through the listener's onError. close() ends the calls of that profile, as the
 * platform does. Listener callbacks run on the main thread.
 */
package android.net.sip;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SipManager {


	private static final String EXTRA_CALL_ID = "android.net.sip.stand_in.CALL_ID";
	private static final Map<String, Registration> sRegistry = new HashMap<String, Registration>();
	private static final Map<String, SipAudioCall> sIncoming = new HashMap<String, SipAudioCall>();
	private static int sNextCallId;

	private static class Registration {
		final SipProfile profile;
		final PendingIntent incomingCallIntent;
		final List<SipAudioCall> calls = new ArrayList<SipAudioCall>();

		Registration(SipProfile profile, PendingIntent incomingCallIntent) {
			this.profile = profile;
			this.incomingCallIntent = incomingCallIntent;
		}
	}

	private final Context mContext;

	private SipManager(Context context) {
		mContext = context;
	}

	public static SipManager newInstance(Context context) {
		return new SipManager(context.getApplicationContext());
	}

	public void open(SipProfile localProfile, PendingIntent incomingCallPendingIntent,
			SipRegistrationListener listener) throws SipException {
		synchronized (sRegistry) {
			sRegistry.put(localProfile.getUriString(),
					new Registration(localProfile, incomingCallPendingIntent));
		}
		if (listener != null) {
			reportRegistered(localProfile.getUriString(), listener);
		}
	}

	public void setRegistrationListener(String localProfileUri, SipRegistrationListener listener)
			throws SipException {
		synchronized (sRegistry) {
			if (!sRegistry.containsKey(localProfileUri)) {
				throw new SipException("profile not opened: " + localProfileUri);
			}
		}
		if (listener != null) {
			reportRegistered(localProfileUri, listener);
		}
	}

	public void close(String localProfileUri) throws SipException {
		Registration closed;
		synchronized (sRegistry) {
			closed = sRegistry.remove(localProfileUri);
		}
		if (closed != null) {
			for (SipAudioCall call : closed.calls) {
				call.endCall();
			}
		}
	}

	public boolean isOpened(String localProfileUri) throws SipException {
		synchronized (sRegistry) {
			return sRegistry.containsKey(localProfileUri);
		}
	}

	public SipAudioCall makeAudioCall(String localProfileUri, String peerProfileUri,
			SipAudioCall.Listener listener, int timeout) throws SipException {
		Registration local;
		Registration peer;
		synchronized (sRegistry) {
			local = sRegistry.get(localProfileUri);
			peer = sRegistry.get(peerProfileUri);
		}
		if (local == null) {
			throw new SipException("profile not opened: " + localProfileUri);
		}
		SipAudioCall call = new SipAudioCall(mContext, local.profile);
		call.setListener(listener);
		synchronized (sRegistry) {
			local.calls.add(call);
		}
		if (peer == null || peer.incomingCallIntent == null) {
			call.unreachable(peerProfileUri);
			return call;
		}
		SipAudioCall callee = new SipAudioCall(mContext, peer.profile);
		synchronized (sRegistry) {
			peer.calls.add(callee);
		}
		call.dial(callee, timeout);
		String id;
		synchronized (sIncoming) {
			id = String.valueOf(sNextCallId++);
			sIncoming.put(id, callee);
		}
		try {
			peer.incomingCallIntent.send(mContext, 0, new Intent().putExtra(EXTRA_CALL_ID, id));
		} catch (PendingIntent.CanceledException e) {
			synchronized (sIncoming) {
				sIncoming.remove(id);
			}
			call.unreachable(peerProfileUri);
		}
		return call;
	}

	public SipAudioCall takeAudioCall(Intent incomingCallIntent, SipAudioCall.Listener listener)
			throws SipException {
		SipAudioCall call;
		synchronized (sIncoming) {
			call = sIncoming.remove(incomingCallIntent.getStringExtra(EXTRA_CALL_ID));
		}
		if (call == null) {
			throw new SipException("no incoming call in this intent");
		}
		call.setListener(listener);
		return call;
	}

	/** Runs r on the main thread after delayMillis. */
	static void post(Runnable r, long delayMillis) {
		new Handler(Looper.getMainLooper()).postDelayed(r, delayMillis);
	}

	private static void reportRegistered(final String uri, final SipRegistrationListener listener) {
		post(new Runnable() {
			@Override
			public void run() {
				listener.onRegistering(uri);
				listener.onRegistrationDone(uri, 0);
			}
		}, 0);
	}
}
