/*
 * Shows a paged list of group status entries whose pages come from GroupModel.groupStatus.
 * onCreate adds the list fragment to the content container only when none is there yet, so after
 * recreation the restored fragment is kept and no duplicate is added.
 */
package com.calvitro.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.calvitro.model.GroupModel;
import com.calvitro.ui.fragment.GroupStatusListFragment;

import java.util.List;

import org.json.JSONException;

public class GroupStatusActivity extends ChatBehaviorActivity {

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final FragmentManager fm = getSupportFragmentManager();
		Fragment fragment = fm.findFragmentById(android.R.id.content);
		if (fragment == null) {
			fragment = GroupStatusFragment.newInstance();
			fm.beginTransaction().add(android.R.id.content, fragment)
					.commitAllowingStateLoss();
		}
	}

	public static class GroupStatusFragment extends GroupStatusListFragment {
		public static GroupStatusFragment newInstance() {
			return new GroupStatusFragment();
		}

		/**
		 * Forwards the requested page number unchanged to GroupModel.groupStatus.
		 */
		@Override
		protected List onLoadData(final Context context, final Integer page)
				throws JSONException {
			return GroupModel.groupStatus(context, page);
		}
	}

}
