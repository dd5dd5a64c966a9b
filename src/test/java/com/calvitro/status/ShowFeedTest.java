/*
 * Fills the server with statuses, hosts the Show fragment in a bare SherlockFragmentActivity and
 * exercises its list. The fragment loads its rows into a child ShowDataFragment. data returns that
 * child, or null while the parent is not yet added, so the poll can start before the commit lands.
 * The test pages from 20 rows to 25. It opens one status in the pager, which receives the whole
 * list and the index. Last, it opens the post screen from the menu.
 */
package com.calvitro.status;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.internal.view.menu.MenuItemWrapper;
import com.calvitro.R;
import com.calvitro.entity.YUser;
import com.calvitro.model.StatusModel;
import com.calvitro.testing.AppTests;
import com.calvitro.ui.activity.IssueActivity;
import com.calvitro.ui.activity.StatusPagerActivity;
import com.calvitro.ui.fragment.ShowFragment;
import com.calvitro.ui.fragment.ShowFragment.ShowDataFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

/** The Show feed: pages through the statuses, opens one in the pager, opens the post screen. */
@RunWith(RobolectricTestRunner.class)
public class ShowFeedTest extends AppTests {

	static File photo(Context context, String name) throws Exception {
		// Writes the same fixed seven bytes on every call; reusing a name overwrites the earlier
		// file.
		File f = new File(context.getCacheDir(), name);
		FileOutputStream out = new FileOutputStream(f);
		out.write(new byte[] { (byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9 });
		out.close();
		return f;
	}

	@Test
	public void pageOpenAndPost() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		YUser me = logInAs("13800000001", "moon123");
		// 3 seeded statuses + 22 posted = 25: a page of 20 and a second page of 5
		SherlockFragmentActivity host = Robolectric.buildActivity(SherlockFragmentActivity.class).setup().get();
		// Posting through StatusModel skips the post screen; the bare host activity serves as the
		// context for each call.
		for (int i = 0; i < 22; i++) {
			StatusModel.issue(host, "post " + i, photo(context, "p.jpg"), null, 0, true, 0);
		}

		final ShowFragment show = ShowFragment.newInstance();
		// android.R.id.content is the activity's own content frame, so the host needs no layout.
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, show).commit();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				ShowDataFragment data = data(show);
				// The adapter can be null until the first load finishes, hence the null checks
				// before the count.
				return data != null && data.getAdapter() != null && data.getAdapter().getCount() == 20;
			}
		});
		final ShowDataFragment data = data(show);
		ListView list = data.getListView();
		// row 0 is the newest, Lin's own (gender 1): the male badge
		View row = data.getAdapter().getView(0, null, list);
		// The shadow records which drawable resource the badge background was created from.
		assertEquals(R.drawable.male_box,
				shadowOf(row.findViewById(R.id.user_age).getBackground()).getCreatedFromResId());

		// The load-more footer follows the 20 rows, at header count plus 20; clicking it fetches
		// page two, which adds the remaining 5.
		list.performItemClick(list.findViewById(R.id.load_more), list.getHeaderViewsCount() + 20, 0);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return data.getAdapter().getCount() == 25;
			}
		});

		// Position header count plus 2 is row index 2; the row view passed in is the one rendered
		// for index 0, and the index in the intent follows the position.
		list.performItemClick(row, list.getHeaderViewsCount() + 2, 0);
		Intent open = shadowOf(host).getNextStartedActivity();
		assertEquals(StatusPagerActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(2, open.getIntExtra("index", -1));
		// All 25 loaded statuses travel in the intent so that the pager can page through them.
		assertEquals(25, ((List) open.getSerializableExtra("extra_statuses")).size());

		// MenuItemWrapper adapts Robolectric's RoboMenuItem to the ActionBarSherlock menu item the
		// fragment's handler takes.
		show.onOptionsItemSelected(new MenuItemWrapper(new RoboMenuItem(R.id.menu_take_photo)));
		Intent post = shadowOf(host).getNextStartedActivity();
		assertEquals(IssueActivity.class.getName(), post.getComponent().getClassName());
		assertEquals(0, post.getIntExtra("ww", -1));
	}

	static ShowDataFragment data(ShowFragment show) {
		// findFragmentById on the child manager works only once the parent is added, so an
		// unattached parent yields null.
		return show.isAdded() ? (ShowDataFragment) show.getChildFragmentManager().findFragmentById(R.id.ll_show) : null;
	}
}
