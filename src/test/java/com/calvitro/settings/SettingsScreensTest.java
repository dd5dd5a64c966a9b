/*
 * Drives the screens reachable from the settings hub through Robolectric while the seeded user is
 * logged in, and checks each outcome against what the server stores. Every test reaches its screen
 * by clicking the hub's row. It asserts which activity that row starts and builds that activity
 * from the same intent, so a miswired row fails first. Background work is awaited by waitUntil
 * polls on the finishing flag, a toast or a view's visibility. tasksReportedBack covers steps
 * whose expected outcome is that nothing changes, such as calls made after server.stop().
 */
package com.calvitro.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.actionbarsherlock.internal.view.menu.ActionMenuItem;
import com.calvitro.R;
import com.calvitro.model.ComModel;
import com.calvitro.model.UserModel;
import com.calvitro.testing.AppTests;
import com.calvitro.ui.activity.BindRenrenActivity;
import com.calvitro.ui.activity.SettingActivity;
import com.calvitro.ui.activity.SettingFeedBackActivity;
import com.calvitro.ui.activity.SettingPlugActivity;
import com.calvitro.ui.activity.SettingReminActivity;
import com.calvitro.ui.activity.SettingUnvolumeActivity;
import com.calvitro.ui.activity.SettingUpdatePasswordActivity;
import com.calvitro.utils.PreferenceUtils;

