/*
 * Shows a user's gift records in two tabs of a RadioGroup. Each checked tab replaces the content
 * with a new GiftRecordListFragment of its type. That fragment pages through
 * ComModel.getGiftRecord or ComModel.sendGiftRecord for the user's uid. GiftRecordAdapter draws
 * each record, and its type decides whether the other user shown is the sender or the receiver.
 */
package com.calvitro.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.calvitro.R;
import com.calvitro.app.ArrayAdapterCompat;
import com.calvitro.app.SArrayAdapter;
import com.calvitro.app.SPullLoadListFragmentCompat;
import com.calvitro.entity.GiftRecord;
import com.calvitro.entity.YUser;
import com.calvitro.model.ComModel;
import com.calvitro.utils.TimeUtils;

import java.util.List;

import org.json.JSONException;

/**
 * A user's gifts ("user"): the ones received and the ones sent, one paged list per tab.
 */
public class GiftsActivity extends ChatBehaviorActivity implements
		RadioGroup.OnCheckedChangeListener {

	private YUser user;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gifts_record);
		getSupportActionBar().setTitle(R.string.gifts_title);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		user = getIntent().getParcelableExtra("user");
		RadioGroup tabs = (RadioGroup) findViewById(R.id.gifts_tabs);
		// On a fresh start the first tab is checked and its list put in by hand before the
		// listener is set, so the check doesn't fire a second replace. After a recreation, the
		// fragment manager brings back the list that was showing.
		if (savedInstanceState == null) {
			tabs.check(R.id.gifts_received);
			onCheckedChanged(tabs, R.id.gifts_received);
		}
		tabs.setOnCheckedChangeListener(this);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Any id other than the sent tab counts as received.
		int type = checkedId == R.id.gifts_sent ? GiftRecordListFragment.TYPE_SENT
				: GiftRecordListFragment.TYPE_RECEIVED;
		FragmentManager fm = getSupportFragmentManager();
		// Every switch builds a new fragment, so the tab's list loads again.
		fm.beginTransaction()
				.replace(R.id.gifts_content, GiftRecordListFragment.newInstance(type, user))
				.commitAllowingStateLoss();
	}

	public static class GiftRecordListFragment extends SPullLoadListFragmentCompat {
		static final int TYPE_RECEIVED = 1;
		static final int TYPE_SENT = 2;
		private int type;
		private YUser user;
		private GiftRecordAdapter adapter;

		public static GiftRecordListFragment newInstance(int type, YUser user) {
			GiftRecordListFragment fragment = new GiftRecordListFragment();
			Bundle args = new Bundle();
			args.putInt("extra_type", type);
			args.putParcelable("user", user);
			fragment.setArguments(args);
			return fragment;
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			type = getArguments().getInt("extra_type");
			user = getArguments().getParcelable("user");
		}

		@Override
		protected int getLoaderId() {
			// Both tabs use this id; replace keeps only one of their fragments shown at a time.
			return 21;
		}

		@Override
		protected ArrayAdapterCompat onCreateListAdapter() {
			// The adapter is kept so onDestroy can stop its image loads.
			adapter = new GiftRecordAdapter(getActivity(), type);
			return adapter;
		}

		@Override
		protected List onLoadData(Context context, Integer page) throws JSONException {
			if (type == TYPE_SENT) {
				return ComModel.sendGiftRecord(context, page, user.getUid());
			}
			return ComModel.getGiftRecord(context, page, user.getUid());
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
			// Stops the adapter's image loader with the fragment; nothing runs when the list
			// adapter was never created.
			if (adapter != null && adapter.imageLoader != null) {
				adapter.imageLoader.stop();
			}
		}
	}

	static class GiftRecordAdapter extends SArrayAdapter {
		private final int type;

		GiftRecordAdapter(Context context, int type) {
			super(context);
			this.type = type;
		}

		/**
		 * The user on the other side: the sender of a received gift, the receiver of a sent one.
		 */
		YUser getOther(int position) {
			GiftRecord record = (GiftRecord) getItem(position);
			return type == GiftRecordListFragment.TYPE_SENT ? record.getToUser() : record.getFromUser();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// A row handed back by the list is reused; only a missing row is inflated.
				convertView = getLayoutInflater().inflate(R.layout.item_gift_record, parent, false);
			}
			GiftRecord record = (GiftRecord) getItem(position);
			displayImage(record.getGift().getImgUrl(),
					(ImageView) convertView.findViewById(R.id.gift_record_img));
			((TextView) convertView.findViewById(R.id.gift_record_name)).setText(record.getGift().getName());
			// Sent rows say who got the gift, and received rows who gave it. The record's time, in
			// seconds, is multiplied by 1000L into milliseconds in long arithmetic, e.g.
			// 1400000000 to 1400000000000.
			int format = type == GiftRecordListFragment.TYPE_SENT ? R.string.gifts_record_to
					: R.string.gifts_record_from;
			((TextView) convertView.findViewById(R.id.gift_record_user)).setText(getContext().getString(
					format, getOther(position).getNickName()));
			((TextView) convertView.findViewById(R.id.gift_record_time)).setText(TimeUtils.formatTimeFuzzy(
					getContext(), record.getCreateTime() * 1000L));
			return convertView;
		}
	}
}
