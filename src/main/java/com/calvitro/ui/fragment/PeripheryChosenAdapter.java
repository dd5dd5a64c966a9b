package com.calvitro.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fortysevendeg.android.swipelistview.SwipeListView;
import com.calvitro.R;
import com.calvitro.app.SAsyncTask;
import com.calvitro.app.SArrayAdapter;
import com.calvitro.entity.YUser;
import com.calvitro.model.ComModel;
import com.calvitro.utils.DistanceUtils;
import com.calvitro.utils.TimeUtils;
import com.calvitro.utils.TypeUtils;
import com.calvitro.widget.SToast;

/**
 * Adapter for the chosen list of YUser rows. It must be attached to a SwipeListView, because
 * getView casts its parent to one so a reused row's swipe state follows its new position.
 */
public class PeripheryChosenAdapter extends SArrayAdapter {
	private Context context;

	@SuppressWarnings("deprecation")
	public PeripheryChosenAdapter(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		PeripheryChosenViewHolder holder = null;
		if (convertView == null) {
			holder = new PeripheryChosenViewHolder(this);
			convertView = getLayoutInflater().inflate(R.layout.item_periphery,
					parent, false);
			holder.image = (ImageView) convertView.findViewById(R.id.image);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.sex_age = (TextView) convertView.findViewById(R.id.sex_age);
			holder.distance_time = (TextView) convertView
					.findViewById(R.id.distance_time);
			holder.type = (ImageView) convertView.findViewById(R.id.type);
			holder.desc = (TextView) convertView.findViewById(R.id.desc);
			holder.photo = (ImageView) convertView.findViewById(R.id.photo);
			holder.del = (ImageView) convertView.findViewById(R.id.del);
			holder.typeName = (TextView) convertView
					.findViewById(R.id.typeName);
			convertView.setTag(holder);
		} else {
			holder = (PeripheryChosenViewHolder) convertView.getTag();
		}
		((SwipeListView) parent).recycle(convertView, position);
		// Every field below is set on each bind, so a reused row never keeps the previous user's
		// data.
		YUser user = (YUser) getItem(position);
		displayImage(user.getAvatarUrl(100), holder.image);
		holder.name.setText(user.getNickName());
		holder.sex_age.setText(String.valueOf(user.getAge()));
		holder.sex_age
				.setBackgroundResource(user.getGender() == 1 ? R.drawable.syh_tag_man_s
						: R.drawable.syh_tag_woman_s);
		// A result of 0 or less means there is no icon. The view is then hidden, so a recycled row
		// does not keep the last icon.
		int type = TypeUtils.PeripheryXiaofeiIcon(user.getXiaofei());
		holder.typeName.setText(TypeUtils.peripheryType(context,
				user.getXiaofei()));
		if (type > 0) {
			holder.type.setVisibility(View.VISIBLE);
			holder.type.setImageResource(type);
		} else {
			holder.type.setVisibility(View.GONE);
		}
		holder.sex_age
				.setBackgroundResource(user.getGender() == 1 ? R.drawable.syh_tag_man_s
						: R.drawable.syh_tag_woman_s);
		String distance = DistanceUtils.formatIntelligent(user.getDistance(),
				context.getString(R.string.distance_unknown));
		String time = TimeUtils.formatTimeFuzzy(context,
				user.getSignTime(), "M-d HH:mm", user.getNow_Time());
		// The row reads as "<distance> | <time>". An unknown distance falls back to the
		// distance_unknown string.
		holder.distance_time.setText(distance + " | " + time);
		displayImage(user.getPhoto(50), holder.photo);
		holder.desc.setText(user.getDesc());
		holder.del.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The position is captured at bind time, and the user is looked up again only when
				// the delete button is pressed.
				waiweiDel(((YUser) getItem(position)).getUid(), position);
			}
		});
		return convertView;
	}

	/**
	 * getContext() must be a FragmentActivity, or the cast throws. Action 2 is sent for uid in the
	 * background.
	 */
	public void waiweiDel(final String uid, final int position) {
		new SAsyncTask<Void, Void, Void>((FragmentActivity) getContext(),
				R.string.submitting) {
			@Override
			protected Void doInBackground(FragmentActivity context,
					Void... params) {
				ComModel.peripheryChosen(context, 2, uid);
				return null;
			}

			@Override
			protected void onPostExecute(FragmentActivity context, Void result) {
				super.onPostExecute(context, result);
				// Nothing in the result is checked here, so the row is removed whenever the task
				// reaches onPostExecute.
				PeripheryChosenAdapter.this.remove((YUser) getItem(position));
				PeripheryChosenAdapter.this.notifyDataSetChanged();
				// RESULT_OK on the host activity lets its caller know the chosen list changed.
				context.setResult(Activity.RESULT_OK);
				SToast.makeText(context, R.string.wai_wei_del_succee_hint,
						Toast.LENGTH_SHORT).show();
			}
		}.execute((Void[]) null);
	}
}
