/*
 * Static helpers shared by the account tests for preparing app state and driving activities. start
 * builds an activity through setup, then idles the main looper so work it posted has run. next
 * checks which activity was launched and starts it with that same intent. click idles after
 * clicking for the same reason as start.
 */
package com.calvitro.account;

import static com.calvitro.testing.AppTests.idleMainLooper;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Test helper for the account tests: the app's preferences, launching what an activity started, waiting on its tasks. */
final class Flow {

	private Flow() {
	}

	static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/** A later run with a city chosen: the splash goes to the main screen and no city screen opens. */
	static void laterRunWithCity() {
		// the cached user lives in a static field, which outlasts a test's sandbox
		com.calvitro.utils.YCache.cleanUserInfo(app());
		// Marks setup as done and stores a province and city. commit writes synchronously, so the
		// values are in place before a test launches anything.
		app().getSharedPreferences("zensalor_prefence", 0).edit().putString("is_set_up", "IS_SET_UP")
				.putInt("zensalor_province_id", 1).putInt("zensalor_city_id", 1).commit();
	}

	static <T extends Activity> T start(Class<T> cls, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(cls, intent);
		// setup runs the activity through create, start and resume.
		T a = c.setup().get();
		idleMainLooper();
		return a;
	}

	/** Starts the activity that {@code from} started last, asserting it is {@code cls}. */
	static <T extends Activity> T next(Activity from, Class<T> cls) {
		// getNextStartedActivity removes the recorded intent, so each started activity can be
		// taken only once.
		Intent it = shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing started from " + from.getClass().getSimpleName(), it);
		// Compares class names so a wrong screen fails with both names in the message.
		if (!cls.getName().equals(it.getComponent().getClassName())) {
			throw new AssertionError("started " + it.getComponent().getClassName() + ", not " + cls.getName());
		}
		return start(cls, it);
	}

	/**
	 * Sets the text directly, with no key events; a missing or non-text view fails with an
	 * exception.
	 */
	static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	static void click(Activity a, int id) {
		View v = a.findViewById(id);
		assertNotNull("no view " + id, v);
		v.performClick();
		// Idling after the click runs whatever the click posted to the main thread.
		idleMainLooper();
	}
}
