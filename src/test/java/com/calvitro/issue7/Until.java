package com.calvitro.issue7;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.os.Looper;

import com.calvitro.model.ComModel;
import com.calvitro.utils.YCache;

import java.util.concurrent.Callable;

/** Test helpers: run the main looper until a condition holds; sign in as a seed user where she is. */
final class Until {
	static void holds(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 300 && !done.call(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue("timed out", done.call());
	}

	/** Signs in as Lin (uid 10001) standing at her seeded spot in Beijing, city chosen. */
	static void signInAsLin(Context context) throws Exception {
		ComModel.login(context, "13800000001", "moon123");
		Location here = new Location("test");
		here.setLatitude(39.934);
		here.setLongitude(116.454);
		YCache.setUserLocation(context, here);
		YCache.setLocalCity(context, 1, 1);
	}
}
