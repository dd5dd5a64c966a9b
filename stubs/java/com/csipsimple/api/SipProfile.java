/*
 * Stand-in for csipsimple's SipProfile (the library is not served): a SIP account. The library
 * keeps accounts in its own database; the stand-in keeps them in its own SharedPreferences file
 * (add/get/remove), so an account survives a restart of the app.
 */
package com.csipsimple.api;

import android.content.Context;
import android.content.SharedPreferences;

public class SipProfile {

	public static final long INVALID_ID = -1;

	private static final String PREFS = "csipsimple_stand_in_accounts";
	private static final String NEXT_ID = "next_id";

	public long id = INVALID_ID;

	public String display_name;

	/** The account's own address, e.g. "sip:1001@sip.example.org". */
	public String acc_id;

	/** The registrar, e.g. "sip:sip.example.org". */
	public String reg_uri;

	public String username;

	/** The password. */
	public String data;

	/** The host part of acc_id, or null. */
	public String getSipDomain() {
		if (acc_id == null || acc_id.indexOf('@') < 0) {
			return null;
		}
		String domain = acc_id.substring(acc_id.indexOf('@') + 1);
		int end = domain.indexOf('>');
		return end >= 0 ? domain.substring(0, end) : domain;
	}

	/** Stores the account, giving it a new id when it has none; returns the id. */
	public static synchronized long add(Context context, SipProfile profile) {
		SharedPreferences prefs = prefs(context);
		if (profile.id == INVALID_ID) {
			profile.id = prefs.getLong(NEXT_ID, 1);
		}
		String k = profile.id + ".";
		prefs.edit()
				.putLong(NEXT_ID, Math.max(prefs.getLong(NEXT_ID, 1), profile.id + 1))
				.putBoolean(k + "exists", true)
				.putString(k + "display_name", profile.display_name)
				.putString(k + "acc_id", profile.acc_id)
				.putString(k + "reg_uri", profile.reg_uri)
				.putString(k + "username", profile.username)
				.putString(k + "data", profile.data)
				.commit();
		return profile.id;
	}

	/** The stored account with this id, or null. */
	public static synchronized SipProfile get(Context context, long id) {
		SharedPreferences prefs = prefs(context);
		String k = id + ".";
		if (!prefs.getBoolean(k + "exists", false)) {
			return null;
		}
		SipProfile p = new SipProfile();
		p.id = id;
		p.display_name = prefs.getString(k + "display_name", null);
		p.acc_id = prefs.getString(k + "acc_id", null);
		p.reg_uri = prefs.getString(k + "reg_uri", null);
		p.username = prefs.getString(k + "username", null);
		p.data = prefs.getString(k + "data", null);
		return p;
	}

	public static synchronized void remove(Context context, long id) {
		String k = id + ".";
		prefs(context).edit().remove(k + "exists").remove(k + "display_name").remove(k + "acc_id")
				.remove(k + "reg_uri").remove(k + "username").remove(k + "data").commit();
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}
}
