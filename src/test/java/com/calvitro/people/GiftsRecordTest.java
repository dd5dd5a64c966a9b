/*
 * Checks the gift record from both ends of one gift. Account 10001 is set up, logged in, and sends
 * the first gift in the catalogue to user 10002. The record screen is then opened for 10002, and
 * again for 10001 on its sent tab. firstRow waits for the list fragment to hold exactly one
 * record, lays its rows out, and joins the first row's gift name and counterpart label with a
 * space, so each case is checked with one string comparison.
 */
package com.calvitro.people;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.TextView;

import com.calvitro.R;
import com.calvitro.app.SPullLoadListFragment;
import com.calvitro.entity.Gift;
import com.calvitro.model.ComModel;
import com.calvitro.model.UserModel;
import com.calvitro.testing.AppTests;
import com.calvitro.ui.activity.GiftsActivity;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A user's gifts: received ones name the sender, sent ones the receiver. */
@RunWith(RobolectricTestRunner.class)
public class GiftsRecordTest extends AppTests {

	private static String firstRow(final GiftsActivity a) throws Exception {
		final Fragment f = a.getSupportFragmentManager().findFragmentById(R.id.gifts_content);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// The adapter is null until the fragment's first load, so it is tested before
				// getCount; a count other than 1 keeps the wait going.
				return ((SPullLoadListFragment) f).getAdapter() != null
						&& ((SPullLoadListFragment) f).getAdapter().getCount() == 1;
			}
		});
		ListView lv = ((SPullLoadListFragment) f).getListView();
		// Without populateItems the ListView has no child views in this environment, and
		// getChildAt(0) would be null.
		shadowOf(lv).populateItems();
		return ((TextView) lv.getChildAt(0).findViewById(R.id.gift_record_name)).getText() + " "
				+ ((TextView) lv.getChildAt(0).findViewById(R.id.gift_record_user)).getText();
	}

	@Test
	public void receivedNamesSenderAndSentNamesReceiver() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// Account 10001 is prepared on the server before it is used to pay for the gift below.
		server.setAccount("10001", 100, 0);
		logInAs("13800000001", "moon123");
		Gift rose = ComModel.getGift(context).get(0);
		ComModel.sendGift(context, rose, "10002");

		GiftsActivity mei = Robolectric.buildActivity(GiftsActivity.class, new Intent(context, GiftsActivity.class)
				.putExtra("user", (Parcelable) UserModel.getUser(context, "10002"))).setup().get();
		assertEquals("Rose " + context.getString(R.string.gifts_record_from, "Lin"), firstRow(mei));

		GiftsActivity lin = Robolectric.buildActivity(GiftsActivity.class, new Intent(context, GiftsActivity.class)
				.putExtra("user", (Parcelable) UserModel.getUser(context, "10001"))).setup().get();
		// The sent tab is not the one shown first, so the looper is idled after the click to let
		// the switch take effect before firstRow waits on the fragment.
		lin.findViewById(R.id.gifts_sent).performClick();
		idleMainLooper();
		assertEquals("Rose " + context.getString(R.string.gifts_record_to, "Mei"), firstRow(lin));
	}
}
