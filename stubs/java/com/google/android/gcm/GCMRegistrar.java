/*
 * Stand-in for the Google Cloud Messaging client's registrar (com.google.android.gcm.GCMRegistrar),
 * which is not available here. No Google messaging service exists on this host, so a
 * registration request is answered with the error SERVICE_NOT_AVAILABLE, delivered like the
 * service's own answer: to the app's GCMIntentService (<package>.GCMIntentService). The stored
 * registration id and the "registered on server" flag live in the app's preferences.
 */
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public final class GCMRegistrar {

	static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
	static final String EXTRA_REGISTRATION_ID = "registration_id";
	static final String EXTRA_UNREGISTERED = "unregistered";
	static final String EXTRA_ERROR = "error";
	static final String ERROR_SERVICE_NOT_AVAILABLE = "SERVICE_NOT_AVAILABLE";

	private static final String PREFERENCES = "com.google.android.gcm";
	private static final String PROPERTY_REG_ID = "regId";
	private static final String PROPERTY_ON_SERVER = "onServer";

	private GCMRegistrar() {
	}

	/** The stored registration id, or "" when the device is not registered. */
	public static String getRegistrationId(Context context) {
		return getPreferences(context).getString(PROPERTY_REG_ID, "");
	}

	/**
	 * The senderIds are ignored and no request leaves the device, where the library sends them to
	 * the messaging service.
	 */
	public static void register(Context context, String... senderIds) {
		Intent answer = new Intent(ACTION_REGISTRATION);
		answer.putExtra(EXTRA_ERROR, ERROR_SERVICE_NOT_AVAILABLE);
		deliver(context, answer);
	}

	/** Drops the stored id and tells the app's service that the device is unregistered. */
	public static void unregister(Context context) {
		String regId = getRegistrationId(context);
		setRegistrationId(context, "");
		Intent answer = new Intent(ACTION_REGISTRATION);
		answer.putExtra(EXTRA_UNREGISTERED, regId);
		deliver(context, answer);
	}

	/**
	 * The flag never expires in this stub and stays until reset, whereas the library's flag lapses
	 * after a set lifespan.
	 */
	public static boolean isRegisteredOnServer(Context context) {
		return getPreferences(context).getBoolean(PROPERTY_ON_SERVER, false);
	}

	public static void setRegisteredOnServer(Context context, boolean flag) {
		getPreferences(context).edit().putBoolean(PROPERTY_ON_SERVER, flag).commit();
	}

	static void setRegistrationId(Context context, String regId) {
		getPreferences(context).edit().putString(PROPERTY_REG_ID, regId).commit();
	}

	/** Hands an intent to the app's GCMIntentService, as the messaging service would. */
	static void deliver(Context context, Intent intent) {
		intent.setClassName(context.getPackageName(),
				context.getPackageName() + ".GCMIntentService");
		context.startService(intent);
	}

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}
}
