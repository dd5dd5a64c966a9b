/*
 * Lists stored notepad entries: onActivityCreated attaches a NotepadListAdapter and starts loader
 * 0, whose background step queries the notepad provider and turns the cursor into YNotepad
 * entities. onLoadFinished passes that list to the adapter and reveals the list. Tapping a row
 * opens NotepadContentActivity with the row's notepad id, supplied by getItemId. Each row shows
 * the body, the creation date or a today label, the creation time and any pending reminder time.
 */
package com.calvitro.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.calvitro.R;
import com.calvitro.app.ArrayAdapterCompat;
import com.calvitro.app.ListAsyncTaskLoader;
import com.calvitro.app.SListFragment;
import com.calvitro.dao.YProviderMetaData.NotepadTableMetaData;
import com.calvitro.entity.EntityFactory;
import com.calvitro.entity.YNotepad;
import com.calvitro.ui.activity.NotepadContentActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 记事本 
 * 
 */
public class NotepadListFragment extends SListFragment implements
		LoaderManager.LoaderCallbacks<List>  {
	private NotepadListAdapter adapter;
	/**
	 * Last list built by the loader, assigned on its background thread.
	 */
	List notepads;
	/**
	 * Overwritten by the adapter with each row it binds, so it holds the most recently bound
	 * entry.
	 */
	YNotepad notepad;

	public static NotepadListFragment newInstance() {
		return new NotepadListFragment();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		setHasOptionsMenu(true);
		// Keeps this instance, its adapter and fields when the activity is recreated on a
		// configuration change.
		setRetainInstance(true);

		adapter = new NotepadListAdapter(this,getActivity());
		setListAdapter(adapter);

		// Loader id 0: if it already exists its last result is delivered again and onCreateLoader
		// is not called.
		getLoaderManager().initLoader(0, null, this);
	}

	@Override
	public Loader<List> onCreateLoader(int id, Bundle args) {
			return new ListAsyncTaskLoader(getActivity()) {
				// Reads all rows and columns from NotepadTableMetaData.CONTENT_URI, since
				// projection, selection and sort order are null, in the provider's default order.
				@Override
				protected List loadInBackground(Context context) {
					// Uses the passed context rather than getActivity(), so the fragment need not
					// stay attached while loading.
					Cursor cursor = context.getContentResolver()
							.query(NotepadTableMetaData.CONTENT_URI, null,
									null, null, null);
					notepads = EntityFactory.getNotepads(cursor);
					// ContentResolver.query may return null, so the close is guarded; the cursor
					// is closed only after getNotepads has read it.
					if (cursor != null) cursor.close();
					return notepads;
				}
			};
	}

	@Override
	protected void onItemClick(AdapterView l, View v, int position, long id) {
		super.onItemClick(l, v, position, id);
		Intent notepadContentIntent=new Intent(getActivity(), NotepadContentActivity.class);
		// id is getItemId's value for the row, the YNotepad getid(), passed as a long extra.
		notepadContentIntent.putExtra("extra_notepad_id", id);
		startActivity(notepadContentIntent);
		}
	
	@Override
	public void onLoadFinished(Loader<List> loader, List data) {
		adapter.setData(data);
		// Animated reveal when resumed; when data arrives before resume the list is shown without
		// animation.
		if (isResumed()) {
			setListShown(true);
		} else {
			setListShownNoAnimation(true);
		}
	}

	@Override
	public void onLoaderReset(Loader<List> loader) {
		// Called when the loader's data is being discarded, so the adapter gets null in place of
		// that list.
		adapter.setData(null);
	}

	public static class NotepadListAdapter extends ArrayAdapterCompat {
		private LayoutInflater inflater;
		private final NotepadListFragment fragment;

		public NotepadListAdapter(NotepadListFragment fragment, Context context) {
			super(context);
			this.fragment = fragment;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public long getItemId(int position) {
			// A notepad whose getid() is 42 gives row id 42, which onItemClick then receives as
			// id.
			return ((YNotepad) getItem(position)).getid();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			NotepadListViewHolder holder = null;

			// Inflation and the four view lookups happen only for a new row; recycled rows reuse
			// the holder kept in the tag.
			if (convertView == null) {
				holder = new NotepadListViewHolder(fragment);
				convertView = inflater.inflate(R.layout.listitem_notepad_list,
						parent, false);
				holder.contextView = (TextView) convertView
						.findViewById(R.id.contextView);
				holder.ringTimeView = (TextView) convertView
						.findViewById(R.id.ringTimeView);
				holder.writeNotepadTimeDate = (TextView) convertView
						.findViewById(R.id.writeNotepadTimeDate);
				holder.writeNotepadTime = (TextView) convertView
						.findViewById(R.id.writeNotepadTime);
				convertView.setTag(holder);
			} else {
				holder = (NotepadListViewHolder) convertView.getTag();
			}
			fragment.notepad = (YNotepad) getItem(position);
			// For a note created on 5 March at 09:07 these three give "3-5", "09:07" and "3-5
			// 09:07".
			SimpleDateFormat formatter = new SimpleDateFormat("M-d"); // 日期
			SimpleDateFormat formatter1 = new SimpleDateFormat("HH:mm"); // 详细的时间
			SimpleDateFormat formatter2 = new SimpleDateFormat("M-d HH:mm");// 提醒时间
			String createDateFormated = formatter
					.format(fragment.notepad.getCreateTime());
			String createTime = formatter1.format(fragment.notepad.getCreateTime());
			String nowDate = formatter.format(new Date());
			String remindDateStr = null;
			// The reminder shows only when set (non-zero) and not yet past; a time one hour ahead
			// is shown, zero or any earlier time hides it.
			if (fragment.notepad.getRemindTime() != 0
					&& fragment.notepad.getRemindTime() >= System
							.currentTimeMillis()) {
				holder.ringTimeView.setVisibility(View.VISIBLE);
				remindDateStr = formatter2.format(fragment.notepad.getRemindTime());
				holder.ringTimeView.setText(remindDateStr);
			} else {
				// INVISIBLE keeps the view's space in the row layout, unlike GONE.
				holder.ringTimeView.setVisibility(View.INVISIBLE);
			}

			// Compares only the "M-d" strings, so a note whose creation date formats like today's
			// date shows the today string instead of the date.
			if (createDateFormated.equals(nowDate)) {
				holder.writeNotepadTimeDate.setText(R.string.today);
			} else {
				holder.writeNotepadTimeDate.setText(createDateFormated);
			}
			holder.contextView.setText(fragment.notepad.getbody());
			holder.writeNotepadTime.setText(createTime);
			return convertView;
		}
	}

}
