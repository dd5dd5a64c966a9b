package com.calvitro.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.content.Loader;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.calvitro.R;
import com.calvitro.app.ListAsyncTaskLoader;
import com.calvitro.app.SListFragment;
import com.calvitro.entity.ContactPhone;
import com.calvitro.model.ComModel;
import com.calvitro.widget.SToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import android.support.v4.app.LoaderManager.LoaderCallbacks;

/**
 * Shows phone contacts as returned by the server. A single contact can be invited, or several
 * picked for one group SMS.
 */
public class PhoneContactListFragment extends SListFragment implements
		LoaderCallbacks<List> {
	private static final String TAG = PhoneContactListFragment.class
			.getSimpleName();
	private ContactAdapter adapter;
	private static final String[] PHONE_PROJECTION = {
			ContactsContract.CommonDataKinds.Phone._ID,
			ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
			ContactsContract.CommonDataKinds.Phone.NUMBER };
	private AdapterView.OnItemClickListener onItemClick;
	/**
	 * These indexes point into PHONE_PROJECTION and must follow its order.
	 */
	private static final int COLUMN_NAME = 1;
	private static final int COLUMN_NUMBER = 2;
	/**
	 * Menu item ids. FA_SONG also serves as the loader id.
	 */
	private static final int QUN_FA = 1;
	private static final int CHE_XIAO = 2;
	private static final int FA_SONG = 3;
	boolean clickModel = false;

	/**
	 * Maps the last 11 digits of each number to its contact name. Keypad letters become digits and
	 * separators are dropped first. Numbers shorter than 11 digits are skipped. A 13-digit number
	 * keeps its last 11, and when two numbers end alike the later name wins.
	 */
	final Map getPhones() {
		Cursor cursor = getActivity().getContentResolver().query(
				ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
				PHONE_PROJECTION, null, null, null);
		Map map = new HashMap<String, String>();
		while (cursor.moveToNext()) {
			String name = cursor.getString(COLUMN_NAME);
			String number = PhoneNumberUtils.stripSeparators(PhoneNumberUtils
					.convertKeypadLettersToDigits(cursor
							.getString(COLUMN_NUMBER)));
			int numberLen = number.length();
			if (numberLen >= 11) {
				// 只保留后11位
				if (numberLen > 11) {
					number = number.substring(numberLen - 11, numberLen);
				}
				map.put(number, name);
			}
		}
		cursor.close();
		return map;
	}

	public void filter(CharSequence constraint) {
		adapter.getFilter().filter(constraint);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		adapter = new ContactAdapter(this, getActivity());
		if (adapter != null) {
			setListAdapter(adapter);
			setListShown(false);
			getLoaderManager().initLoader(FA_SONG, null, this);
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host activity may not implement the listener. Row clicks are then simply not
		// forwarded.
		try {
			onItemClick = (AdapterView.OnItemClickListener) activity;
		} catch (Exception e) {
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		getPhones();
	}

	@Override
	public Loader<List> onCreateLoader(int id, Bundle args) {
		return new ListAsyncTaskLoader(getActivity()) {
			@Override
			protected List<ContactPhone> loadInBackground(Context context) {
				List<ContactPhone> entities = null;
				try {
					// Server entries are renamed by their phone key. A phone that is not in the
					// map gets a null name, and the adapter then shows the number.
					Map<String, String> phones = getPhones();
					entities = ComModel.syncContacts(context, new ArrayList(
							phones.keySet()));
					for (ContactPhone entity : entities) {
						entity.setName(phones.get(entity.getPhone()));
					}
				} catch (Exception e) {
					e.printStackTrace();
					entities = null;
				}
				return entities;
			}
		};
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// The menu is rebuilt from scratch on each invalidate. Group mode shows undo and send;
		// otherwise only the group-send item appears.
		menu.clear();
		if (clickModel) {
			menu.add(Menu.NONE, CHE_XIAO, 0, "撤销").setShowAsAction(
					MenuItem.SHOW_AS_ACTION_ALWAYS);
			menu.add(Menu.NONE, FA_SONG, 0, "发送").setShowAsAction(
					MenuItem.SHOW_AS_ACTION_ALWAYS);
		} else {
			menu.add(Menu.NONE, QUN_FA, 0, "群发").setShowAsAction(
					MenuItem.SHOW_AS_ACTION_ALWAYS);
		}
	}

	@Override
	public void onDestroy() {
		if (adapter != null && adapter.imageLoader != null) {
			adapter.imageLoader.stop();
		}
		super.onDestroy();
	}

	@Override
	protected void onItemClick(AdapterView<?> l, View v, int position, long id) {
		super.onItemClick(l, v, position, id);
		if (onItemClick != null) {
			onItemClick.onItemClick(l, v, position, id);
		}
	}

	public void onLoadFinished(Loader<List> loader, List results) {
		adapter.setData(results);
		// The list appears with animation only while the fragment is resumed.
		if (isResumed()) {
			setListShown(true);
		} else {
			setListShown(true, false);
		}
	}

	@Override
	public void onLoaderReset(Loader<List> loader) {
		adapter.setData(null);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean b = false;
		switch (item.getItemId()) {
		case QUN_FA:
			clickModel = true;
			// Rows are rebound so the checkboxes of state-0 rows appear in group mode.
			getListView().setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
			getSherlockActivity().supportInvalidateOptionsMenu();
			adapter.notifyDataSetChanged();
			b = true;
			break;
		case CHE_XIAO:
			clickModel = false;
			// Leaving group mode hides the checkboxes again on the next bind.
			getListView().setChoiceMode(AbsListView.CHOICE_MODE_NONE);
			getSherlockActivity().supportInvalidateOptionsMenu();
			adapter.notifyDataSetChanged();
			b = true;
			break;
		case FA_SONG:
			if (clickModel) {
				List<ContactPhone> checkedList = new ArrayList();
				SparseBooleanArray checkedItemPositions = getListView()
						.getCheckedItemPositions();
				// If there is no checked-position array, the loop does not run and the "choose
				// someone" toast is shown.
				for (int i = 0; i < adapter.getCount()
						&& checkedItemPositions != null; i++) {
					if (checkedItemPositions.get(i)) {
						checkedList.add((ContactPhone) adapter.getItem(i));
					}
				}
				if (checkedList.isEmpty()) {
					SToast.makeText(getActivity(), "请选择需要邀请的人",
							Toast.LENGTH_SHORT).show();
					b = true;
				} else {
					StringBuilder stringBuilder = new StringBuilder();
					for (ContactPhone contactPhone : checkedList) {
						if (!TextUtils.isEmpty(contactPhone.getPhone())) {
							stringBuilder.append(contactPhone.getPhone());
							stringBuilder.append(";");
						}
					}
					// Drops the trailing separator, so "a;b;" becomes "a;b".
					sendMsg(stringBuilder.toString().substring(0, stringBuilder.length()-1));
					b = true;
				}
			}
			break;
		}
		return b;
	}

	public void sendMsg(String tels) {
		// An smsto: URI with ';'-separated numbers opens the SMS app with every recipient filled
		// in, and sms_body presets the invite text.
		Uri smsToUri = Uri.parse("smsto:" + tels);
		Intent intent = new Intent(android.content.Intent.ACTION_SENDTO,
				smsToUri);
		intent.putExtra("sms_body", getString(R.string.invite_message));
		startActivity(intent);
	}

	public void setClickModel(boolean b) {
		clickModel = b;
	}
}
