/*
 * Renders each YUser as a list row with nickname, age badge, introduction and avatar, and tapping
 * the avatar opens that user's UserActivity. getView stores the row's user on the avatar view so
 * the shared onClick handler knows which user was tapped.
 */
package com.calvitro.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvitro.R;
import com.calvitro.app.SArrayAdapter;
import com.calvitro.entity.YUser;
import com.calvitro.ui.activity.user.UserActivity;

public class UserBlackListAdapter extends SArrayAdapter implements OnClickListener {
	private Context context;

	public UserBlackListAdapter(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		UserBlackListAdapterViewHolder holder;
		// A row is inflated once and its child views are cached in a holder kept as the view tag;
		// recycled rows reuse that holder and are only rebound.
		if (convertView == null) {
			holder = new UserBlackListAdapterViewHolder();
			convertView = getLayoutInflater().inflate(R.layout.item_user_list, null);
			holder.avatar = (ImageView) convertView.findViewById(R.id.item_user_avatar);
			holder.name = (TextView) convertView.findViewById(R.id.item_user_name);
			holder.sex_age = (TextView) convertView.findViewById(R.id.item_user_sex_age);
			holder.text = (TextView) convertView.findViewById(R.id.item_user_text);
			holder.club = (TextView) convertView.findViewById(R.id.item_user_club);
			holder.type = (ImageView) convertView.findViewById(R.id.item_user_type);
			holder.option = convertView.findViewById(R.id.item_user_option);
			convertView.setTag(holder);
		} else {
			holder = (UserBlackListAdapterViewHolder) convertView.getTag();
		}
		YUser user = (YUser) getItem(position);
		holder.name.setText(user.getNickName());
		// The age is converted to a string first, because passing the int directly would be read
		// as a string resource id.
		holder.sex_age.setText(String.valueOf(user.getAge()));
		// Gender 1 (male) gets the boy background and any other value the girl one; the age is
		// drawn on top as text.
		holder.sex_age.setBackgroundResource(user.getGender() == 1 ? R.drawable.icon_boy : R.drawable.icon_girl);
		holder.text.setText(user.getIntroduce());
		displayImage(user.getAvatarUrl(100), holder.avatar);
		// The avatar tag is reset on every bind, because a recycled row would otherwise still
		// point at its previous user.
		holder.avatar.setTag(user);
		holder.avatar.setOnClickListener(this);
		return convertView;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.item_user_avatar:// 头像
			YUser yuser = (YUser) v.getTag();
			Intent intent = new Intent(getContext(), UserActivity.class);
			// The user is passed as a Parcelable extra under the key "user".
			intent.putExtra("user", (Parcelable) yuser);
			getContext().startActivity(intent);
			break;
		}
	}
}
