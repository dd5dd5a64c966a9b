/*
 * The "index" extra (default 3) chooses the title, the hint and what search() does. The button
 * click and the keyboard's search action both call search(). search() refuses a keyword that is
 * empty after trimming by setting an error on the field. Club results are a ClubSearchListFragment
 * swapped into R.id.search_result on this screen, while group and people searches leave for
 * FriendsSearchActivity.
 */
package com.calvitro.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.calvitro.R;
import com.calvitro.model.ClubModel;
import com.calvitro.ui.fragment.ClubListFragment;
import com.calvitro.utils.YCache;

import java.util.List;

import org.json.JSONException;

/**
 * One search box for the three kinds the callers search, chosen by "index": 1 clubs by name
 * (listed here, a tap opens the club), 2 groups by number and 3 people by name (both handed to
 * FriendsSearchActivity with the keyword; for people also "extra_type", "flag" and "user" as the
 * caller gave them, the user defaulting to the signed-in one).
 */
public class SearchActivity extends ChatBehaviorActivity implements View.OnClickListener,
		TextView.OnEditorActionListener {

	private int index;
	private EditText searchEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		// Any index other than 1 or 2, including a missing one, takes the people title, hint and
		// branch.
		index = getIntent().getIntExtra("index", 3);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(index == 1 ? R.string.search_title_club
				: index == 2 ? R.string.search_title_group : R.string.search_title_user);
		searchEdit = (EditText) findViewById(R.id.search_edit);
		searchEdit.setHint(index == 1 ? R.string.search_hint_club
				: index == 2 ? R.string.search_hint_group : R.string.search_hint_user);
		searchEdit.setOnEditorActionListener(this);
		findViewById(R.id.search_button).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		search();
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Returning true consumes the search action. Other editor actions return false and are
		// left to the default handling.
		if (actionId == EditorInfo.IME_ACTION_SEARCH) {
			search();
			return true;
		}
		return false;
	}

	private void search() {
		// Trimming makes a keyword of only spaces count as empty.
		String keyword = searchEdit.getText().toString().trim();
		if (TextUtils.isEmpty(keyword)) {
			searchEdit.setError(getString(R.string.search_empty));
			return;
		}
		switch (index) {
		case 1:
			// replace, rather than add, means each new club search swaps out the previous result
			// list instead of stacking a second one.
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.search_result, ClubSearchListFragment.newInstance(keyword))
					.commitAllowingStateLoss();
			break;
		case 2:
			Intent group = new Intent(this, FriendsSearchActivity.class);
			group.putExtra("keyword", keyword);
			// Group search always sends type 4, whatever "extra_type" the caller passed in.
			group.putExtra("extra_type", 4);
			startActivity(group);
			break;
		default:
			Intent user = new Intent(this, FriendsSearchActivity.class);
			user.putExtra("keyword", keyword);
			// The caller's values are passed on, defaulting to type 1 and flag true when they are
			// absent.
			user.putExtra("extra_type", getIntent().getIntExtra("extra_type", 1));
			user.putExtra("flag", getIntent().getBooleanExtra("flag", true));
			Parcelable who = getIntent().getParcelableExtra("user");
			// The cast selects the Parcelable overload of putExtra for the cached user used as the
			// fallback.
			user.putExtra("user", who != null ? who : (Parcelable) YCache.getCacheUserSafe(this));
			startActivity(user);
			break;
		}
	}

	public static class ClubSearchListFragment extends ClubListFragment {

		/**
		 * Read back from the fragment arguments in onCreate, so the keyword survives the fragment
		 * being re-created.
		 */
		private String keyword;

		/**
		 * The keyword goes into the arguments rather than a constructor, because the framework
		 * re-creates fragments through the no-argument constructor and restores only the
		 * arguments.
		 */
		public static ClubSearchListFragment newInstance(String keyword) {
			ClubSearchListFragment fragment = new ClubSearchListFragment();
			Bundle args = new Bundle();
			args.putString("keyword", keyword);
			fragment.setArguments(args);
			return fragment;
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			keyword = getArguments().getString("keyword");
		}

		@Override
		protected List onLoadData(Context context, Integer page) throws JSONException {
			// Clubs anywhere: no province or city narrows the search.
			return ClubModel.searchClub(context, keyword, page, 0, 0);
		}
	}
}
