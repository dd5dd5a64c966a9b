/*
 * Writes settings straight into the zensalor_prefence SharedPreferences file and reads them back
 * through PreferenceUtils, then saves through PreferenceUtils and reads the raw keys. This pins
 * that sound backs ring, shock backs vibrate and unread_push_count backs the new-message count.
 */
package com.calvitro.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Settings written by one part of the app and read by another under the same keys. */
@RunWith(RobolectricTestRunner.class)
public class SettingsPreferenceTest {

	@Test
	public void serverSettingsAndSettingScreensShareKeys() {
		Context context = RuntimeEnvironment.getApplication();
		SharedPreferences prefs = context.getSharedPreferences("zensalor_prefence",
				Context.MODE_PRIVATE);
		// As LoadSettingsTask stores the server's settings.
		prefs.edit().putBoolean("sound", false).putBoolean("shock", true)
				.putInt("unread_push_count", 4).commit();
		PreferenceUtils pu = PreferenceUtils.getInstance(context);
		assertFalse(pu.isRing());
		assertTrue(pu.isVibrate());
		assertEquals(4, pu.getNewMessage());

		// As SettingReminActivity and SettingUnvolumeActivity save.
		pu.setPushMsg(false).setRing(true).setVibrate(false).edit().commit();
		PreferenceUtils.getInstance(context).edit().setMute(true).setMuteStart("23:00")
				.setMuteEnd("07:00").commit();
		assertTrue(prefs.getBoolean("sound", false));
		assertFalse(prefs.getBoolean("shock", true));
		// A fresh getInstance sees the committed push setting too, not only the instance that
		// wrote it.
		assertFalse(PreferenceUtils.getInstance(context).isPush());
		assertTrue(pu.isMute());
		assertEquals("23:00", pu.isMuteStart());
		assertEquals("07:00", pu.isMuteEnd());
	}
}
