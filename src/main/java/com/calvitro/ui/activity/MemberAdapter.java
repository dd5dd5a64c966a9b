/*
 * Builds the list rows for group members, showing each user's name, age badge, distance and
 * last-online time, role label and avatar. Rows reuse their inflated views through a ViewHolder
 * kept in the view tag. The viewer's own role, given through setTag, decides whether every row's
 * option button is visible, and the button carries its row's Member for the click listener.
 */
package com.calvitro.ui.activity;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvitro.R;
import com.calvitro.app.SArrayAdapter;
import com.calvitro.entity.Member;
import com.calvitro.entity.YUser;
import com.calvitro.utils.DistanceUtils;
import com.calvitro.utils.TimeUtils;

public class MemberAdapter extends SArrayAdapter {

	private View.OnClickListener onClick;
	private Context context;
	/**
	 * The viewer's role; 1 or 2 shows the option buttons and any other value hides them. It starts
	 * at 0.
	 */
	private int tag;

	public MemberAdapter(Context context, View.OnClickListener onClick) {
		super(context);
		this.context = context;
		this.onClick = onClick;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Views are looked up once per inflated row and cached, so recycled rows skip
		// findViewById.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = getLayoutInflater().inflate(
					R.layout.adapter_group_member, null);

			holder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
			holder.name = (TextView) convertView.findViewById(R.id.name);

			holder.sex_age = (TextView) convertView.findViewById(R.id.sex_age);
			holder.distance_time = (TextView) convertView
					.findViewById(R.id.distance_time);
			holder.text = (TextView) convertView.findViewById(R.id.text);

			holder.club = (TextView) convertView.findViewById(R.id.club);
			holder.type = (ImageView) convertView.findViewById(R.id.type);
			holder.option = convertView.findViewById(R.id.ln_opt);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Member member = (Member) getItem(position);
		YUser user = member.user;

		holder.name.setText(user.getNickName());

		holder.sex_age.setText(String.valueOf(user.getAge()));
		// Gender 1 picks one badge background; every other value, including unknown, gets the
		// other.
		holder.sex_age.setBackgroundResource(user.getGender() == 1 ? R.drawable.bg_shape_msg_click_from
				: R.drawable.bg_shape_msg_female);

		String distance = DistanceUtils.formatIntelligent(user.getDistance(),
				context.getString(R.string.location_recently));
		String time = TimeUtils.formatTimeFuzzy(context,
				user.getLastTimeOnLine(), "M-d HH:mm");
		// The two parts are joined with a bar, for example a distance text, then " | ", then a
		// time such as "3-5 14:20".
		holder.distance_time.setText(distance + " | " + time);

		// The role labels are 0 "member", 1 "group owner" and 2 "admin", the same values the list
		// fragment's role actions send.
		switch (member.getTag()) {
		case 0:
			holder.text.setText("成员");
			break;
		case 1:
			holder.text.setText("群主");
			break;
		case 2:
			holder.text.setText("管理员");
			break;
		}

		displayImage(user.getAvatarUrl(100), holder.avatar);

		// The member is stored on the option view so the shared listener can tell which row was
		// tapped.
		if (onClick != null) {
			holder.option.setTag(member);
			holder.option.setOnClickListener(onClick);
		}

		switch (tag) {
		case 1:
		case 2:
			holder.option.setVisibility(View.VISIBLE);
			break;
		default:
			holder.option.setVisibility(View.GONE);
			break;
		}

		return convertView;
	}

	/**
	 * Every visible row is redrawn, because the option button's visibility depends on this value.
	 */
	public void setTag(int tag) {
		this.tag = tag;
		notifyDataSetChanged();
	}

	static class ViewHolder {

		ImageView avatar;
		TextView name;
		TextView sex_age;
		TextView distance_time;
		TextView text;
		TextView club;
		ImageView type;
		View option;

		ViewHolder() {
		}
	}

}
