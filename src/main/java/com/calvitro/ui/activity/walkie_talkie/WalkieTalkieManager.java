/*
 * Holds the SipManager, the current SipAudioCall and the local SipProfile in one lazily created,
 * process-wide instance. init opens the local profile, and that must happen before
 * makeAnOutgoingCall, which reads the profile's URI. A call comes either from makeAnOutgoingCall
 * or from setSipAudioCall. The activity then acts on that call through mute, setSpeekerMode,
 * hangup and close.
 */
package com.calvitro.ui.activity.walkie_talkie;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.sip.SipAudioCall;
import android.net.sip.SipException;
import android.net.sip.SipManager;
import android.net.sip.SipProfile;
import android.net.sip.SipRegistrationListener;
import android.util.Log;

public class WalkieTalkieManager {
    private static final String TAG = WalkieTalkieManager.class.getSimpleName();
    /**
     * Created on the first getInstance call. The context passed on later calls is ignored.
     */
    private static WalkieTalkieManager sInstance;
    private Context context;
    private SipAudioCall call;
    private SipManager manager;
    private SipProfile me;

    private WalkieTalkieManager(Context context) {
        // Keeps the application context, so the singleton does not hold on to the activity that
        // created it.
        this.context = context.getApplicationContext();
        initializeManager();
    }

    /**
     * Closes the local profile by its URI. Failures are logged and swallowed, and me keeps its
     * value.
     */
    private void closeLocalProfile() {
        if (manager == null) {
            return;
        }
        try {
            if (me != null) {
                manager.close(me.getUriString());
            }
        } catch (Exception ee) {
            Log.d("WalkieTalkieActivity/onDestroy", "Failed to close local profile.", ee);
        }
    }

    public static WalkieTalkieManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new WalkieTalkieManager(context);
        }
        return sInstance;
    }

    /**
     * Does nothing when manager is null, which is what SipManager.newInstance returns without SIP
     * support, or when this profile is still open, as closing it would end its calls. Any other
     * previous profile is closed first. Incoming calls are delivered as a broadcast with the action
     * below.
     */
    private void initializeLocalProfile(SipProfile sipProfile, SipRegistrationListener listener) throws SipException {
        if (manager == null) {
            return;
        }
        if (me != null && me.getUriString().equals(sipProfile.getUriString()) && manager.isOpened(me.getUriString())) {
            return;
        }
        if (me != null) {
            closeLocalProfile();
        }
        me = sipProfile;
        Intent i = new Intent();
        i.setAction("com.calvitro.ui.activity.walkie_talkie.action.INCOMING_CALL");
        // SipManager sends this broadcast for each incoming call on the opened profile.
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, i, Intent.FILL_IN_DATA);
        // No listener is passed here. The registration listener is attached separately on the next
        // line.
        manager.open(me, pi, null);

        manager.setRegistrationListener(me.getUriString(), listener);
    }

    private void initializeManager() {
        if (manager == null) {
            manager = SipManager.newInstance(context);
        }
    }

    /**
     * Releases the call, then the local profile. The call field keeps its value afterwards.
     */
    public void close() {
        if (call != null) {
            call.close();
        }
        closeLocalProfile();
    }

    public SipAudioCall getSipAudioCall() {
        return call;
    }

    /**
     * Holds a call that came in (IncomingCallReceiver), replacing any stored call.
     */
    public void setSipAudioCall(SipAudioCall call) {
        this.call = call;
    }

    public SipManager getSipManager() {
        return manager;
    }

    public SipProfile getSipProfile() {
        return me;
    }

    /**
     * Ends and releases the call but leaves the profile open. If endCall fails, the error is
     * printed and the call is still closed.
     */
    public void hangup() {
        if (call != null) {
            try {
                call.endCall();
            } catch (SipException e) {
                e.printStackTrace();
            }
            call.close();
        }
    }

    public void init(SipProfile sipProfile, SipRegistrationListener listener) throws SipException {
        initializeLocalProfile(sipProfile, listener);
    }

    /**
     * Reads the system-wide speakerphone setting, not a per-call flag.
     */
    public boolean isSpeakerOn() {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return audioManager.isSpeakerphoneOn();
    }

    public void makeAnOutgoingCall(String sipAddress, SipAudioCall.Listener listener) throws SipException {
        // The last argument is the call timeout in seconds. The new call replaces any stored one.
        call = manager.makeAudioCall(me.getUriString(), sipAddress, listener, 30);
    }

    /**
     * toggleMute only flips the state, so the current state is checked first. That way, for
     * example, mute(true) on a call that is already muted does nothing.
     */
    public void mute(boolean mute) {
        if (call != null) {
            if (mute) {
                if (!call.isMuted()) {
                    call.toggleMute();
                }
            } else {
                if (call.isMuted()) {
                    call.toggleMute();
                }
            }

        }
    }

    /**
     * Does nothing when no call is held.
     */
    public void setSpeekerMode(boolean speaker) {
        if (call != null) {
            call.setSpeakerMode(speaker);
        }
    }

}
