/*
 * Stand-in for csipsimple's SipCallSession (the library is not served): the state of one call as
 * the stand-in SIP service keeps it in memory and hands it out (a copy) in broadcasts and intents.
 */
package com.csipsimple.api;

import android.os.Parcel;
import android.os.Parcelable;

public class SipCallSession implements Parcelable {

	/** Invite session states. */
	public static final class InvState {
		public static final int INVALID = -1;
		public static final int NULL = 0;
		public static final int CALLING = 1;
		public static final int INCOMING = 2;
		public static final int EARLY = 3;
		public static final int CONNECTING = 4;
		public static final int CONFIRMED = 5;
		public static final int DISCONNECTED = 6;

		private InvState() {
		}
	}

	/** Values of getMediaStatus(). */
	public static final int MEDIA_NONE = 0;
	public static final int MEDIA_ACTIVE = 1;
	public static final int MEDIA_LOCAL_HOLD = 2;

	private final int mCallId;
	private final String mRemoteContact;
	private final boolean mIncoming;
	private final long mCallStart;
	private int mCallState = InvState.NULL;
	private int mLastStatusCode;
	private boolean mLocalHeld;

	public SipCallSession(int callId, String remoteContact, boolean incoming, long callStart) {
		mCallId = callId;
		mRemoteContact = remoteContact;
		mIncoming = incoming;
		mCallStart = callStart;
	}

	public SipCallSession(SipCallSession other) {
		this(other.mCallId, other.mRemoteContact, other.mIncoming, other.mCallStart);
		mCallState = other.mCallState;
		mLastStatusCode = other.mLastStatusCode;
		mLocalHeld = other.mLocalHeld;
	}

	public int getCallId() {
		return mCallId;
	}

	public String getRemoteContact() {
		return mRemoteContact;
	}

	public boolean isIncoming() {
		return mIncoming;
	}

	/** When the call was placed or came in, in milliseconds since the epoch. */
	public long getCallStart() {
		return mCallStart;
	}

	public int getCallState() {
		return mCallState;
	}

	public void setCallState(int callState) {
		mCallState = callState;
	}

	/** The last SIP status code of the call (e.g. 200, 404, 486), 0 before any. */
	public int getLastStatusCode() {
		return mLastStatusCode;
	}

	public void setLastStatusCode(int code) {
		mLastStatusCode = code;
	}

	public boolean isLocalHeld() {
		return mLocalHeld;
	}

	public void setLocalHeld(boolean held) {
		mLocalHeld = held;
	}

	public int getMediaStatus() {
		if (mLocalHeld) {
			return MEDIA_LOCAL_HOLD;
		}
		return mCallState == InvState.CONFIRMED ? MEDIA_ACTIVE : MEDIA_NONE;
	}

	/** Not yet answered: being placed, ringing or connecting. */
	public boolean isBeforeConfirmed() {
		return mCallState == InvState.CALLING || mCallState == InvState.INCOMING
				|| mCallState == InvState.EARLY || mCallState == InvState.CONNECTING;
	}

	/** Answered and not ended. */
	public boolean isOngoing() {
		return mCallState == InvState.CONFIRMED;
	}

	public boolean isAfterEnded() {
		return mCallState == InvState.DISCONNECTED;
	}

	/** Answered, not ended and not on hold: audio flows. */
	public boolean isActive() {
		return isOngoing() && !mLocalHeld;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(mCallId);
		dest.writeString(mRemoteContact);
		dest.writeInt(mIncoming ? 1 : 0);
		dest.writeLong(mCallStart);
		dest.writeInt(mCallState);
		dest.writeInt(mLastStatusCode);
		dest.writeInt(mLocalHeld ? 1 : 0);
	}

	public static final Parcelable.Creator<SipCallSession> CREATOR = new Parcelable.Creator<SipCallSession>() {
		@Override
		public SipCallSession createFromParcel(Parcel in) {
			SipCallSession s = new SipCallSession(in.readInt(), in.readString(), in.readInt() == 1,
					in.readLong());
			s.mCallState = in.readInt();
			s.mLastStatusCode = in.readInt();
			s.mLocalHeld = in.readInt() == 1;
			return s;
		}

		@Override
		public SipCallSession[] newArray(int size) {
			return new SipCallSession[size];
		}
	};
}
