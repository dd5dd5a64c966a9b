/*
 * Builds each user row: the name, the age on a background chosen by gender, a distance/time line
 * that follows the user's stealth setting, the intro and the avatar. Row views are reused through
 * a ViewHolder kept in the view's tag. The adapter also handles avatar taps itself. It reads the
 * user stored in the tapped avatar's tag and opens MineActivity for the cached signed-in user, or
 * UserActivity for anyone else.
 */
package com.calvitro.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvitro.R;
import com.calvitro.app.SArrayAdapter;
import com.calvitro.entity.EntityFactory;
import com.calvitro.entity.YUser;
import com.calvitro.ui.activity.user.MineActivity;
import com.calvitro.ui.activity.user.UserActivity;
import com.calvitro.utils.DistanceUtils;
import com.calvitro.utils.TimeUtils;
import com.calvitro.utils.YCache;

public class UserListAdapter extends SArrayAdapter implements View.OnClickListener {

    /**
     * This is the context passed in at construction. It is used for string resources and time
     * formatting.
     */
    private Context context;
    private boolean isFind;

    public UserListAdapter(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        // A recycled convertView already has its holder in its tag. Only a new row pays for
        // inflating and the findViewById lookups.
        if (convertView == null) {
            holder = new ViewHolder();

            // Inflating with a null parent means the item layout's root layout params are not
            // applied against the list.
            convertView = getLayoutInflater().inflate(R.layout.list_item_user, null);
            holder.avatar = (ImageView) convertView.findViewById(R.id.list_item_user_avatar);
            holder.name = (TextView) convertView.findViewById(R.id.list_item_user_name);
            holder.sex_age = (TextView) convertView.findViewById(R.id.list_item_user_sex_age);
            holder.distance_time = (TextView) convertView.findViewById(R.id.list_item_user_distance_time);
            holder.text = (TextView) convertView.findViewById(R.id.list_item_user_text);
            holder.club = (TextView) convertView.findViewById(R.id.list_item_user_club);
            holder.type = (ImageView) convertView.findViewById(R.id.list_item_user_type);
            holder.option = (View) convertView.findViewById(R.id.frame_option);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        YUser user = (YUser) getItem(position);
        holder.name.setText(user.getNickName());
        // Only the age is shown. The sex is shown by the background below: gender 1 gets the male
        // shape, and any other value gets the female one.
        holder.sex_age.setText(String.valueOf(user.getAge()));
        holder.sex_age.setBackgroundResource(
                user.getGender() == 1 ? R.drawable.shape_sex_age_bg_male : R.drawable.shape_sex_age_bg_female);


        // The distance is formatted with R.string.text_distance and shown only where the stealth
        // rules below allow it.
        String distance = DistanceUtils.formatIntelligent(user.getDistance(), context.getString(R.string.text_distance));
        // The last-online time is formatted fuzzily against the user's getNow_Time value rather
        // than the device clock, with "M-d HH:mm" as the date pattern.
        String time = TimeUtils.formatTimeFuzzy(context, user.getLastTimeOnLine(), "M-d HH:mm", user.getNow_Time());

        // The first row always shows distance and time
        if (position == 0) {
            holder.distance_time.setText(distance + " | " + time);
        }
        else {
            // 常规
            if (user.getStealth() == 0) {
                holder.distance_time.setText(distance + " | " + time);
            }
            // 隐身
            else if (user.getStealth() == 1) {
                holder.distance_time.setText("隐身 | " + time);
            }
            // 朋友正常，否者隐身
            else if (user.getStealth() == 2) {
                // A stealth-2 user shows real distance only while present in
                // EntityFactory.friends.
                if (EntityFactory.friends.contains(user)) {
                    holder.distance_time.setText(distance + " | " + time);
                } else {
                    holder.distance_time.setText("隐身 | " + time);
                }
            }
        }

        // The club, type and option views found in the holder are not filled here.
        holder.text.setText(user.getIntroduce());
        // The avatar is requested at size 100 through the base adapter's displayImage.
        displayImage(user.getAvatarUrl(100), holder.avatar);
        // The row's user rides in the avatar's tag, because onClick only gets the view.
        holder.avatar.setTag(user);
        // The adapter itself is the listener for every row's avatar, so one handler serves the
        // whole list.
        holder.avatar.setOnClickListener(this);
        return convertView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.list_item_user_avatar:
                YUser user = (YUser) v.getTag();
                // The row's uid is compared with the cached signed-in user's uid. A match opens
                // the user's own page in MineActivity.
                if (user.getUid().equals(YCache.getCacheUser(getContext()).getUid())) {
                    Intent intent = new Intent(getContext(), MineActivity.class);
                    intent.putExtra("user", (Parcelable) user);
                    getContext().startActivity(intent);
                } else {
                    Intent intent = new Intent(getContext(), UserActivity.class);
                    intent.putExtra("user", (Parcelable) user);
                    getContext().startActivity(intent);
                }
                break;
            default:
                break;
        }
    }

}
