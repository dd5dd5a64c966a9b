/*
 * Blocks user 10002 through UserModel while logged in, then opens SettingUserBlackListActivity and
 * waits for its fragment to list that one user. It checks the row's sex badge drawable, taps the
 * row and picks the first option in the dialog. It then waits until the list is empty and checks
 * that the model's first page is empty too.
 */
package com.calvitro.people;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.widget.ListView;

import com.calvitro.R;
import com.calvitro.model.UserModel;
import com.calvitro.testing.AppTests;
import com.calvitro.ui.activity.SettingUserBlackListActivity;
import com.calvitro.ui.fragment.SettingUserBlackListFragment;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** A blocked user shows on my blacklist (a woman with the girl badge) and can be unblocked there. */
@RunWith(RobolectricTestRunner.class)
public class BlacklistTest extends AppTests {

	@Test
	public void blockedUserIsListedAndUnblocked() throws Exception {
		final Context context = RuntimeEnvironment.getApplication();
		logInAs("13800000001", "moon123");
		UserModel.addUserblack(context, "10002"); // as the chat room's "blacklist" menu does
		SettingUserBlackListActivity a = Robolectric.buildActivity(SettingUserBlackListActivity.class).setup().get();
		final SettingUserBlackListFragment list = (SettingUserBlackListFragment) a.getSupportFragmentManager()
				.findFragmentById(android.R.id.content);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() == 1;
			}
		});
		ListView lv = list.getListView();
		// populateItems makes the ListView create its child rows, so getChildAt(0) returns a real
		// row to inspect and click.
		shadowOf(lv).populateItems();
		View row = lv.getChildAt(0);
		assertEquals(R.drawable.icon_girl,
				shadowOf(row.findViewById(R.id.item_user_sex_age).getBackground()).getCreatedFromResId());

		lv.performItemClick(row, 0, 0);
		// Item 0 of the row's dialog unblocks; the wait covers the list update, and UserModel's
		// page 1 is checked afterwards as well.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() == 0;
			}
		});
		assertEquals(0, UserModel.getUserblack(context, 1).size());
	}
}
