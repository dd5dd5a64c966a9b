/*
 * Stand-in for the Google Cloud Messaging client's service base (com.google.android.gcm.GCMBaseIntentService),
 * which is not available here. It sorts the intents that reach the app's service (from
 * GCMRegistrar or GCMBroadcastReceiver) into the callbacks: a registration id (stored, then
 * onRegistered), an unregistration (onUnregistered), an error (onError), a push message
 * (onMessage) or a note of deleted messages (onDeletedMessages).
 */
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBaseIntentService extends IntentService {

	private static final String EXTRA_MESSAGE_TYPE = "message_type";
	private static final String MESSAGE_TYPE_DELETED = "deleted_messages";
	private static final String EXTRA_TOTAL_DELETED = "total_deleted";

	protected GCMBaseIntentService(String... senderIds) {
		super("GCMIntentService-" + (senderIds.length > 0 ? senderIds[0] : ""));
	}

	protected abstract void onMessage(Context context, Intent intent);

	protected abstract void onError(Context context, String errorId);

	protected abstract void onRegistered(Context context, String registrationId);

	protected abstract void onUnregistered(Context context, String registrationId);

	protected void onDeletedMessages(Context context, int total) {
	}

	/**
	 * Asked about an error that retrying might cure. This stand-in never retries (no messaging
	 * service can answer here), so it reports every error through onError and never asks.
	 */
	protected boolean onRecoverableError(Context context, String errorId) {
		return true;
	}

	@Override
	protected final void onHandleIntent(Intent intent) {
		Context context = getApplicationContext();
		String action = intent.getAction();
		if (GCMRegistrar.ACTION_REGISTRATION.equals(action)) {
			String regId = intent.getStringExtra(GCMRegistrar.EXTRA_REGISTRATION_ID);
			String error = intent.getStringExtra(GCMRegistrar.EXTRA_ERROR);
			String unregistered = intent.getStringExtra(GCMRegistrar.EXTRA_UNREGISTERED);
			if (regId != null) {
				GCMRegistrar.setRegistrationId(context, regId);
				onRegistered(context, regId);
			} else if (unregistered != null) {
				onUnregistered(context, unregistered);
			} else if (error != null) {
				onError(context, error);
			}
		} else if (GCMRegistrar.ACTION_RECEIVE.equals(action)) {
			if (MESSAGE_TYPE_DELETED.equals(intent.getStringExtra(EXTRA_MESSAGE_TYPE))) {
				String total = intent.getStringExtra(EXTRA_TOTAL_DELETED);
				onDeletedMessages(context, total == null ? 0 : Integer.parseInt(total));
			} else {
				onMessage(context, intent);
			}
		}
	}
}
