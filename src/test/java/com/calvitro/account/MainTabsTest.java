/*
 * Tests the main screen's tab bar, reached from the splash screen as a visitor or started directly
 * when signed in, plus the first-run city choice. After each tab click, the tests check the
 * fragment in R.id.container and the next started activity.
 */
package com.calvitro.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.calvitro.R;
import com.calvitro.testing.AppTests;
import com.calvitro.ui.activity.LoginActivity;
import com.calvitro.ui.activity.MainActivity;
import com.calvitro.ui.activity.SettingActivity;
import com.calvitro.ui.activity.SettingChangeCityActivity;
import com.calvitro.ui.activity.TransparentFlashActivity;
import com.calvitro.ui.fragment.EntertainmentFragment;
import com.calvitro.ui.fragment.FindFragment;
import com.calvitro.ui.fragment.MessageFragment;
import com.calvitro.ui.fragment.ShowFragment;
import com.calvitro.ui.fragment.UserMoreFragment;
import com.calvitro.utils.YCache;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** The main tabs: from the splash to the main screen, as a visitor and signed in. */
@RunWith(RobolectricTestRunner.class)
public class MainTabsTest extends AppTests {

	@Before
	public void setUp() throws Exception {
		Flow.laterRunWithCity();
	}

	private static Fragment shown(MainActivity main) {
		// Idles first so a fragment transaction from the last click has been applied before the
		// container is read.
		idleMainLooper();
		return main.getSupportFragmentManager().findFragmentById(R.id.container);
	}

	@Test
	public void visitorFromSplashGetsLoginOnMessagesAndMore() {
		TransparentFlashActivity splash = Flow.start(TransparentFlashActivity.class, new Intent());
		// Advances the main looper's clock by 2000 ms so the splash's delayed move to the main
		// screen runs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		MainActivity main = Flow.next(splash, MainActivity.class);
		assertTrue(shown(main) instanceof FindFragment);
		RadioGroup tabs = (RadioGroup) main.findViewById(R.id.tab_bar);
		// For a visitor, the message and more tabs do not switch. Tab one stays checked, the find
		// fragment stays shown, and the login screen is started instead.
		for (int tab : new int[] { R.id.tab_two, R.id.tab_five }) {
			Flow.click(main, tab);
			assertEquals(R.id.tab_one, tabs.getCheckedRadioButtonId());
			assertTrue(shown(main) instanceof FindFragment);
			Intent login = shadowOf(main).getNextStartedActivity();
			assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		}
	}

	@Test
	public void signedInUserSwitchesAllTabs() throws Exception {
		logInAs("13800000001", "moon123");
		// The "index" extra 1 opens the main screen on the message tab.
		MainActivity main = Flow.start(MainActivity.class, new Intent().putExtra("index", 1));
		assertTrue(shown(main) instanceof MessageFragment);
		Flow.click(main, R.id.tab_four);
		assertTrue(shown(main) instanceof EntertainmentFragment);
		// From the entertainment tab, clicking R.id.shenzhen_tab_four shows ShowFragment.
		Flow.click(main, R.id.shenzhen_tab_four);
		assertTrue(shown(main) instanceof ShowFragment);
		Flow.click(main, R.id.tab_five);
		assertTrue(shown(main) instanceof UserMoreFragment);
		// Opening the more tab also started SettingActivity.
		assertEquals(SettingActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		Flow.click(main, R.id.tab_one);
		assertTrue(shown(main) instanceof FindFragment);
	}

	@Test
	public void firstStartWithoutCityPicksOneAndKeepsTheOpenTab() throws Exception {
		// Clearing all preferences removes the city stored in setUp, so the main screen has to ask
		// for one.
		Flow.app().getSharedPreferences("zensalor_prefence", 0).edit().clear().commit();
		logInAs("13800000001", "moon123");
		MainActivity main = Flow.start(MainActivity.class, new Intent().putExtra("index", 1));
		// The main screen starts the city picker for a result; the intent is kept to deliver that
		// result back.
		Intent it = shadowOf(main).getNextStartedActivityForResult().intent;
		SettingChangeCityActivity city = Flow.start(SettingChangeCityActivity.class, it);
		((Spinner) city.findViewById(R.id.setting_change_city_pro)).setSelection(2);
		// Idling lets the province selection's callbacks run before the city is chosen.
		idleMainLooper();
		((Spinner) city.findViewById(R.id.setting_change_city_city)).setSelection(1);
		idleMainLooper();
		// Saving finishes the picker and stores the city locally.
		shadowOf(city).clickMenuItem(R.id.mitem_setting_save);
		assertTrue(city.isFinishing());
		assertTrue(YCache.hasLocalCityInfo(city));
		// After the result comes back, the tab chosen by the "index" extra stays: the message
		// fragment is still shown.
		shadowOf(main).receiveResult(it, Activity.RESULT_OK, shadowOf(city).getResultIntent());
		assertTrue(shown(main) instanceof MessageFragment);
	}
}
