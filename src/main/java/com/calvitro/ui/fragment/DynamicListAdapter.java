/*
 * Adapter that turns user feed entries into list rows showing avatar, nickname, fuzzy time and
 * introduction text. Rows are recycled through a view holder stored in the row's tag.
 */
package com.calvitro.ui.fragment;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvitro.R;
import com.calvitro.app.SArrayAdapter;
import com.calvitro.entity.YUser;
import com.calvitro.utils.TimeUtils;

public class DynamicListAdapter extends SArrayAdapter{

    private Context context;
    /**
     * Caches a row's child views so recycled rows skip the `findViewById` lookups.
     */
    static class ViewHolder {
        ImageView avatar;
        TextView name;
        TextView distance_time;
        TextView user_dynamic;
        ImageView dongtai_photos;
    }

    public DynamicListAdapter(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        // A new row is inflated and tagged only when no recycled view is passed in. Otherwise the
        // holder is read back from the tag.
        if (null == convertView) {
            vh = new ViewHolder();
            convertView = getLayoutInflater().inflate(R.layout.dyanmic_list_item, null);
            vh.avatar = (ImageView) convertView.findViewById(R.id.dongtai_avatar);
            vh.name = (TextView) convertView.findViewById(R.id.dongtai_nickname);
            vh.user_dynamic = (TextView) convertView.findViewById(R.id.dongtai_user_dynamic);
            vh.distance_time = (TextView) convertView.findViewById(R.id.distance_time);
            vh.dongtai_photos = (ImageView) convertView.findViewById(R.id.dongtai_photos);

            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        final YUser dyanmicList = (YUser) getItem(position);
        vh.name.setText(dyanmicList.getNickName());
        // `ctime` is in seconds and is multiplied by 1000 into milliseconds for formatting. For
        // example, 1,700,000,000 s becomes 1,700,000,000,000 ms. It is formatted against the
        // entry's own `now` time, with "M/d HH:mm" as the fallback pattern.
        long messageTime=dyanmicList.getCtime();
        String format =TimeUtils.formatTimeFuzzy(context, messageTime*1000, "M/d HH:mm",dyanmicList.getNow_Time());
        vh.distance_time.setText(format);
        vh.user_dynamic.setText(dyanmicList.getIntroduce());
        String small = dyanmicList.getAvatarUrl(100);

        // Entries of type "6" always show a fixed logo instead of loading an avatar. Every row
        // sets its image either way, so a recycled row never keeps an old picture.
        if ("6".equals(dyanmicList.getType())) {
            vh.avatar.setImageResource(R.drawable.im_logo_fow);
        } else {
            displayImage(small, vh.avatar);
        }
        return convertView;
    }
}
