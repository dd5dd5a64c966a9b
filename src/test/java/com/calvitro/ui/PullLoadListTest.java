package com.calvitro.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.calvitro.R;
import com.calvitro.app.ArrayAdapterCompat;
import com.calvitro.app.SPullLoadListFragmentCompat;
import com.calvitro.entity.Comment;
import com.calvitro.entity.YStatus;
import com.calvitro.entity.YUser;
import com.calvitro.model.StatusModel;
import com.calvitro.testing.AppTests;
import com.calvitro.widget.LoadMoreView;

import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * A paged list (SPullLoadListFragment) over the stand-in server: the loader shows page 1, the
 * load-more footer appends page 2, and an empty page ends the paging.
 */
@RunWith(RobolectricTestRunner.class)
public class PullLoadListTest extends AppTests {

	/** The comments of one status, page by page, as the app's model loads them. */
	public static class CommentPages extends SPullLoadListFragmentCompat {
		/**
		 * Static because the fragment is built with no arguments; the test must set it before
		 * adding the fragment, as onLoadData reads it for every page.
		 */
		static String pid;

		@Override
		protected int getLoaderId() {
			return 1;
		}

		@Override
		protected ArrayAdapterCompat onCreateListAdapter() {
			return new ArrayAdapterCompat(getActivity(), android.R.layout.simple_list_item_1);
		}

		@Override
		protected List onLoadData(Context context, Integer page) throws JSONException {
			// The page number goes straight to the model, so the fragment's pages are the server's
			// pages.
			return StatusModel.getPhotoRemark(context, pid, page);
		}
	}

	@Test
	public void footerAppendsTheNextPage() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		YUser me = logInAs("13800000001", "moon123");
		YStatus status = (YStatus) StatusModel.getUserStatus(context, me, 1).get(0);
		// 25 new comments exceed one page of 20, so page 2 has items, which is asserted just
		// below.
		for (int i = 0; i < 25; i++) {
			StatusModel.comment(context, status, null, "comment " + i);
		}
		CommentPages.pid = status.getWhat().getTypeId();
		// Fetched directly so its size and first item are known for the checks after the footer
		// tap.
		final List page2 = StatusModel.getPhotoRemark(context, CommentPages.pid, 2);
		assertTrue(page2.size() > 0);

		ActivityController<SherlockFragmentActivity> controller = Robolectric
				.buildActivity(SherlockFragmentActivity.class);
		// Set on the activity before setup() builds it, so its views are made under the app's
		// theme.
		controller.get().setTheme(R.style.AppTheme);
		final SherlockFragmentActivity activity = controller.setup().get();
		final CommentPages fragment = new CommentPages();
		activity.getSupportFragmentManager().beginTransaction()
				.add(android.R.id.content, fragment).commit();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return fragment.getAdapter() != null && fragment.getAdapter().getCount() == 20;
			}
		});

		// a tap on the footer loads page 2 and appends it
		final ListView list = fragment.getListView();
		LoadMoreView footer = (LoadMoreView) list.findViewById(R.id.load_more);
		assertEquals(LoadMoreView.STATE_MORE, footer.getState());
		// Rows sit after the headers, so the footer's position is the header count plus 20;
		// performItemClick passes that position as a tap on the row would.
		int footerPosition = list.getHeaderViewsCount() + 20;
		list.performItemClick(footer, footerPosition, 0);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return fragment.getAdapter().getCount() > 20;
			}
		});
		assertEquals(20 + page2.size(), fragment.getAdapter().getCount());
		assertEquals(((Comment) page2.get(0)).getContent(),
				((Comment) fragment.getAdapter().getItem(20)).getContent());

		// page 3 is empty: nothing is added and the footer says there is no more
		list.performItemClick(footer, list.getHeaderViewsCount() + fragment.getAdapter().getCount(), 0);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return ((LoadMoreView) list.findViewById(R.id.load_more)).getState() == LoadMoreView.STATE_NO_MORE;
			}
		});
		assertEquals(20 + page2.size(), fragment.getAdapter().getCount());
	}
}
