/*
 * Shows the user's blacklist page by page from UserModel.getUserblack and lets the user remove an
 * entry. Tapping a row opens a menu whose first item runs delBlackUser in a background task; when
 * that finishes, it shows a toast and calls forceLoad so the list reloads. The base class gets the
 * adapter through onCreateListAdapter, and onDestroy stops that adapter's image loader.
 */
package com.calvitro.ui.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.calvitro.R;
import com.calvitro.app.ArrayAdapterCompat;
import com.calvitro.app.SAsyncTask;
import com.calvitro.app.SPullLoadListFragmentCompat;
import com.calvitro.entity.YUser;
import com.calvitro.model.UserModel;
import com.calvitro.widget.SToast;

import java.util.List;

import org.json.JSONException;

public class SettingUserBlackListFragment extends SPullLoadListFragmentCompat {
	private UserBlackListAdapter adapter;

	/**
	 * The removal runs in doInBackground, off the UI thread; onPostExecute then confirms it and
	 * reloads the list.
	 */
	final void delBlackUser(final String uid, final View view) {
		new SAsyncTask<Void, Void, Void>(getActivity(), view,
				R.string.data_processing) {
			@Override
			protected Void doInBackground(FragmentActivity context,
					Void... params) {
				UserModel.delUserblack(context, uid);
				return null;
			}

			@Override
			protected void onPostExecute(FragmentActivity context, Void result) {
				super.onPostExecute(context, result);
				SToast.makeText(context, "移除成功！", Toast.LENGTH_SHORT).show();
				forceLoad();
			}
		}.execute();
	}

	public static SettingUserBlackListFragment newInstance() {
		return new SettingUserBlackListFragment();
	}

	public SettingUserBlackListFragment() {

	}

	@Override
	protected int getLoaderId() {
		return 17;
	}

	@Override
	protected ArrayAdapterCompat onCreateListAdapter() {
		adapter = new UserBlackListAdapter(getActivity());
		return adapter;
	}

	@Override
	public void onDestroy() {
		// The adapter is null if the fragment is destroyed before the base class has asked for it.
		if ((adapter != null) && (adapter.imageLoader != null)) {
			adapter.imageLoader.stop();
		}
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, final View view, int position,
			long id) {
		super.onItemClick(parent, view, position, id);
		// Header rows shift list positions, so they are subtracted before indexing the adapter;
		// with one header, a tap at position 3 selects item 2, and a tap on a footer row gives a
		// position at or above the count and is ignored.
		position -= getListView().getHeaderViewsCount();
		if (position < getAdapter().getCount()) {
			final YUser item = (YUser) getAdapter().getItem(position);
			new AlertDialog.Builder(getActivity())
					.setItems(R.array.dialog_request_edit_item_userblack,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Only menu index 0 is handled; any other entry in the array
									// only closes the menu.
									switch (which) {
									case 0:
										delBlackUser(item.getUid(), view);
										break;
									}
								}
							})
					.setNegativeButton(R.string.cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									dialog.dismiss();
								}
							}).show();
		}
	}

	@Override
	protected List onLoadData(Context context, Integer page)
			throws JSONException {
		return UserModel.getUserblack(context, page);
	}
}
