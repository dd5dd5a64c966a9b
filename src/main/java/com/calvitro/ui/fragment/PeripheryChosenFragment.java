package com.calvitro.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.fortysevendeg.android.swipelistview.BaseSwipeListViewListener;
import com.fortysevendeg.android.swipelistview.SwipeListView;
import com.calvitro.R;
import com.calvitro.app.ArrayAdapterCompat;
import com.calvitro.app.SwipePullLoadListFragment;
import com.calvitro.entity.YUser;
import com.calvitro.model.ComModel;
import com.calvitro.ui.activity.GiftsShopActivity;
import com.calvitro.ui.activity.user.UserActivity;

import java.util.List;

import org.json.JSONException;

/**
 * Pull-to-load swipe list of chosen users; rows are swiped left to reveal a delete button.
 */
public class PeripheryChosenFragment extends SwipePullLoadListFragment {
	public static final String TAG = PeripheryChosenFragment.class
			.getSimpleName();
	private PeripheryChosenAdapter adapter;
	YUser user;

	public static PeripheryChosenFragment newInstance() {
		return new PeripheryChosenFragment();
	}

	@Override
	protected int getLoaderId() {
		// This loader id has to stay distinct from other loaders in the same LoaderManager.
		return 10;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		// Converts 87dp to pixels, rounded to the nearest pixel. At density 1.5 that is 130.5 +
		// 0.5, giving 131.
		int offsetRight = (int) (TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 87, metrics) + 0.5f);
		SwipeListView listView = getListView();
		listView.setSwipeMode(SwipeListView.SWIPE_MODE_LEFT);
		// A left swipe moves the front view by width - offsetLeft, which is offsetRight. So
		// exactly an 87dp strip of the back view shows.
		listView.setOffsetLeft(metrics.widthPixels - offsetRight);
		listView.setSwipeOpenOnLongPress(false);
		listView.setSwipeCloseAllItemsWhenMoveList(true);
		listView.setSwipeListViewListener(new BaseSwipeListViewListener() {
			@Override
			public void onClickFrontView(int position) {
				super.onClickFrontView(position);
				// Remembered for onClickListener, which sends this user to the gift and profile
				// screens.
				user = (YUser) getListView().getAdapter().getItem(position);
				new SDialogFragment.Builder(getActivity())
						.setMessage(getString(R.string.jump_tracks_periphery))
						.setPositiveButton(
								getString(R.string.jump_user_confirm))
						.setNegativeButton(getString(R.string.cancel))
						.show(getFragmentManager(), TAG);
			}
		});
	}

	/**
	 * user is set only by onClickFrontView, so it is null until a row's front view has been
	 * tapped.
	 */
	public void onClickListener(Fragment fragment, View v) {
		switch (v.getId()) {
		case R.id.gift:
			Intent intent = new Intent(getActivity(), GiftsShopActivity.class);
			intent.putExtra("user", (Parcelable) user);
			startActivity(intent);
			break;
		case R.id.btn_yes:
			intent = new Intent(getActivity(), UserActivity.class);
			intent.putExtra("user", (Parcelable) user);
			startActivity(intent);
			break;
		}
	}

	@Override
	protected ArrayAdapterCompat onCreateListAdapter() {
		adapter = new PeripheryChosenAdapter(getActivity());
		return adapter;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		getSherlockActivity().getSupportActionBar().setTitle("预选清单");
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onDestroy() {
		// Stops pending avatar and photo loads once the fragment is gone.
		if (adapter != null && adapter.imageLoader != null) {
			adapter.imageLoader.stop();
		}
		super.onDestroy();
	}

	@Override
	protected List onInitData(Context context) throws JSONException {
		// The first load always asks with 1, while later loads pass the id given by the base
		// class.
		List result = ComModel.peripheryChosenList(context, 1);
		return result;
	}

	@Override
	public void onItemClick(AdapterView<?> l, View v, int position, long id) {
		super.onItemClick(l, v, position, id);
		// Header rows are subtracted so index lines up with the adapter. Taps past the last item,
		// such as on a footer, are ignored.
		int index = position - getListView().getHeaderViewsCount();
		if (index < getAdapter().getCount()) {
			Intent intent = new Intent(getActivity(), UserActivity.class);
			intent.putExtra("user", (Parcelable) getAdapter().getItem(index));
			startActivity(intent);
		}
	}

	@Override
	protected List onLoadData(Context context, Integer id)
			throws JSONException {
		List result = ComModel.peripheryChosenList(context, id);
		return result;
	}
}
