package com.calvitro.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;

import com.calvitro.R;
import com.calvitro.entity.Club;
import com.calvitro.model.ClubModel;
import com.calvitro.testing.AppTests;
import com.calvitro.ui.activity.AddFootActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The shared confirm dialog (SDialogFragment): its positive button reaches the host's callback.
 * Here the host is the footprint screen, which saves a footprint and then confirms.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfirmDialogTest extends AppTests {

	@Test
	public void positiveButtonReachesTheHost() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		logInAs("13800000001", "moon123");
		// The list comes back untyped, hence the cast; its first club goes to the screen as the
		// "club" extra.
		Club club = (Club) ClubModel.getClubs(context, 0, 0, 1).get(0);

		Intent intent = new Intent(context, AddFootActivity.class).putExtra("club", club);
		AddFootActivity activity = Robolectric.buildActivity(AddFootActivity.class, intent)
				.setup().get();
		assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_item_done));
		Fragment dialog = null;
		// Polls up to 200 times 25 ms, about 5 s, idling the main looper each round so the
		// dialog's fragment transaction can run. A fragment counts as the dialog only once its
		// view holds btn_yes, so other attached fragments are passed over.
		for (int i = 0; i < 200 && dialog == null; i++) {
			Thread.sleep(25);
			idleMainLooper();
			for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
				if (f instanceof DialogFragment && f.getView() != null
						&& f.getView().findViewById(R.id.btn_yes) != null) {
					dialog = f;
				}
			}
		}
		assertNotNull("the confirm dialog was not shown", dialog);

		dialog.getView().findViewById(R.id.btn_yes).performClick();
		// Runs anything the click posted before the result is checked.
		idleMainLooper();
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertTrue(activity.isFinishing());
	}
}
