/*
 * Puts a UserCallFragment subclass in the content area and swaps only its loader. Instead of the
 * recent calls, the loader queries the calling table through the content resolver, filtered by the
 * logged-in user and by the keyword. The keyword travels from the intent to the fragment through
 * its arguments.
 */
package com.calvitro.ui.activity;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.Loader;

import com.calvitro.R;
import com.calvitro.app.ListAsyncTaskLoader;
import com.calvitro.dao.YProviderMetaData.CallingTableMetaData;
import com.calvitro.entity.EntityFactory;
import com.calvitro.entity.YUser;
import com.calvitro.ui.fragment.UserCallFragment;
import com.calvitro.utils.YCache;

import java.util.List;

/**
 * Searches the call records (from CallingActivity's call-record tab): the records of the logged-in
 * user whose name or number contains "keyword", shown and used like the recent calls (tap calls
 * back, long press deletes).
 */
public class FriendsCallSearchActivity extends ChatBehaviorActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String keyword = getIntent().getStringExtra("keyword");
		getSupportActionBar().setTitle(R.string.calling_search_title);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		FragmentManager manager = getSupportFragmentManager();
		// Only an empty container gets a new list, so after a recreation the restored one is kept.
		if (manager.findFragmentById(android.R.id.content) == null) {
			manager.beginTransaction()
					.replace(android.R.id.content, SearchCallListFragment.newInstance(keyword))
					.commitAllowingStateLoss();
		}
	}

	public static class SearchCallListFragment extends UserCallFragment {

		public static SearchCallListFragment newInstance(String keyword) {
			SearchCallListFragment fragment = new SearchCallListFragment();
			Bundle args = new Bundle();
			args.putString("keyword", keyword);
			fragment.setArguments(args);
			return fragment;
		}

		@Override
		public Loader<List> onCreateLoader(int id, Bundle bundle) {
			final String keyword = getArguments().getString("keyword");
			return new ListAsyncTaskLoader(getActivity()) {
				@Override
				protected List loadInBackground(Context context) {
					YUser loginUser = YCache.getCacheUser(context);
					// The keyword is wrapped for LIKE: "138" becomes "%138%" and matches any name
					// or uid containing it, while a null keyword gives "%%", which matches every
					// record.
					String like = "%" + (keyword == null ? "" : keyword) + "%";
					// The "distance" column is compared with the logged-in user's getZensalorId,
					// so only that user's records come back.
					Cursor cursor = context.getContentResolver().query(CallingTableMetaData.CONTENT_URI, null,
							"distance=? AND (name LIKE ? OR uid LIKE ?)",
							new String[] { loginUser.getZensalorId(), like, like }, null);
					// The list is built before the cursor is closed; a null cursor is passed on to
					// EntityFactory as it is.
					List calls = EntityFactory.getCalls(cursor);
					if (cursor != null)
						cursor.close();
					return calls;
				}
			};
		}
	}
}
