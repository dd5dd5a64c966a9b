/*
 * BoxLoader builds the YBox list off the main thread from MsgModel.getLatestMessages, and the
 * LoaderCallbacks pass it to BoxAdapter. While the fragment is resumed, a ContentObserver on the
 * private and group message URIs calls reload(), which forces the existing loader to run again.
 * onPause unregisters the observer, so table changes cause no reloads while the fragment is
 * paused. Every box must hold at least one message, because both the row and the click read
 * getMessages().get(0) as the latest.
 */
package com.calvitro.ui.activity.chat;

import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvitro.R;
import com.calvitro.app.ArrayAdapterCompat;
import com.calvitro.app.ListAsyncTaskLoader;
import com.calvitro.app.SListFragment;
import com.calvitro.dao.YProviderMetaData;
import com.calvitro.entity.Group;
import com.calvitro.entity.YBox;
import com.calvitro.entity.YMessage;
import com.calvitro.entity.YUser;
import com.calvitro.model.MsgModel;
import com.calvitro.utils.ImageLoaderPartner;
import com.calvitro.utils.PreferenceUtils;
import com.calvitro.utils.TimeUtils;
import com.calvitro.utils.YCache;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * The inbox: one row per conversation (private or group) with its latest message, time and unread
 * count, newest first. It reloads whenever the message tables change; a tap opens the chat.
 */
public class BoxFragment extends SListFragment implements
		LoaderManager.LoaderCallbacks<List<YBox>> {

	/**
	 * The loader id only has to be unique within this fragment's LoaderManager.
	 */
	private static final int LOADER_BOX = 15;

	private BoxAdapter adapter;

	/**
	 * The Handler is created on the thread that constructs the fragment, so onChange, and with it
	 * reload(), is delivered on that thread's looper.
	 */
	private final ContentObserver observer = new ContentObserver(new Handler()) {
		@Override
		public void onChange(boolean selfChange) {
			reload();
		}
	};

	public static Fragment newInstance() {
		return new BoxFragment();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The adapter must exist before initLoader, because initLoader can deliver already loaded
		// data to onLoadFinished at once.
		adapter = new BoxAdapter(getActivity());
		setListAdapter(adapter);
		getLoaderManager().initLoader(LOADER_BOX, null, this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// notifyForDescendants is true, so a change to any row URI under either table also
		// triggers a reload.
		getActivity().getContentResolver().registerContentObserver(
				YProviderMetaData.MessageTableMetaData.CONTENT_URI, true, observer);
		getActivity().getContentResolver().registerContentObserver(
				YProviderMetaData.GroupMsgTableMetaData.CONTENT_URI, true, observer);
		// Reloading on resume picks up changes made while paused, when the observer was not
		// registered.
		reload();
	}

	@Override
	public void onPause() {
		super.onPause();
		// A single unregister removes the observer from both URIs.
		getActivity().getContentResolver().unregisterContentObserver(observer);
	}

	void reload() {
		Loader<List<YBox>> loader = getLoaderManager().getLoader(LOADER_BOX);
		// getLoader returns null when no loader with this id has been created yet.
		if (loader != null) {
			loader.forceLoad();
		}
	}

	@Override
	protected void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// List positions count header views, so they are subtracted to index the adapter. With one
		// header, tap position 3 becomes item 2. A tap on a header or footer falls outside the
		// range and is ignored.
		position -= getListView().getHeaderViewsCount();
		if (position < 0 || position >= adapter.getCount()) {
			return;
		}
		YBox box = (YBox) adapter.getItem(position);
		Intent intent = new Intent(getActivity(), RoomActivity.class);
		// A non-empty group id marks a group conversation. The box holds only the id, so the
		// group's name and avatar come from its latest message.
		if (box.getGroupId() != null && box.getGroupId().length() > 0) {
			YMessage last = box.getMessages().get(0);
			Group group = new Group();
			group.setId(box.getGroupId());
			group.setName(last.getGroupName());
			group.setAvatar(last.getGroupAvatar());
			intent.putExtra("group", group);
		} else {
			// The cast selects the Parcelable overload of putExtra for the other user.
			intent.putExtra("user", (Parcelable) box.getOtherUser());
		}
		startActivity(intent);
	}

	@Override
	public Loader<List<YBox>> onCreateLoader(int id, Bundle args) {
		return new BoxLoader(getActivity());
	}

	@Override
	public void onLoadFinished(Loader<List<YBox>> loader, List<YBox> data) {
		adapter.setData(data);
	}

	@Override
	public void onLoaderReset(Loader<List<YBox>> loader) {
		adapter.clear();
	}

	/** The latest message of every conversation of the logged-in user. */
	static class BoxLoader extends ListAsyncTaskLoader<YBox> {

		BoxLoader(Context context) {
			super(context);
		}

		@Override
		protected List<YBox> loadInBackground(Context context) {
			YUser me = YCache.getCacheUser(context);
			// With no logged-in user, or no uid, the loader returns an empty list instead of
			// querying.
			if (me == null || me.getUid() == null) {
				return new ArrayList<YBox>();
			}
			// The "hide messages" preference is read on every load, so a change to it takes effect
			// on the next reload.
			return MsgModel.getLatestMessages(context, me.getUid(), PreferenceUtils
					.getInstance(context).isHideMessages());
		}

		@Override
		protected void onStartLoading() {
			super.onStartLoading();
			// Forcing a load here makes every start of the loader read the database again, rather
			// than only the first start.
			forceLoad();
		}
	}

	static class BoxAdapter extends ArrayAdapterCompat {

		BoxAdapter(Context context) {
			super(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row is reused; every field below is rewritten, so no value from the
			// previous conversation remains.
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_box,
						parent, false);
			}
			YBox box = (YBox) getItem(position);
			YMessage last = box.getMessages().get(0);
			boolean isGroup = box.getGroupId() != null && box.getGroupId().length() > 0;
			TextView name = (TextView) convertView.findViewById(R.id.box_name);
			TextView text = (TextView) convertView.findViewById(R.id.box_last_message);
			TextView time = (TextView) convertView.findViewById(R.id.box_time);
			TextView unread = (TextView) convertView.findViewById(R.id.box_unread);
			ImageView avatar = (ImageView) convertView.findViewById(R.id.box_avatar);
			YUser other = box.getOtherUser();
			// Group rows take their name from the latest message and private rows from the other
			// user; a row with no other user shows an empty name.
			name.setText(isGroup ? last.getGroupName() : other == null ? "" : other
					.getNickName());
			text.setText(last.getContent(getContext(), true));
			time.setText(TimeUtils.formatTimeFuzzy(getContext(), last.getTime()));
			int count = box.getUnreadCount();
			unread.setText(String.valueOf(count));
			// The unread badge is hidden when the count is 0.
			unread.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
			// A private row without another user passes a null url, leaving the loader's photo0
			// options to fill the avatar.
			String url = isGroup ? last.getGroupAvatar() : other == null ? null : other
					.getAvatarUrl(160);
			ImageLoader.getInstance().displayImage(url, avatar,
					ImageLoaderPartner.getOptions(R.drawable.photo0));
			return convertView;
		}
	}
}
