/*
 * Walks the app's start-up path with Robolectric: the launcher splash, the guide shown on a first
 * run, and the main screen. One server is started for the whole class and stopped after it. The
 * next helper idles the main looper before taking the started intent, so navigation that was
 * posted has run first. The print property only adds console output, and the assertions hold
 * either way.
 */
package com.calvitro.start;

import static com.calvitro.testing.AppTests.idleMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.calvitro.R;
import com.calvitro.ui.activity.GuideActivity;
import com.calvitro.ui.activity.MainActivity;
import com.calvitro.ui.activity.TransparentFlashActivity;

import java.time.Duration;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.StandInServer;

/**
 * The app's start: the launcher activity, the guide on the first run, the main screen. With -Dcalvitro.print=true
 * (the README's start command) it prints what each screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartAppTest {

	private static StandInServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = StandInServer.startForApp();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	private static void print(Activity activity) {
		// Boolean.getBoolean reads a system property and is true only when the property equals
		// "true", ignoring case.
		if (Boolean.getBoolean("calvitro.print")) {
			System.out.println(ScreenPrinter.show(activity));
		}
	}

	private static Intent next(Activity activity) {
		// Idling first runs anything the screen posted to the looper, including a posted
		// startActivity.
		idleMainLooper();
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void firstRunShowsTheGuideWhoseLastPageOpensTheMainScreen() {
		TransparentFlashActivity splash = Robolectric.buildActivity(TransparentFlashActivity.class).setup().get();
		print(splash);
		// On a clean first run the splash goes to the guide as soon as the looper is idle, with no
		// delay.
		Intent toGuide = next(splash);
		assertEquals(GuideActivity.class.getName(), toGuide.getComponent().getClassName());

		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, toGuide).setup().get();
		ViewPager pager = (ViewPager) guide.findViewById(R.id.guide_pager);
		View open = guide.findViewById(R.id.open);
		// Every page is visited in order, so the pager ends on the final page, where open is
		// checked.
		for (int i = 0; i < pager.getAdapter().getCount(); i++) {
			pager.setCurrentItem(i);
			idleMainLooper();
			if (Boolean.getBoolean("calvitro.print")) {
				System.out.println("-- guide page " + (i + 1) + " of " + pager.getAdapter().getCount());
			}
			print(guide);
		}
		assertEquals(View.VISIBLE, open.getVisibility());
		open.performClick();
		Intent toMain = next(guide);
		assertEquals(MainActivity.class.getName(), toMain.getComponent().getClassName());
		print(Robolectric.buildActivity(MainActivity.class, toMain).setup().get());
	}

	@Test
	public void laterRunOpensTheMainScreenAfterTwoSeconds() {
		// Writing this flag into the app's preferences file makes the splash treat the run as a
		// later one.
		RuntimeEnvironment.getApplication().getSharedPreferences("zensalor_prefence", Context.MODE_PRIVATE).edit()
				.putString("is_set_up", "IS_SET_UP").commit();
		TransparentFlashActivity splash = Robolectric.buildActivity(TransparentFlashActivity.class).setup().get();
		print(splash);
		// An idle looper alone starts nothing, because the main screen is started with a delay.
		assertNull(next(splash));
		// idleFor moves the paused looper's clock on by two seconds, which runs the delayed start.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Intent toMain = shadowOf(splash).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), toMain.getComponent().getClassName());
		// The splash must also finish, so that back does not return to it.
		assertTrue(splash.isFinishing());
		print(Robolectric.buildActivity(MainActivity.class, toMain).setup().get());
	}
}
