package com.calvitro.testing;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.os.Looper;

import com.calvitro.entity.YUser;
import com.calvitro.model.ComModel;
import com.calvitro.utils.YCache;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.server.StandInServer;

/**
 * What the app's tests share. A test class that extends it has the stand-in server running (and the app pointed at
 * it) around each test; the static helpers serve any test.
 */
public abstract class AppTests {

	protected StandInServer server;

	@Before
	public void startStandInServer() throws Exception {
		server = StandInServer.startForApp();
	}

	@After
	public void stopStandInServer() {
		server.stop();
		// Clearing calvitro.server after stopping keeps the next test from inheriting this test's
		// server setting.
		System.clearProperty("calvitro.server");
	}

	public static void idleMainLooper() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Runs the main looper until a condition holds (background tasks post their results to it); the condition is
	 * not asked again once it held.
	 */
	public static void waitUntil(Callable<Boolean> condition) throws Exception {
		// At most 1500 rounds with a 20 ms sleep each, so a condition has about 30 s to hold
		// before the test fails.
		for (int i = 0; i < 1500; i++) {
			if (condition.call())
				return;
			// Sleeping first lets background threads finish and post; idling then delivers those
			// posts before the condition is asked again.
			Thread.sleep(20);
			idleMainLooper();
		}
		throw new AssertionError("timed out; last toast: " + ShadowToast.getTextOfLatestToast());
	}

	/** Logs in as a seed user through the app's own call, as the login screen does. */
	public static YUser logInAs(String phone, String password) throws Exception {
		return ComModel.login(RuntimeEnvironment.getApplication(), phone, password);
	}

	/** Logs in as Lin (uid 10001) standing at her seeded spot in Beijing, city chosen. */
	public static void logInAsLinAtHerSeededSpot() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		logInAs("13800000001", "moon123");
		Location here = new Location("test");
		here.setLatitude(39.934);
		here.setLongitude(116.454);
		YCache.setUserLocation(context, here);
		YCache.setLocalCity(context, 1, 1);
	}
}
