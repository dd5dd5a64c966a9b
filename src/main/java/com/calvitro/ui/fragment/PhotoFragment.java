/*
 * Shows a list of photo statuses as rows of three thumbnails. Subclasses supply the flat list
 * through onLoadChildData, and onLoadData passes it to ArrayAdapterUtils.split with NUM.
 * PhotoAdapter renders each resulting Group as one row and hides unused frames when a row has
 * fewer than three items. A tap on a thumbnail is turned back into an index in the flat list and
 * forwarded to the listener set in onActivityCreated, which is the fragment itself. onDestroy
 * stops the adapter's image loader before the base teardown.
 */
package com.calvitro.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.calvitro.R;
import com.calvitro.app.ArrayAdapterCompat;
import com.calvitro.app.ArrayAdapterUtils;
import com.calvitro.app.SArrayAdapter;
import com.calvitro.app.SPullLoadListFragmentCompat;
import com.calvitro.entity.YStatus;
import com.calvitro.ui.activity.OnPhotoItemClickListener;

import java.util.List;

import org.json.JSONException;

public abstract class PhotoFragment extends SPullLoadListFragmentCompat implements
		OnPhotoItemClickListener {
	/**
	 * Items per row. The split in onLoadData, the lookup in getRealItem and the index math in
	 * onClick all use this value, so changing it also means changing the three picture slots of
	 * the layout and the switches in getView.
	 */
	private static final int NUM = 3;

	@Override
	protected int getLoaderId() {
		return 9;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Rows are drawn with no divider between them. The cast assumes onCreateListAdapter
		// returned a PhotoAdapter, and registering the fragment here is what routes taps to
		// onPhotoItemClick.
		getListView().setDividerHeight(0);
		((PhotoAdapter) getAdapter()).setOnPhotoItemClickListener(this);
	}

	@Override
	protected ArrayAdapterCompat onCreateListAdapter() {
		return new PhotoAdapter(this, getActivity());
	}

	/**
	 * Ignores taps by default; subclasses override it. The position is an index in the flat list
	 * from onLoadChildData, not a row index.
	 */
	@Override
	public void onPhotoItemClick(int position) {
	}

	protected abstract List onLoadChildData(Context context, Integer loadId) throws JSONException;
	
	@Override
	protected List onLoadData(Context context, Integer loadId)
			throws JSONException {
		// The adapter's items are groups rather than statuses, and getView handles groups of one
		// to three items.
		return ArrayAdapterUtils.split(NUM, onLoadChildData(context, loadId));
	}

	@Override
	public void onDestroy() {
		// The adapter and its imageLoader are each checked for null before the loader is stopped.
		if (((PhotoAdapter) getAdapter()) != null) {
			if (((PhotoAdapter) getAdapter()).imageLoader != null) {
				((PhotoAdapter) getAdapter()).imageLoader.stop();
			}
		}
		super.onDestroy();
	}

	public static class PhotoAdapter extends SArrayAdapter implements
			View.OnClickListener {
		final PhotoFragment fragment;
		private OnPhotoItemClickListener onItemClickListener;

		public PhotoAdapter(PhotoFragment fragment, Context context) {
			super(context);
			this.fragment = fragment;
		}

		/**
		 * Maps an index in the flat status list to its status through the grouped adapter data,
		 * using the same NUM as the split.
		 */
		public YStatus getRealItem(int realPosition) {
			return (YStatus) ArrayAdapterUtils.getRealItem(this, PhotoFragment.NUM,
					realPosition);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A new row inflates the three-slot layout once and caches its child views in a
			// ViewHolder stored as the tag; a recycled row reads the holder back.
			if (convertView == null) {
				holder = new ViewHolder(fragment);
				convertView = getLayoutInflater().inflate(R.layout.tweet_image,
						null);
				holder.pictureOne = (ImageView) convertView
						.findViewById(R.id.picture);
				holder.pictureTwo = (ImageView) convertView
						.findViewById(R.id.picture_two);
				holder.pictureThrid = (ImageView) convertView
						.findViewById(R.id.picture_threid);
				holder.musicOne = (ImageView) convertView
						.findViewById(R.id.music_one);
				holder.musicTwo = (ImageView) convertView
						.findViewById(R.id.music_two);
				holder.musicThrid = (ImageView) convertView
						.findViewById(R.id.music_threid);
				holder.frameTwo = (FrameLayout) convertView
						.findViewById(R.id.frame_two);
				holder.frameThrid = (FrameLayout) convertView
						.findViewById(R.id.frame_threid);
				/* store the holder with the tag */
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			ArrayAdapterUtils.Group group = (ArrayAdapterUtils.Group) getItem(position);

			// Only the second and third frames are toggled, and the first is always shown.
			// INVISIBLE rather than GONE keeps the remaining slots in their columns. Any other
			// size leaves a recycled row's visibility as it was.
			switch (group.array.size()) {
			case 3:// all display
				holder.frameTwo.setVisibility(View.VISIBLE);
				holder.frameThrid.setVisibility(View.VISIBLE);
				break;
			case 2:// display two
				holder.frameTwo.setVisibility(View.VISIBLE);
				holder.frameThrid.setVisibility(View.INVISIBLE);
				break;
			case 1:// display one
				holder.frameTwo.setVisibility(View.INVISIBLE);
				holder.frameThrid.setVisibility(View.INVISIBLE);
				break;
			}

			// Each slot loads the status image and shows its music marker only when the music URL
			// is non-empty. Both are set on every bind because the views are recycled.
			for (int i = 0; i < group.array.size(); i++) {
				YStatus status = (YStatus) group.array.get(i);
				switch (i) {
				case 0:
					displayImage(status.getWhat().getImgUrl(160),
							holder.pictureOne);
					holder.musicOne.setVisibility(TextUtils.isEmpty(status.getWhat()
							.getMusicUrl(160)) ? View.GONE : View.VISIBLE);
					break;
				case 1:
					displayImage(status.getWhat().getImgUrl(160),
							holder.pictureTwo);
					holder.musicTwo.setVisibility(TextUtils.isEmpty(status.getWhat()
							.getMusicUrl(160)) ? View.GONE : View.VISIBLE);
					break;
				case 2:
					displayImage(status.getWhat().getImgUrl(160),
							holder.pictureThrid);
					holder.musicThrid.setVisibility(TextUtils.isEmpty(status.getWhat()
							.getMusicUrl(160)) ? View.GONE : View.VISIBLE);
					break;
				}
			}
			// Every picture carries the row position, and onClick reads the column from the view
			// id; both are needed to recover the flat index.
			holder.pictureOne.setTag(position);
			holder.pictureTwo.setTag(position);
			holder.pictureThrid.setTag(position);

			holder.pictureOne.setOnClickListener(this);
			holder.pictureTwo.setOnClickListener(this);
			holder.pictureThrid.setOnClickListener(this);
			return convertView;
		}

		@Override
		public void onClick(View v) {
			int clickPosition = (Integer) v.getTag();
			int viewId = v.getId();
			int tweetPosition = 0;
			switch (viewId) {
			case R.id.picture:
				tweetPosition = 0;
				break;
			case R.id.picture_two:
				tweetPosition = 1;
				break;
			case R.id.picture_threid:
				tweetPosition = 2;
				break;
			}

			// Converts row and column to a flat index. For example, a tap on picture_two in row 4
			// gives 1 + 4 * 3 = 13. An unknown view id counts as column 0.
			tweetPosition += clickPosition * PhotoFragment.NUM;
			if (onItemClickListener != null) {
				onItemClickListener.onPhotoItemClick(tweetPosition);
			}
		}

		public void setOnPhotoItemClickListener(
				OnPhotoItemClickListener onItemClickListener) {
			this.onItemClickListener = onItemClickListener;
		}
	}

	static class ViewHolder {
		ImageView pictureOne, pictureTwo, pictureThrid;
		ImageView musicOne, musicTwo, musicThrid;
		FrameLayout frameTwo, frameThrid;
		final PhotoFragment fragment;
		ViewHolder(PhotoFragment fragment) {
			this.fragment = fragment;
		}
	}
}
