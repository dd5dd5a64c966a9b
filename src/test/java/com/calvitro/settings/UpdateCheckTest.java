/*
 * Runs the version-check service the way a start command would and reads the posted notifications
 * from Robolectric's NotificationManager shadow. checkAtStart waits until the service stops
 * itself, which marks the check as done, then returns every notification shown so far. The test
 * calls it twice, in order. The first call, with the server offering the installed version, must
 * post nothing. The second, after the server's version is raised, must post exactly one
 * notification that names the new version.
 */
package com.calvitro.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.calvitro.service.YVersionService;
import com.calvitro.testing.AppTests;

import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Checking for updates: the stand-in offers the installed version (1.0) or a newer one. */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest extends AppTests {

	private static List<Notification> checkAtStart() throws Exception {
		// startCommand(0, 1) delivers flags 0 and start id 1 to the service.
		final YVersionService service = Robolectric.buildService(YVersionService.class).create().startCommand(0, 1).get();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// The service stopping itself is the only signal that the check has finished.
				return shadowOf(service).isStoppedBySelf();
			}
		});
		Context context = RuntimeEnvironment.getApplication();
		return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	@Test
	public void theServiceMainActivityStartsNotifiesOnlyANewerVersion() throws Exception {
		// The server starts out offering the installed version, so nothing may be posted.
		assertEquals(0, checkAtStart().size());
		server.setVersion("1.10");
		List<Notification> shown = checkAtStart();
		// getAllNotifications also returns those from the earlier check, so a size of 1 means the
		// second check posted exactly one.
		assertEquals(1, shown.size());
		assertTrue(shadowOf(shown.get(0)).getContentText().toString().contains("1.10"));
	}
}
