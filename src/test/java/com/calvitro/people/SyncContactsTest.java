/*
 * Turns contact matching on from the sync settings screen opened with extra_type 2, confirms in
 * the dialog, checks that the stored state is 1, and then checks that the sync button opens the
 * phone contacts screen.
 */
package com.calvitro.people;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import com.calvitro.R;
import com.calvitro.model.ComModel;
import com.calvitro.testing.AppTests;
import com.calvitro.ui.activity.PhoneContactsActivity;
import com.calvitro.ui.activity.SyncContactsActivity;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Turning contact matching on from the settings entry, then opening my phone contacts. */
@RunWith(RobolectricTestRunner.class)
public class SyncContactsTest extends AppTests {

	@Test
	public void turnOnThenOpenContacts() throws Exception {
		final Context context = RuntimeEnvironment.getApplication();
		logInAs("13800000001", "moon123");
		final SyncContactsActivity a = Robolectric.buildActivity(SyncContactsActivity.class,
				new Intent(context, SyncContactsActivity.class).putExtra("extra_type", 2)).setup().get();
		// The open button is not there when the screen starts, so the test waits until the view
		// exists before clicking it.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return a.findViewById(R.id.btn_open) != null;
			}
		});
		a.findViewById(R.id.btn_open).performClick();
		idleMainLooper();
		// Turning matching on asks for confirmation; the latest dialog's yes button answers it.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return a.findViewById(R.id.btn_sync_contacts) != null;
			}
		});
		// 1 is the stored state once matching is on.
		assertEquals(1, ComModel.getSyncContactsState(context));
		a.findViewById(R.id.btn_sync_contacts).performClick();
		assertEquals(PhoneContactsActivity.class.getName(),
				shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}
}
