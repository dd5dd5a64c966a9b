/*
 * Robolectric tests that drive the account screens end to end. They cover a wrong then right
 * password, phone verification for an old account (also across activity recreation), guest login,
 * sign-up with an SMS code and profile, password reset, and being kicked offline. Each test starts
 * with a chosen city and no cached user, launches screens through Flow, and checks the stored
 * token, the cached user, toasts and the next started activity. Asynchronous steps are followed by
 * waitUntil or a bounded polling loop before anything is asserted.
 */
package com.calvitro.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.CheckBox;

import com.calvitro.R;
import com.calvitro.entity.YUser;
import com.calvitro.model.ComModel;
import com.calvitro.testing.AppTests;
import com.calvitro.ui.activity.FillSignupInfoActivity;
import com.calvitro.ui.activity.ForgetPasswordActivity;
import com.calvitro.ui.activity.LoginActivity;
import com.calvitro.ui.activity.MainActivity;
import com.calvitro.ui.activity.OfflineActivity;
import com.calvitro.ui.activity.PhoneVerifyActivity;
import com.calvitro.ui.activity.SignupActivity;
import com.calvitro.ui.activity.SyncContactsActivity;
import com.calvitro.utils.YCache;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** Account flows against the stand-in server: log in, guest, phone verification, sign up, reset, kicked offline. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest extends AppTests {

	@Before
	public void setUp() throws Exception {
		// Runs before every test, so preferences and the static cached user from an earlier test
		// do not carry over.
		Flow.laterRunWithCity();
	}

	/**
	 * The saved login token, or an empty string when none is stored.
	 */
	private static String token() {
		return Flow.app().getSharedPreferences("zensalor_prefence", 0).getString("login_token_3", "");
	}

	private LoginActivity login(String account, String pwd) throws Exception {
		final LoginActivity login = Flow.start(LoginActivity.class, new Intent());
		Flow.type(login, R.id.account, account);
		Flow.type(login, R.id.password, pwd);
		Flow.click(login, R.id.login);
		// The login button being enabled again is taken as the request having finished, so the
		// toast or started activity can be checked next.
		waitUntil(() -> login.findViewById(R.id.login).isEnabled());
		return login;
	}

	@Test
	public void logInWrongThenRightPassword() throws Exception {
		LoginActivity login = login("13800000001", "wrong");
		// A failed login stays on the screen and shows a toast.
		assertEquals("wrong account or password", ShadowToast.getTextOfLatestToast());
		assertFalse(login.isFinishing());
		login = login("13800000001", "moon123");
		Flow.next(login, MainActivity.class);
		assertTrue(login.isFinishing());
		assertEquals("10001", YCache.getCacheUser(login).getUid());
		assertFalse(token().isEmpty());
	}

	@Test
	public void oldAccountVerifiesItsPhoneThenReachesMain() throws Exception {
		LoginActivity login = login("800004", "old000");
		// the login screen waits for the verification's result
		assertFalse(login.isFinishing());
		// The login screen started verification for a result; this intent is kept so the result
		// can be delivered back below.
		Intent it = shadowOf(login).getNextStartedActivityForResult().intent;
		final PhoneVerifyActivity verify = Flow.start(PhoneVerifyActivity.class, it);
		Flow.type(verify, R.id.phone_edit, "13900000044");
		Flow.click(verify, R.id.send_btn);
		// The code field appearing marks the code step. The same send button then submits the
		// code.
		waitUntil(() -> verify.findViewById(R.id.code_edit) != null);
		Flow.type(verify, R.id.code_edit, server.smsCode("13900000044"));
		Flow.click(verify, R.id.send_btn);
		// Waits at most 500 × 20 ms = 10 s for the screen to finish. If it never finishes, the
		// assertions that follow fail.
		for (int i = 0; i < 500 && !verify.isFinishing(); i++) {
			Thread.sleep(20);
		}
		// what bindUser's finish() hands back (the task's own setResult that follows carries no data)
		Intent data = shadowOf(verify).getResultIntent();
		// Delivers the result to the login screen as if the verify screen had returned to it.
		shadowOf(login).receiveResult(it, Activity.RESULT_OK, data);
		Flow.next(login, MainActivity.class);
		assertTrue(login.isFinishing());
		assertEquals("10004", YCache.getCacheUser(login).getUid());
		// logged in: an account call goes through with the stored token
		assertEquals(0, ComModel.getSyncContactsState(login));
	}

	@Test
	public void phoneVerificationSurvivesRecreationOnTheCodeScreen() throws Exception {
		LoginActivity login = login("800004", "old000");
		ActivityController<PhoneVerifyActivity> c = Robolectric.buildActivity(PhoneVerifyActivity.class,
				shadowOf(login).getNextStartedActivityForResult().intent).setup();
		final PhoneVerifyActivity verify = c.get();
		Flow.type(verify, R.id.phone_edit, "13900000044");
		Flow.click(verify, R.id.send_btn);
		waitUntil(() -> verify.findViewById(R.id.code_edit) != null);
		c.recreate(); // e.g. the screen is rotated while the code is awaited
		// After recreate, c.get() is a new instance; the old verify reference points to the
		// destroyed one.
		PhoneVerifyActivity again = c.get();
		Flow.type(again, R.id.code_edit, server.smsCode("13900000044"));
		Flow.click(again, R.id.send_btn);
		for (int i = 0; i < 500 && !again.isFinishing(); i++) {
			Thread.sleep(20);
		}
		Intent data = shadowOf(again).getResultIntent();
		// Checks the result intent directly, because nothing here hands it back to the login
		// screen.
		assertTrue("the account was not bound", data != null && data.hasExtra("user"));
		assertEquals("10004", ((YUser) data.getParcelableExtra("user")).getUid());
	}

	@Test
	public void guestLogInRunsInTheBackground() throws Exception {
		final LoginActivity login = Flow.start(LoginActivity.class, new Intent());
		Flow.click(login, R.id.login_tourist_btn);
		// No toast right after the click shows the guest login does not complete within the click
		// itself.
		assertNull(ShadowToast.getTextOfLatestToast());
		waitUntil(() -> "this is 游客".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void signUpWithSmsCodeAndFillProfile() throws Exception {
		LoginActivity login = Flow.start(LoginActivity.class, new Intent());
		Flow.type(login, R.id.account, "13900000055");
		Flow.click(login, R.id.signup);
		final SignupActivity signup = Flow.next(login, SignupActivity.class);
		Flow.type(signup, R.id.pwd, "secret1");
		Flow.type(signup, R.id.pwd_again, "secret1");
		((CheckBox) signup.findViewById(R.id.read)).setChecked(true);
		Flow.click(signup, R.id.btn_confirm);
		// The again view appearing means the code step has been reached and the code can be typed.
		waitUntil(() -> signup.findViewById(R.id.again) != null);
		Flow.type(signup, R.id.code, server.smsCode("13900000055"));
		Flow.click(signup, R.id.btn_confirm);
		waitUntil(() -> signup.isFinishing());
		final FillSignupInfoActivity fill = Flow.next(signup, FillSignupInfoActivity.class);
		// A small file in the cache directory for onPhotoPick to load as the avatar.
		File avatar = new File(fill.getCacheDir(), "me.png");
		FileOutputStream out = new FileOutputStream(avatar);
		out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G' });
		out.close();
		// a path without scheme: a file: Uri makes ImageView open a descriptor, which this JVM won't allow
		fill.onPhotoPick(Uri.parse(avatar.getPath()));
		Flow.type(fill, R.id.nick_name, "Newbie");
		Flow.click(fill, R.id.gender);
		// Picks the second gender item, which is stored as gender 2 in the assertion below.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Flow.click(fill, R.id.birthday);
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		date.updateDate(1995, 4, 6);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Lets the date dialog's callback run before the profile is saved.
		idleMainLooper();
		Flow.click(fill, R.id.ok);
		waitUntil(() -> fill.isFinishing());
		Flow.next(fill, SyncContactsActivity.class);
		assertEquals("Newbie", YCache.getCacheUser(fill).getNickName());
		assertEquals(2, YCache.getCacheUser(fill).getGender());
		// Logging in through ComModel with the chosen password returns the new phone, showing the
		// account exists with that password.
		assertEquals("13900000055", ComModel.login(fill, "13900000055", "secret1").getPhone());
	}

	@Test
	public void resetPasswordThenLogInWithIt() throws Exception {
		final ForgetPasswordActivity reset = Flow.start(ForgetPasswordActivity.class, new Intent());
		Flow.type(reset, R.id.account, "13800000002");
		Flow.click(reset, R.id.commit_button);
		waitUntil(() -> reset.findViewById(R.id.captch) != null);
		Flow.type(reset, R.id.captch, server.smsCode("13800000002"));
		Flow.type(reset, R.id.new_password, "newstar1");
		Flow.type(reset, R.id.renew_password, "newstar1");
		Flow.click(reset, R.id.commit_button);
		waitUntil(() -> reset.isFinishing());
		// The new password logs the same account in, with uid 10002.
		assertEquals("10002", ComModel.login(reset, "13800000002", "newstar1").getUid());
	}

	@Test
	public void kickedOfflineClearsTheTokenAndGoesToLogin() throws Exception {
		// logInAs, from AppTests, leaves a token and a cached user to be cleared.
		logInAs("13800000001", "moon123");
		OfflineActivity offline = Flow.start(OfflineActivity.class,
				new Intent().putExtra("text", "logged in elsewhere"));
		// Just starting the offline screen has already cleared the token and the cached user.
		assertTrue(token().isEmpty());
		assertNull(YCache.getCacheUser(offline).getUid());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("logged in elsewhere", shadowOf(dialog).getMessage());
		dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		idleMainLooper();
		// a new, cleared task: nothing of the kicked session stays under the login screen
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK,
				shadowOf(offline).peekNextStartedActivity().getFlags());
		// The login screen is what was started, and the offline screen finishes.
		Flow.next(offline, LoginActivity.class);
		assertTrue(offline.isFinishing());
	}
}
