/*
 * Walks the settings hub while logged in as seed user 10001 and checks what each row opens or
 * changes. The rows cover privacy saved to the backend and reloaded into preferences, update
 * checks, rating, cache clearing, the help, agreement and about pages, the guide and the Weibo
 * sign-in. setUp builds a fresh hub for every test. row clicks a view, checks the class of the
 * screen it started and builds that screen from the intent. Asynchronous outcomes are awaited
 * through toasts or preference values with waitUntil.
 */
package com.calvitro.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;

import com.actionbarsherlock.internal.view.menu.ActionMenuItem;
import com.calvitro.R;
import com.calvitro.model.UserModel;
import com.calvitro.testing.AppTests;
import com.calvitro.ui.activity.GuideActivity;
import com.calvitro.ui.activity.SettingAboutActivity;
import com.calvitro.ui.activity.SettingActivity;
import com.calvitro.ui.activity.SettingPrivacyActivity;
import com.calvitro.utils.PreferenceUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The settings hub (More → Settings) and what its rows open, as Lin (seed user 10001). */
@RunWith(RobolectricTestRunner.class)
public class SettingsHubTest extends AppTests {

	private Context context;
	private SettingActivity settings;

	@Before
	public void setUp() throws Exception {
		context = RuntimeEnvironment.getApplication();
		logInAs("13800000001", "moon123");
		settings = Robolectric.buildActivity(SettingActivity.class, new Intent(context, SettingActivity.class)).setup().get();
	}

	/** Clicks a row of the hub and starts the screen it asks for. */
	private <T extends Activity> T row(Activity from, int id, Class<T> screen) {
		from.findViewById(id).performClick();
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		// setup() runs the screen through resume, so the returned activity is ready for clicks.
		return Robolectric.buildActivity(screen, next).setup().get();
	}

