/*
 * Stand-in for csipsimple's ISipService AIDL interface (the library is not served): the calls the
 * app makes on the bound SIP service. The stand-in service runs in the app's own process, so
 * Stub.asInterface hands back the service's local binder object (there is no remote proxy).
 */
package com.csipsimple.api;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface ISipService extends IInterface {

	SipCallSession[] getCalls() throws RemoteException;

	MediaState getCurrentMediaState() throws RemoteException;

	/** Places a call from account accountId to callee (a number, or a SIP address). */
	void makeCallWithOptions(String callee, int accountId, Bundle options) throws RemoteException;

	void answer(int callId, int status) throws RemoteException;

	void hangup(int callId, int status) throws RemoteException;

	void hold(int callId) throws RemoteException;

	void setMicrophoneMute(boolean on) throws RemoteException;

	void setSpeakerphoneOn(boolean on) throws RemoteException;

	abstract class Stub extends Binder implements ISipService {

		private static final String DESCRIPTOR = "com.csipsimple.api.ISipService";

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		public static ISipService asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface local = obj.queryLocalInterface(DESCRIPTOR);
			if (local instanceof ISipService) {
				return (ISipService) local;
			}
			// A binder from another process gives null in this stub, where generated AIDL code
			// would wrap it in a proxy.
			return null;
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
