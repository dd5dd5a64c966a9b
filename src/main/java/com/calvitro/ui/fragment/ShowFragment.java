/*
 * Shows a list of status entries in a child container and rebuilds that list whenever the sort
 * order or the sex filter changes. The outer fragment keeps the current sort value in an instance
 * field and the sex filter in a static field. Every change replaces the child in R.id.ll_show with
 * a fresh ShowDataFragment built from both values. The nested ShowDataFragment reads them back
 * from its arguments in onCreate, loads page 1 in onInitData and appends later pages in
 * onLoadMore. On tap it opens a pager over the list it has gathered.
 */
package com.calvitro.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RadioGroup;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.calvitro.R;
import com.calvitro.model.StatusModel;
import com.calvitro.network.YConn;
import com.calvitro.ui.activity.IssueActivity;
import com.calvitro.ui.activity.StatusPagerActivity;
import com.calvitro.utils.YCache;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class ShowFragment extends SherlockFragment {

	/**
	 * Static, so the chosen filter (0 all, 1 male, 2 female, per the menu handlers below) outlives
	 * this fragment and is reused by every later ShowFragment in the same process.
	 */
	private static int sex = 0;
	/**
	 * Sort value passed to the data fragment; it starts at 1, the same value the default branch of
	 * onCheckedChanged restores.
	 */
	private int type = 1;

	public static ShowFragment newInstance() {
		return new ShowFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Needed so the take-photo and sex-filter items from onCreateOptionsMenu are shown and
		// reach onOptionsItemSelected.
		setHasOptionsMenu(true);

        final View view = inflater.inflate(R.layout.fragment_show, container, false);

		// Committing with state loss allowed keeps the replacement from throwing if the state was
		// already saved; the child is rebuilt from type and sex each time this view is created.
		getChildFragmentManager().beginTransaction()
				.replace(R.id.ll_show, ShowDataFragment.newInstance(type, sex))
				.commitAllowingStateLoss();

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();

	}

	// 排序type
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// The recommended button maps to 4 and the new one to 2; any other id falls back to 1, the
		// same as the initial type.
		switch (checkedId) {
		case R.id.show_tj_btn:// 推荐
			type = 4;
			break;
		case R.id.show_yygl_btn:// 最新
			type = 2;
			break;

		default://最热
			type = 1;
			break;
		}
		// Replacing the child rather than refreshing it gives the new fragment fresh arguments, so
		// it loads again from page 1 with the new sort.
		getChildFragmentManager()
				.beginTransaction()
				.replace(R.id.ll_show, ShowDataFragment.newInstance(type, sex))
				.commitAllowingStateLoss();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.show_fragment_actionsheet, menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean flag = true;

		switch (item.getItemId()) {
		case R.id.menu_take_photo:
			// An empty uid in the cached user counts as not logged in, so the login dialog is
			// shown instead of the issue screen.
			if (TextUtils.isEmpty(YCache.getCacheUserSafe(getActivity()).getUid()) ) {
				YConn.showLoginDialog(getActivity());
			}else{
				Intent intent = new Intent(getActivity(), IssueActivity.class);
				intent.putExtra("ww", 0);
				startActivity(intent);
			}
			break;
		// Each filter item sets the static sex value and swaps in a new data fragment with the
		// current type, so the chosen sort is kept.
		case R.id.menu_sex_all:
			sex=0;
			getChildFragmentManager().beginTransaction()
			.replace(R.id.ll_show, ShowDataFragment.newInstance(type, sex))
			.commitAllowingStateLoss();
			break;
		case R.id.menu_sex_male:
			sex=1;
			getChildFragmentManager().beginTransaction()
			.replace(R.id.ll_show, ShowDataFragment.newInstance(type, sex))
			.commitAllowingStateLoss();
			break;
		case R.id.menu_sex_femal:
			sex=2;
			getChildFragmentManager().beginTransaction()
			.replace(R.id.ll_show, ShowDataFragment.newInstance(type, sex))
			.commitAllowingStateLoss();
			break;
		default:
			// Returning false leaves items not listed here to other handlers.
			flag = false;
		}

		return flag;
	}

	/**
	 * Backs the list with the statuses field: onInitData replaces it with page 1 and onLoadMore
	 * appends each later page, so onItemClick can hand the whole list to the pager.
	 */
	public static class ShowDataFragment extends ShowListFragment {
		
		private int type;
		private int sex;
		private List statuses;
		private static final int REQUEST_STATUS_PAGE = 1;
		
		public static ShowDataFragment newInstance(int showtype,int showsex) {
			ShowDataFragment f = new ShowDataFragment();
			Bundle args = new Bundle();
			args.putInt("type", showtype);
			args.putInt("sex", showsex);
			f.setArguments(args);
			return f;
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

			// The arguments are only set by newInstance, so instances must be created through it
			// or getArguments() has nothing to read here.
			type = getArguments().getInt("type");
			sex = getArguments().getInt("sex");
		}
		
		@Override
		protected List onInitData(Context context) throws JSONException {
			statuses = StatusModel.getShows(context, type, sex,1, 1);
			return statuses;
		}
		
		@Override
		protected List onLoadMore(Context context, Integer page)
				throws JSONException {
			// Only non-empty pages are appended to statuses; the method returns just the new page,
			// not the gathered list.
			List objects = StatusModel.getShows(context, type, sex,1, page);
			if (objects != null && !objects.isEmpty()) {
				statuses.addAll(objects);
			}
			return objects;
		}

		@Override
		public void onItemClick(AdapterView parent, View view, int position, long id) {
			super.onItemClick(parent, view, position, id);

			// Header rows shift list positions: with one header, a tap at position 3 becomes index
			// 2 in statuses. Positions at or past the adapter count, such as a footer row, open
			// nothing.
			position -= getListView().getHeaderViewsCount();
			if(position<getAdapter().getCount()){
			Intent intent = new Intent(getActivity(), StatusPagerActivity.class);
			intent.putExtra("index", position);
			intent.putExtra("extra_statuses", (ArrayList)statuses);
			startActivity(intent);
			}
		}

	}

} // end Fragment