import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The screens the settings hub opens, as Lin (seed user 10001) uses them, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest extends AppTests {

	/**
	 * Application context, set in setUp; used for string resources, preferences and the direct
	 * model calls that read the server back.
	 */
	private Context context;

	@Before
	public void setUp() throws Exception {
		context = RuntimeEnvironment.getApplication();
		// logInAs comes from AppTests; every test here assumes the session exists before its first
		// screen is built.
		logInAs("13800000001", "moon123");
	}

	private static <T extends Activity> T open(Class<T> screen) {
		// setup() runs the activity through create, start, resume and visible, so its views can be
		// clicked at once.
		return Robolectric.buildActivity(screen, new Intent(RuntimeEnvironment.getApplication(), screen)).setup().get();
	}

	/** The intent the settings hub's row starts. */
	private Intent row(int id, Class<?> screen) {
		// A fresh hub is built on every call, so no state carries over between row lookups or
		// tests.
		SettingActivity hub = open(SettingActivity.class);
		hub.findViewById(id).performClick();
		// getNextStartedActivity pops the recorded intent; only the target class name is compared,
		// so extras and flags on it do not affect the check.
		Intent next = shadowOf(hub).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return next;
	}

	private <T extends Activity> T fromHub(int id, Class<T> screen) {
		// Building the screen from the hub's own intent keeps whatever extras the hub put on it,
		// which open() would not supply.
		return Robolectric.buildActivity(screen, row(id, screen)).setup().get();
	}

	private static void menu(Activity a, int id) {
		((com.actionbarsherlock.app.SherlockFragmentActivity) a).onOptionsItemSelected(new ActionMenuItem(a, 0, id, 0, 0, ""));
	}

	private static void finished(final Activity a) throws Exception {
		// waitUntil comes from AppTests and polls until the screen has called finish.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return a.isFinishing();
			}
		});
	}

	/** Waits for the screen's save to report back (it closes at once, the task finishes later). */
	private static void saved() throws Exception {
		// The exact toast text ties this wait to the screen's own success string, not to the
		// screen closing.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return "修改成功！".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		// Clearing the latest toast makes a second call in the same test wait for a new toast
		// instead of passing on the old one.
		ShadowToast.reset();
	}

	/**
	 * Waits until the background tasks started so far (they run one after another) have reported back on the
	 * main looper, for steps whose outcome is that nothing changes.
	 */
	private static void tasksReportedBack() throws Exception {
		// An empty task queued on the serial executor can only complete after every task queued
		// before it, so its completion marks that their background parts are done.
		final FutureTask<Void> last = new FutureTask<Void>(new Runnable() {
			public void run() {
			}
		}, null);
		AsyncTask.SERIAL_EXECUTOR.execute(last);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return last.isDone();
			}
		});
		// onPostExecute runs on the main looper, so the looper is idled afterwards to let those
		// results land.
		idleMainLooper();
	}

	private JSONObject serverSetup() throws Exception {
		// The settings are read back from the server, not from the screen, so the assertions see
		// what was actually stored in the response's data object.
		return new JSONObject(UserModel.getMySetup(context)).getJSONObject("data");
	}

	private static void pickTime(Activity a, int viewId, int hour, int minute) {
		// The click is expected to open a TimePickerDialog; setting the time and pressing its
		// positive button delivers the time through the screen's own listener.
		a.findViewById(viewId).performClick();
		TimePickerDialog d = (TimePickerDialog) ShadowDialog.getLatestDialog();
		d.updateTime(hour, minute);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void doNotDisturbFrom23To7IsSentAndKeptWhenSavedAgainUnchanged() throws Exception {
		SettingReminActivity remin = fromHub(R.id.layout_notice, SettingReminActivity.class);
		remin.findViewById(R.id.remin_unvolume).performClick();
		Intent next = shadowOf(remin).getNextStartedActivity();
		// The quiet-hours screen is built from the intent the reminder screen started, following
		// the two-step navigation.
		SettingUnvolumeActivity quiet = Robolectric.buildActivity(SettingUnvolumeActivity.class, next).setup().get();
		((CheckBox) quiet.findViewById(R.id.unvolume_mute_checkbox)).setChecked(true);
		// 23:00 to 07:00 crosses midnight; the server is expected to store it as "23:00-07:00",
		// with hours and minutes zero-padded.
		pickTime(quiet, R.id.mute_starttime, 23, 0);
		pickTime(quiet, R.id.mute_endtime, 7, 0);
		menu(quiet, R.id.remin_submit);
		// The screen closes first and reports later, so the finishing wait has to come before the
		// toast wait.
		finished(quiet);
		saved();
		assertEquals("23:00-07:00", serverSetup().getString("mute_time"));

		// reopened, only the auto reply is changed: the stored window goes out again, not null
		quiet = open(SettingUnvolumeActivity.class);
		// The reopened screen must already show the stored start time, which shows the window was
		// loaded back before the second save.
		assertEquals("23:00", ((TextView) quiet.findViewById(R.id.mute_starttime)).getText().toString());
		((CheckBox) quiet.findViewById(R.id.unvolume_auto_checkbox)).setChecked(true);
		((EditText) quiet.findViewById(R.id.unvolume_content)).setText("Asleep");
		menu(quiet, R.id.remin_submit);
		finished(quiet);
		saved();
		assertEquals("23:00-07:00", serverSetup().getString("mute_time"));
		assertEquals("Asleep", serverSetup().getString("auto_reply_mess"));
		// After the second save the local preference read by isMuteStart also holds the start
		// time.
		assertEquals("23:00", PreferenceUtils.getInstance(context).isMuteStart());
	}

	@Test
	public void passwordChangeRefusesAWrongOldOneThenLogsInWithTheNewOne() throws Exception {
		SettingUpdatePasswordActivity psw = fromHub(R.id.layout_update_psw, SettingUpdatePasswordActivity.class);
		((EditText) psw.findViewById(R.id.login_password)).setText("wrong1");
		((EditText) psw.findViewById(R.id.update_password1)).setText("sun2024");
		((EditText) psw.findViewById(R.id.update_password2)).setText("sun2024");
		// A wrong old password must produce the error toast and leave the screen open.
		psw.findViewById(R.id.update_submit).performClick();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return "the old password is wrong".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertFalse(psw.isFinishing());

		((EditText) psw.findViewById(R.id.login_password)).setText("moon123");
		// Only the old-password field changes here; both new-password fields still hold the values
		// from the first attempt.
		psw.findViewById(R.id.update_submit).performClick();
		finished(psw);
		assertEquals(context.getString(R.string.update_succse), ShadowToast.getTextOfLatestToast());
		// A fresh login with the new password returning uid 10001 proves that the server stored
		// the change.
		assertEquals("10001", ComModel.login(context, "13800000001", "sun2024").getUid());
	}

	@Test
	public void feedbackIsSentButAnEmptyOneIsRefused() throws Exception {
		SettingFeedBackActivity fb = fromHub(R.id.tv_suggest, SettingFeedBackActivity.class);
		// The empty submit is refused at once, so the toast is checked without any wait.
		menu(fb, R.id.mitem_setting_submit);
		assertEquals(context.getString(R.string.setting_feedback_none), ShadowToast.getTextOfLatestToast());
		assertFalse(fb.isFinishing());

		((EditText) fb.findViewById(R.id.setting_feedback_edit)).setText("More clubs please");
		menu(fb, R.id.mitem_setting_submit);
		finished(fb);
		// server.feedback() lists the messages received; a list with exactly this one message also
		// shows that the refused empty attempt sent nothing.
		assertEquals(Arrays.asList("More clubs please"), server.feedback());
	}

	@Test
	public void feedbackThatCannotReachTheServerKeepsTheScreenOpen() throws Exception {
		SettingFeedBackActivity fb = fromHub(R.id.tv_suggest, SettingFeedBackActivity.class);
		((EditText) fb.findViewById(R.id.setting_feedback_edit)).setText("More clubs please");
		// With the server stopped before the submit, the network call fails; the test then waits
		// for the task queue instead of a toast, since the expected outcome is that nothing
		// changes.
		server.stop();
		menu(fb, R.id.mitem_setting_submit);
		tasksReportedBack();
		assertFalse(fb.isFinishing());
		// Any failure toast, or none at all, passes; only the success text is ruled out.
		assertNotEquals(context.getString(R.string.setting_feedback_success), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void renrenIsBoundAndUnbound() throws Exception {
		final BindRenrenActivity bind = fromHub(R.id.layout_bind_renren, BindRenrenActivity.class);
		// The screen first checks the binding state in the background; unbind being hidden means
		// the account starts unbound.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return bind.unbind.getVisibility() == View.GONE;
			}
		});
		// first tap: the Renren sign-in page; the second tap binds the signed-in account
		bind.bind.performClick();
		// The sign-in dialog's view is an EditText, and its text becomes the account name that
		// gets signed in.
		AlertDialog signIn = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(signIn).getView()).setText("linmoon");
		signIn.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling lets the dialog's callback finish before the second tap, which performs the bind.
		idleMainLooper();
		bind.bind.performClick();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return bind.unbind.getVisibility() == View.VISIBLE;
			}
		});
		// The bind check returns an array whose second element is the bound account name; after
		// the unbind below it returns null.
		assertEquals("linmoon", ComModel.checkBindRenren(context, "10001")[1]);
		assertTrue(bind.renren_uid.getText().toString().contains("linmoon"));

		bind.unbind.performClick();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return bind.bind.getVisibility() == View.VISIBLE;
			}
		});
		assertNull(ComModel.checkBindRenren(context, "10001"));
	}

	@Test
	public void renrenBindThatCannotReachTheServerLeavesBindOffered() throws Exception {
		BindRenrenActivity bind = fromHub(R.id.layout_bind_renren, BindRenrenActivity.class);
		// The initial state check must report back before the server stops, so its failure cannot
		// be mistaken for the bind call's.
		tasksReportedBack();
		bind.bind.performClick();
		AlertDialog signIn = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(signIn).getView()).setText("linmoon");
		signIn.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idleMainLooper();
		// The server is stopped only after sign-in, so the bind request is the only call that
		// fails.
		server.stop();
		bind.bind.performClick();
		tasksReportedBack();
		// The failed bind must leave bind offered and unbind hidden, the same as before the
		// attempt.
		assertEquals(View.VISIBLE, bind.bind.getVisibility());
		assertEquals(View.GONE, bind.unbind.getVisibility());
	}

	@Test
	public void recommendedAppsAreListedOnceEvenAfterRotation() throws Exception {
		// The hub row's intent is kept so that recreate rebuilds the activity from it.
		org.robolectric.android.controller.ActivityController<SettingPlugActivity> c = Robolectric.buildActivity(
				SettingPlugActivity.class, row(R.id.layout_plug, SettingPlugActivity.class)).setup();
		// recreate destroys and rebuilds the activity the way a rotation would.
		c.recreate();
		final java.util.List<?> lists = c.get().getSupportFragmentManager().getFragments();
		// Exactly one fragment after the rebuild means the list was restored and not added a
		// second time.
		assertEquals(1, lists.size());
		final SettingPlugActivity.PlugListFragment list = (SettingPlugActivity.PlugListFragment) lists.get(0);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// The server lists one app, so a count of 1 also rules out duplicated rows.
				return list.getListAdapter().getCount() == 1;
			}
		});
		com.calvitro.entity.AndroidApp app = (com.calvitro.entity.AndroidApp) list.getListAdapter().getItem(0);
		assertEquals("City Guide", app.getName());
		// its icon is served; a tap opens its http download address
		new java.net.URL(app.getIconUrl()).openStream().close();
		// A null view is passed, so the click handler has only the position to work from.
		list.getListView().performItemClick(null, 0, 0);
		// The started intent's data must be the app's own address, unchanged.
		assertEquals(app.getAppUrl(), shadowOf(c.get()).getNextStartedActivity().getDataString());
		assertTrue(app.getAppUrl().startsWith("http://"));
	}
}
