package com.calvitro.issue10;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import com.calvitro.R;
import com.calvitro.model.ComModel;
import com.calvitro.ui.activity.PhoneContactsActivity;
import com.calvitro.ui.activity.SyncContactsActivity;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.StandInServer;

/** Turning contact matching on from the settings entry, then opening my phone contacts. */
@RunWith(RobolectricTestRunner.class)
public class SyncContactsTest {

	private StandInServer server;

	@Before
	public void setUp() throws Exception {
		server = StandInServer.startForApp();
	}

	@After
	public void tearDown() {
		server.stop();
		System.clearProperty("calvitro.server");
	}

	@Test
	public void turnOnThenOpenContacts() throws Exception {
		final Context context = RuntimeEnvironment.getApplication();
		ComModel.login(context, "13800000001", "moon123");
		final SyncContactsActivity a = Robolectric.buildActivity(SyncContactsActivity.class,
				new Intent(context, SyncContactsActivity.class).putExtra("extra_type", 2)).setup().get();
		Wait.until(new Callable<Boolean>() {
			public Boolean call() {
				return a.findViewById(R.id.btn_open) != null;
			}
		});
		a.findViewById(R.id.btn_open).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
		Wait.until(new Callable<Boolean>() {
			public Boolean call() {
				return a.findViewById(R.id.btn_sync_contacts) != null;
			}
		});
		assertEquals(1, ComModel.getSyncContactsState(context));
		a.findViewById(R.id.btn_sync_contacts).performClick();
		assertEquals(PhoneContactsActivity.class.getName(),
				shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}
}
