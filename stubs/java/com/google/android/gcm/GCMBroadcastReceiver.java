/*
 * Stand-in for the Google Cloud Messaging client's receiver (com.google.android.gcm.GCMBroadcastReceiver),
 * which is not available here. Declared in the manifest for the messaging actions; it passes
 * each intent on to the app's GCMIntentService (<package>.GCMIntentService).
 */
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GCMBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// No wake lock is taken here, unlike the library's receiver.
		GCMRegistrar.deliver(context, new Intent(intent));
	}
}
