/*
 * Tests logging out from the settings screen. Confirming the quit dialog finishes settings, opens
 * the login screen and clears the stored token. The test then puts the old token back and calls
 * the server, expecting a YException, which shows the session ended on the server as well as
 * locally.
 */
package com.calvitro.account;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.calvitro.R;
import com.calvitro.model.UserModel;
import com.calvitro.network.YException;
import com.calvitro.testing.AppTests;
import com.calvitro.ui.activity.LoginActivity;
import com.calvitro.ui.activity.SettingActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Logging out: settings' quit button, confirmed, ends the session on the server and here. */
@RunWith(RobolectricTestRunner.class)
public class LogoutTest extends AppTests {

	@Before
	public void setUp() throws Exception {
		Flow.laterRunWithCity();
	}

	@Test
	public void logOutFromSettings() throws Exception {
		logInAs("13800000001", "moon123");
		// The token is read before logout, defaulting to null, so it can be restored below.
		String token = Flow.app().getSharedPreferences("zensalor_prefence", 0).getString("login_token_3", null);
		final SettingActivity settings = Flow.start(SettingActivity.class, new Intent());
		Flow.click(settings, R.id.tv_quit);
		// The quit button opens a confirmation dialog, and its yes button starts the logout.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
		waitUntil(() -> settings.isFinishing());
		Flow.next(settings, LoginActivity.class);
		assertTrue(Flow.app().getSharedPreferences("zensalor_prefence", 0).getString("login_token_3", "").isEmpty());
		// the old token no longer opens anything on the server
		Flow.app().getSharedPreferences("zensalor_prefence", 0).edit().putString("login_token_3", token).commit();
		try {
			UserModel.getMySetup(Flow.app());
			// Reached only if the call succeeded with the old token, which fails the test.
			throw new AssertionError("the token still works after logout");
		} catch (YException expected) {
		}
	}
}