	private static void toast(final String text) throws Exception {
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// Only the latest toast counts, so an older toast with the same text would also
				// end the wait.
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	@Test
	public void strangerChatSwitchedOffIsKeptOnTheServerAndAfterReopening() throws Exception {
		SettingPrivacyActivity privacy = row(settings, R.id.layout_privacy, SettingPrivacyActivity.class);
		((CheckBox) privacy.findViewById(R.id.strangers)).setChecked(false);
		// The save action is triggered through the options-menu handler with an item carrying its
		// id, instead of a click on the action bar.
		privacy.onOptionsItemSelected(new ActionMenuItem(privacy, 0, R.id.mitem_setting_save, 0, 0, ""));
		assertTrue(privacy.isFinishing());
		toast("修改成功！");
		// The backend now stores ischat as 0 for this user.
		assertEquals(0, new JSONObject(UserModel.getMySetup(context)).getJSONObject("data").getInt("ischat"));

		// another device's copy: the hub loads the server's settings into the preferences on start
		context.getSharedPreferences("zensalor_prefence", Context.MODE_PRIVATE).edit().putBoolean("ischat", true).commit();
		// This second hub is built only for its start-up load; the first hub is still used for the
		// row below.
		Robolectric.buildActivity(SettingActivity.class, new Intent(context, SettingActivity.class)).setup();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return !PreferenceUtils.getInstance(context).isReceiveStrangersMessage();
			}
		});
		privacy = row(settings, R.id.layout_privacy, SettingPrivacyActivity.class);
		// The privacy screen shows the stored preference, now false as loaded from the server.
		assertFalse(((CheckBox) privacy.findViewById(R.id.strangers)).isChecked());
	}

	@Test
	public void privacySaveThatCannotReachTheServerSaysItFailedAndKeepsTheStoredChoice() throws Exception {
		// the hub has loaded the server's settings: strangers may not chat
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return !PreferenceUtils.getInstance(context).isReceiveStrangersMessage();
			}
		});
		SettingPrivacyActivity privacy = row(settings, R.id.layout_privacy, SettingPrivacyActivity.class);
		((CheckBox) privacy.findViewById(R.id.strangers)).setChecked(true);
		// Stopping the backend makes the save request fail.
		server.stop();
		privacy.onOptionsItemSelected(new ActionMenuItem(privacy, 0, R.id.mitem_setting_save, 0, 0, ""));
		// Waits for either toast, so a wrong outcome fails on the assertion below instead of
		// timing out.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				String shown = ShadowToast.getTextOfLatestToast();
				return "修改成功！".equals(shown) || "修改失败！".equals(shown);
			}
		});
		assertEquals("修改失败！", ShadowToast.getTextOfLatestToast());
		// The stored choice stays off even though the box was ticked.
		assertFalse(PreferenceUtils.getInstance(context).isReceiveStrangersMessage());
	}

	@Test
	public void checkForUpdatesSaysLatestOrOffersTheNewVersionAndRateOpensTheStore() throws Exception {
		settings.findViewById(R.id.tv_update).performClick();
		// With the same version as the backend there is only a toast and no dialog.
		toast(context.getString(R.string.msg_new_version));
		assertNull(shadowOf(settings).getLastShownDialogId());

		// A newer version on the backend makes the hub show dialog 2.
		server.setVersion("1.1");
		settings.findViewById(R.id.tv_update).performClick();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return Integer.valueOf(2).equals(shadowOf(settings).getLastShownDialogId());
			}
		});
		// Robolectric's showDialog(int, Bundle) drops the Bundle; the dialog is made as a device makes it
		Bundle args = new Bundle();
		args.putString("version", "1.1");
		// onCreateDialog is protected, so it is called through reflection with the Bundle a device
		// would pass.
		Method create = Activity.class.getDeclaredMethod("onCreateDialog", int.class, Bundle.class);
		create.setAccessible(true);
		AlertDialog offer = (AlertDialog) create.invoke(settings, 2, args);
		offer.show();
		assertEquals(context.getString(R.string.msg_check_update, "1.1"), shadowOf(offer).getMessage().toString());
		// Accepting the offer must open the download as a VIEW intent for an .apk file.
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idleMainLooper();
		Intent download = shadowOf(settings).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertTrue(download.getDataString().endsWith(".apk"));
		// rate the app: the market page, or the store's web page where no market is installed
		settings.findViewById(R.id.tv_score).performClick();
		assertEquals(Intent.ACTION_VIEW, shadowOf(settings).getNextStartedActivity().getAction());
	}

	@Test
	public void clearCacheEmptiesTheImageCache() throws Exception {
		// A file at the disc cache's path for an image URL acts as a cached picture.
		File cached = ImageLoader.getInstance().getDiscCache().get("http://club.chatapp.example/img/1.png");
		cached.getParentFile().mkdirs();
		new FileOutputStream(cached).close();
		settings.findViewById(R.id.tv_clear_cache).performClick();
		toast(context.getString(R.string.msg_cache_cleaned));
		assertFalse(cached.exists());
	}

	@Test
	public void helpAgreementAndAboutOpenTheirPages() throws Exception {
		WebView help = (WebView) row(settings, R.id.layout_read_help, com.calvitro.ui.activity.HelpActivity.class)
				.findViewById(R.id.explain);
		// Both pages load bundled assets; opening the asset files below shows they exist, which
		// the loaded URL alone does not.
		assertEquals("file:///android_asset/UserHelp.html", shadowOf(help).getLastLoadedUrl());
		WebView agreement = (WebView) row(settings, R.id.layout_user_protocol,
				com.calvitro.ui.activity.UserProtocolActivity.class).findViewById(R.id.web_view);
		assertEquals("file:///android_asset/UserAgreement.html", shadowOf(agreement).getLastLoadedUrl());
		context.getAssets().open("UserHelp.html").close();
		context.getAssets().open("UserAgreement.html").close();

		Activity about = row(settings, R.id.layout_about_software, com.calvitro.ui.activity.AboutIntoduceActivity.class);
		row(about, R.id.introduce_function, SettingAboutActivity.class);
		GuideActivity guide = row(about, R.id.introduce_guide, GuideActivity.class);
		((ViewPager) guide.findViewById(R.id.guide_pager)).setCurrentItem(3);
		idleMainLooper();
		assertEquals(View.GONE, guide.findViewById(R.id.open).getVisibility());
	}

	@Test
	public void weiboSignInIsAskedAndReported() throws Exception {
		settings.findViewById(R.id.layout_bind_sina).performClick();
		// Accepting the prompt starts the sign-in, and the success toast shows it was reported.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idleMainLooper();
		assertEquals(context.getString(R.string.weibosdk_demo_toast_auth_success), ShadowToast.getTextOfLatestToast());
	}
}
