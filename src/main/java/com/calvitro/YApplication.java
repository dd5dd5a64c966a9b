/*
 * Holds process-wide state for the app as static fields. It sets up the shared image loader once
 * at start-up and keeps image-load counters and a chat-room flag that screens read and write
 * through plain getters and setters. It also builds the local SIP account from the cached user and
 * records that account's id in the "zensalor_prefence" preferences. getLocalAccount and
 * removeAccount read that id back, and the service helpers start or stop SipService. getservice
 * works only after onCreate has run, because it uses the instance saved there.
 */
package com.calvitro;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.calvitro.entity.YUser;
import com.calvitro.utils.YCache;
import com.csipsimple.api.SipProfile;
import com.csipsimple.service.SipService;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * The application: sets up the image loader every adapter uses and keeps the app-wide counters
 * the screens use to clear the image caches now and then, and the chat-room state. It also owns
 * the local SIP account (the user's zensalor id on the SIP host) and starts/stops the SIP service.
 */
public class YApplication extends Application {

	/** Image loads after which the memory cache is cleared. */
	private static final int IMAGE_MAX = 30;
	/** Memory-cache clears after which the disc cache is cleared. */
	private static final int SD_IMAGE_MAX = 10;
	/** Large-image loads after which the memory cache is cleared. */
	private static final int BIG_IMAGE_MAX = 5;

	/**
	 * Running counts kept by the screens; this class only stores them, so comparing them with the
	 * matching *max getter and resetting them is left to the callers.
	 */
	private static int imagelimit;
	private static int sdimage;
	private static int bigimagelimit;
	/** 1 while a chat room is open, else 0. */
	private static int state;

	/** Preferences key (in zensalor_prefence) that holds the id of the local SIP account. */
	private static final String SIP_ACCOUNT_KEY = "sip_acc_id";
	/** The SIP host the calls register with (the one WalkieTalkieService uses). */
	private static final String SIP_DOMAIN = "203.0.113.3";

	/**
	 * Set in onCreate and read only by getservice, which needs an application Context outside any
	 * screen.
	 */
	private static YApplication sInstance;

	@Override
	public void onCreate() {
		super.onCreate();
		sInstance = this;
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}

	public static int getimagelimit() {
		return imagelimit;
	}

	public static void setimagelimit(int limit) {
		imagelimit = limit;
	}

	public static int getimagemax() {
		return IMAGE_MAX;
	}

	public static int getsdimage() {
		return sdimage;
	}

	public static void setsdimage(int count) {
		sdimage = count;
	}

	public static int getsdimagemax() {
		return SD_IMAGE_MAX;
	}

	public static int getbigimagelimit() {
		return bigimagelimit;
	}

	public static void setbigimagelimit(int limit) {
		bigimagelimit = limit;
	}

	public static int getbigimagemax() {
		return BIG_IMAGE_MAX;
	}

	public static int getState() {
		return state;
	}

	public static void setState(int s) {
		state = s;
	}

	/** Creates or renews the SIP account of the logged-in user and remembers its id. */
	public static void setupSip(Context context) {
		// Without a logged-in user that has a zensalor id there is nothing to register, so the
		// call returns without touching the stored account.
		YUser user = YCache.getCacheUserSafe(context);
		if (user == null || TextUtils.isEmpty(user.getZensalorId())) {
			return;
		}
		SipProfile profile = new SipProfile();
		// Giving the new profile the stored account's id means SipProfile.add receives the
		// existing id rather than a blank profile.
		SipProfile old = getLocalAccount(context);
		if (old != null) {
			profile.id = old.id;
		}
		profile.display_name = user.getNickName();
		profile.username = user.getZensalorId();
		profile.data = user.getZensalorId();
		profile.acc_id = "sip:" + user.getZensalorId() + "@" + SIP_DOMAIN;
		profile.reg_uri = "sip:" + SIP_DOMAIN;
		// The id that add returns is saved so that getLocalAccount and removeAccount can find the
		// account later.
		long id = SipProfile.add(context, profile);
		context.getSharedPreferences("zensalor_prefence", Context.MODE_PRIVATE).edit()
				.putLong(SIP_ACCOUNT_KEY, id).commit();
	}

	/** The local SIP account, or null when none is set up. */
	public static SipProfile getLocalAccount(Context context) {
		long id = context.getSharedPreferences("zensalor_prefence", Context.MODE_PRIVATE)
				.getLong(SIP_ACCOUNT_KEY, SipProfile.INVALID_ID);
		// A missing key reads as INVALID_ID and gives null without asking SipProfile.
		return id == SipProfile.INVALID_ID ? null : SipProfile.get(context, id);
	}

	/** Deletes the SIP account whose id is stored under prefKey, and the key. */
	public static void removeAccount(Context context, String prefKey) {
		SharedPreferences prefs = context.getSharedPreferences("zensalor_prefence",
				Context.MODE_PRIVATE);
		// The key is removed even when it held no id, so the preference is always cleared
		// afterwards.
		long id = prefs.getLong(prefKey, SipProfile.INVALID_ID);
		if (id != SipProfile.INVALID_ID) {
			SipProfile.remove(context, id);
		}
		prefs.edit().remove(prefKey).commit();
	}

	/** The intent that starts or binds the SIP service. */
	public static Intent getservice() {
		return new Intent(sInstance, SipService.class);
	}

	public static void startSipService(Context context) {
		context.startService(new Intent(context, SipService.class));
	}

	public static void stopSipService(Context context) {
		context.stopService(new Intent(context, SipService.class));
	}
}
