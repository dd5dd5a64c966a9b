/*
 * Reads and writes the app's settings through one SharedPreferences file. Getters read the stored
 * values straight away, each with its default. Setters put into a single shared Editor that is
 * created when first needed and kept across calls, so nothing is stored and getters see no change
 * until commit(); commit then drops the editor so the next write starts a new one. A typical write
 * is getInstance(context).setRing(false).setVibrate(true).commit().
 */
package com.calvitro.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The user's settings, kept in the SharedPreferences file "zensalor_prefence". The keys the
 * server settings are stored under by LoadSettingsTask (user_push, sound, shock, ischat, photocm,
 * auto_reply, auto_reply_mess, mute, mute_stime, mute_etime) are the ones read here, and the
 * unread push count is the "unread_push_count" that ChatService resets.
 * Every setter and edit() return this object, so writes can be chained; commit() stores them.
 */
public class PreferenceUtils {

	private static final String PREFERENCE_NAME = "zensalor_prefence";

	private static PreferenceUtils instance;

	/**
	 * The application context the instance was built for; getInstance compares it to decide
	 * whether to reuse this instance.
	 */
	private final Context mContext;
	private final SharedPreferences mPrefs;
	/**
	 * Pending edits shared by all setters until commit; null when no write is pending.
	 */
	private SharedPreferences.Editor mEditor;

	private PreferenceUtils(Context context) {
		mContext = context;
		mPrefs = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
	}

	public static synchronized PreferenceUtils getInstance(Context context) {
		Context app = context.getApplicationContext();
		// getApplicationContext can be null for some contexts; the given context is then used as
		// it is.
		if (app == null) {
			app = context;
		}
		if (instance == null || instance.mContext != app) {
			instance = new PreferenceUtils(app);
		}
		return instance;
	}

	/**
	 * Synchronized so two threads starting to write at once share one editor and do not lose each
	 * other's puts.
	 */
	private synchronized SharedPreferences.Editor editor() {
		if (mEditor == null) {
			mEditor = mPrefs.edit();
		}
		return mEditor;
	}

	public PreferenceUtils edit() {
		editor();
		return this;
	}

	public synchronized boolean commit() {
		// commit writes synchronously and returns false when the write failed; the editor is
		// dropped either way, so failed values are not retried.
		boolean result = editor().commit();
		mEditor = null;
		return result;
	}

	// Reminders

	public boolean isPush() {
		return mPrefs.getBoolean("user_push", true);
	}

	public boolean isRing() {
		return mPrefs.getBoolean("sound", true);
	}

	public boolean isVibrate() {
		return mPrefs.getBoolean("shock", true);
	}

	public boolean isNotify() {
		return mPrefs.getBoolean("notify", true);
	}

	public PreferenceUtils setPushMsg(boolean push) {
		editor().putBoolean("user_push", push);
		return this;
	}

	public PreferenceUtils setRing(boolean ring) {
		editor().putBoolean("sound", ring);
		return this;
	}

	public PreferenceUtils setVibrate(boolean vibrate) {
		editor().putBoolean("shock", vibrate);
		return this;
	}

	public PreferenceUtils setNotify(boolean notify) {
		editor().putBoolean("notify", notify);
		return this;
	}

	// Auto reply and mute

	public boolean isAuto() {
		return mPrefs.getBoolean("auto_reply", false);
	}

	public String isAutoContent() {
		return mPrefs.getString("auto_reply_mess", "");
	}

	public boolean isMute() {
		return mPrefs.getBoolean("mute", false);
	}

	public String isMuteStart() {
		// With nothing stored, the mute window defaults to "00:00" to "08:00".
		return mPrefs.getString("mute_stime", "00:00");
	}

	public String isMuteEnd() {
		return mPrefs.getString("mute_etime", "08:00");
	}

	public PreferenceUtils setAuto(boolean auto) {
		editor().putBoolean("auto_reply", auto);
		return this;
	}

	public PreferenceUtils setAutoContent(String content) {
		editor().putString("auto_reply_mess", content);
		return this;
	}

	public PreferenceUtils setMute(boolean mute) {
		editor().putBoolean("mute", mute);
		return this;
	}

	public PreferenceUtils setMuteStart(String time) {
		editor().putString("mute_stime", time);
		return this;
	}

	public PreferenceUtils setMuteEnd(String time) {
		editor().putString("mute_etime", time);
		return this;
	}

	// Privacy

	public boolean isReceiveStrangersMessage() {
		return mPrefs.getBoolean("ischat", true);
	}

	public boolean isCommentMyStatus() {
		return mPrefs.getBoolean("photocm", true);
	}

	public boolean isHideMessages() {
		return mPrefs.getBoolean("hide_messages", false);
	}

	public boolean isShowC() {
		return mPrefs.getBoolean("show_all", true);
	}

	public boolean isShowFriends() {
		return mPrefs.getBoolean("show_friends", false);
	}

	public boolean isHide() {
		return mPrefs.getBoolean("stealth_hide", false);
	}

	public PreferenceUtils setReceiveStrangersMessage(boolean receive) {
		editor().putBoolean("ischat", receive);
		return this;
	}

	public PreferenceUtils setCommentMyStatus(boolean comment) {
		editor().putBoolean("photocm", comment);
		return this;
	}

	public PreferenceUtils setHideMessages(boolean hide) {
		editor().putBoolean("hide_messages", hide);
		return this;
	}

	public PreferenceUtils setShowC(boolean show) {
		editor().putBoolean("show_all", show);
		return this;
	}

	public PreferenceUtils setShowFriends(boolean show) {
		editor().putBoolean("show_friends", show);
		return this;
	}

	public PreferenceUtils setHide(boolean hide) {
		editor().putBoolean("stealth_hide", hide);
		return this;
	}

	// Unread push messages

	public int getNewMessage() {
		return mPrefs.getInt("unread_push_count", 0);
	}

	public PreferenceUtils setNewMessage(int count) {
		editor().putInt("unread_push_count", count);
		return this;
	}

	// Group notify state: one group id with "OK" (notify) or "NG" (silent)

	public String getValue() {
		return mPrefs.getString("group_notify_state", "");
	}

	public String getGroupId() {
		return mPrefs.getString("group_notify_id", "");
	}

	public PreferenceUtils setGroup_State(String groupId, String value) {
		// Only one group's pair is kept: setting a state for another group replaces both the id
		// and the state of the one before.
		editor().putString("group_notify_id", groupId).putString("group_notify_state", value);
		return this;
	}

	/** The SIP account id the app registered, -1 when there is none. */
	public long getSipProfileId() {
		// There is no setter in this class; without a stored value the result is -1.
		return mPrefs.getLong("sip_acc_id", -1);
	}
}
