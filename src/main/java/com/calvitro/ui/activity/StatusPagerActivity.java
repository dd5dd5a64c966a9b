/*
 * Shows the statuses passed in the intent as a swipeable pager, with one StatusDetailListFragment
 * per page and a single shared comment fragment below the pager. onCreate wires the adapter, the
 * page listener and the comment fragment's send button, then jumps to the requested start page.
 * Changing page clears any reply target in the comment fragment. Sending posts the comment text
 * against the current page's status in a background task, then clears the text and reloads that
 * page. Face-picker callbacks are forwarded to the comment fragment.
 */
package com.calvitro.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.actionbarsherlock.view.MenuItem;
import com.calvitro.R;
import com.calvitro.app.FragmentPagerAdapterCompat;
import com.calvitro.app.SAsyncTask;
import com.calvitro.entity.YStatus;
import com.calvitro.model.StatusModel;
import com.calvitro.ui.fragment.FaceListFragment;
import com.calvitro.ui.fragment.StatusCommentFragment;
import com.calvitro.ui.fragment.StatusDetailListFragment;
import com.calvitro.utils.ScreenManager;
import com.calvitro.widget.rich.FaceEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the page listener, the send-button click listener and the face callback, so events from
 * the pager, the comment box and the face list all pass through here.
 */
public class StatusPagerActivity extends ChatBehaviorActivity implements ViewPager.OnPageChangeListener, View.OnClickListener, FaceListFragment.FaceCallback {
	
	private FrameLayout layout;
	/**
	 * Read from the "extra_statuses" extra, and this same list reference is handed to the adapter,
	 * so it decides the page count.
	 */
	private ArrayList statues;
	private StatusAdapter adapter;
	private ViewPager viewPager;
	/**
	 * Taken from the layout in onCreate and then dereferenced without a null check by the page,
	 * send and face handlers.
	 */
	StatusCommentFragment commentFragment;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_status_pager);
		// If the extra is absent this is null, and the adapter's getCount then reports zero pages.
		statues = (ArrayList) getIntent().getSerializableExtra("extra_statuses");
		// Defaults to 0; only values above 0 trigger a jump, because page 0 is already shown after
		// setAdapter.
		int index = getIntent().getIntExtra("index", 0);
		viewPager = (ViewPager) findViewById(R.id.status_viewPage);
		adapter = new StatusAdapter(getSupportFragmentManager());
		viewPager.setOnPageChangeListener(this);
		// setData runs before setAdapter so the pager reads the real count on its first query.
		adapter.setData(statues);
		viewPager.setAdapter(adapter);
		layout = (FrameLayout) findViewById(R.id.layout_commont);
		// When a "club" parcelable extra is present the comment area is hidden, so no comment can
		// be sent from this screen.
		boolean hasClub = getIntent().getParcelableExtra("club")!=null;
		if(hasClub){
			layout.setVisibility(View.GONE);
		}
		commentFragment = (StatusCommentFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_status_comment);
		// Routes the comment fragment's send button back to this activity's onClick.
		commentFragment.setOnSendClick(this);
		if (index > 0) {
			// Runs after commentFragment is assigned, because moving to another page calls
			// onPageSelected, which uses it.
			viewPager.setCurrentItem(index);
		}
		ScreenManager.getScreenManager().pushActivity(this);
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageSelected(int arg0) {
		// Drops the reply target so that a reply chosen on one status is not attached to a comment
		// on another.
		commentFragment.setReplyComment(null);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.status_send_do:
			onCommentSendClick(v);
			break;

		default:
			break;
		}
	}

	private void onCommentSendClick(View view) {
		// Empty text shows a toast and sends nothing.
		if (!TextUtils.isEmpty(commentFragment.getText())) {
			// Looks up the page fragment for the current position; if none is found, the click
			// does nothing.
			final StatusDetailListFragment fragment = (StatusDetailListFragment) adapter.getFragment(viewPager.getCurrentItem());
			if (fragment != null) {
				new SAsyncTask<Void, Void, Void>(this, view, R.string.doing) {

					@Override
					protected Void doInBackground(FragmentActivity activity, Void... args) {
						// Reads the reply target and the text on the background thread, not at
						// click time, and passes them with the page's status to
						// StatusModel.comment.
						StatusModel.comment(activity, fragment.getStatus(), commentFragment.getReplyComment(), commentFragment.getText());
						return null;
					}
					
					@Override
					protected void onPostExecute(FragmentActivity activity, Void result) {
						super.onPostExecute(activity, result);
						// Text is cleared and the page reloaded only after the request finishes,
						// so the new comment appears in that page's list.
						commentFragment.clearText();
						fragment.reloadData();
					}
					
				}.execute((Void[]) null);
				// Hides the keyboard right after the task starts, without waiting for the result.
				commentFragment.hideSoftInput();
			}
		} else {
			Toast.makeText(this, R.string.send_msg_toast, Toast.LENGTH_SHORT).show();
		}
		
	}
	
	@Override
	public void onDelete(View view) {
		commentFragment.onDelete(view);
	}

	@Override
	public void onFaceItemClick(FaceEntry item) {
		commentFragment.onFaceItemClick(item);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			return true;

		default:
			break;
		}
		return false;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Supplies one StatusDetailListFragment per list element, in list order; the count is 0 while
	 * no list is set.
	 */
	class StatusAdapter extends FragmentPagerAdapterCompat {

		private List statuses;
		
		public StatusAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return statuses == null ? 0 : statuses.size();
		}

		@Override
		public Fragment getItem(int position) {
			// Each element is cast to YStatus, so the list must hold only YStatus objects.
			return StatusDetailListFragment.newInstance((YStatus)statuses.get(position));
		}

		public void setData(List statuses) {
			this.statuses = statuses;
		}
		
	}
	
}
