/*
 * Binds Group items into list rows, reusing row views through a ViewHolder kept in each row's tag.
 * Each bind loads the group avatar with the shared ImageLoader and fills in the name, distance
 * with member count, introduction and club name. It also sets a label when the group's first tag-1
 * member is the cached current user. Every bind steps display counters held in YApplication and
 * clears the image caches when they pass their limits. The adapter listens for avatar clicks and
 * opens the detail screen for the Group stored on the image view.
 */
package com.calvitro.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.calvitro.R;
import com.calvitro.YApplication;
import com.calvitro.app.SArrayAdapter;
import com.calvitro.entity.Group;
import com.calvitro.entity.Member;
import com.calvitro.entity.YUser;
import com.calvitro.ui.activity.GroupDetailActivity;
import com.calvitro.utils.DistanceUtils;
import com.calvitro.utils.ImageLoaderPartner;
import com.calvitro.utils.YCache;

public class GroupListAdapter extends SArrayAdapter implements View.OnClickListener {

    private LayoutInflater inflater;
    public ImageLoader imageLoader;
    private DisplayImageOptions options;

    private Context context;

    public GroupListAdapter(Context context) {
        super(context);
        inflater = LayoutInflater.from(context);
        this.context = context;
        imageLoader = ImageLoader.getInstance();
        options = ImageLoaderPartner.getOptions(R.drawable.group_logo_default);
    }

    /**
     * Returns the first member whose tag is 1, or null when no member has it, including when the
     * member list is empty.
     */
    private Member getMainUser(Group item) {

        Member mainUser = null;

        for (Member m : item.getMember()) {
            if (m.tag == 1) {
                mainUser = m;
                break;
            }
        }

        return mainUser;
    }

    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated and its child views are looked up once; recycled rows reuse the
        // holder from their tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_group, null);
            holder = new ViewHolder();
            holder.image = (ImageView) convertView.findViewById(R.id.iv_user_groups_icon);
            holder.name = (TextView) convertView.findViewById(R.id.tv_user_groups_name);
            holder.addr = (TextView) convertView.findViewById(R.id.tv_user_groups_dress);
            holder.distance = (TextView) convertView
                    .findViewById(R.id.tv_user_groups_distance);
            holder.mess = (TextView) convertView.findViewById(R.id.tv_user_groups_mess);
            holder.status = (TextView) convertView.findViewById(R.id.tv_user_groups_status);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Group item = (Group) getItem(position);
        // The counters live in YApplication, so all adapters share them. Each bind raises the
        // memory counter by one until it exceeds getimagemax(); that bind clears the memory cache
        // and resets the counter to 0. Each reset also raises the disc counter, and once that
        // counter exceeds getsdimagemax() the disc cache is cleared and the counter reset. For
        // example, with a memory limit of 3 and the counter at 0, binds one to four raise it to 4
        // and the fifth clears the cache.
        if (YApplication.getimagelimit() > YApplication.getimagemax()) {
            ImageLoader.getInstance().clearMemoryCache();
            YApplication.setimagelimit(0);
            if (YApplication.getsdimage() > YApplication.getsdimagemax()) {
                ImageLoader.getInstance().clearDiscCache();
                YApplication.setsdimage(0);
            } else {
                YApplication.setsdimage(YApplication.getsdimage() + 1);
            }
        } else {
            YApplication.setimagelimit(YApplication.getimagelimit() + 1);
        }
        imageLoader.displayImage(item.getAvatar(), holder.image, options,
                new ImageLoadingListener() {
                    
                    @Override
                    public void onLoadingStarted(String arg0, View arg1) {

                    }

                    @Override
                    public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
                        // Decoding errors and out-of-memory failures clear the memory cache to
                        // free space; other failure types are ignored.
                        switch (arg2.getType()) {
                            case DECODING_ERROR:
                                imageLoader.clearMemoryCache();
                             break;
                            case OUT_OF_MEMORY:
                                imageLoader.clearMemoryCache();
                             break;
                             default:
                             break;
                        }
                    }

                    @Override
                    public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {

                    }

                    @Override
                    public void onLoadingCancelled(String arg0, View arg1) {

                    }
                });

        // The tag is set on every bind so that a recycled row's avatar points at its current
        // group, and onClick reads it back.
        holder.image.setTag(item);
        holder.image.setOnClickListener(this);
        holder.name.setText(item.getName());
        String distanceStr = DistanceUtils.formatIntelligent(item.getDistance(),
                context.getString(R.string.list_distance_unknown));
        holder.distance.setText(distanceStr + "/" + item.getNowCount() + "人");
        holder.mess.setText(item.getIntroduce());
        YUser cacheUser = YCache.getCacheUser(context);

        Member mainUser = getMainUser(item);
        String author = "";
        if (mainUser != null) {
            // The label is set only when a tag-1 member exists and its uid equals the cached
            // user's uid; otherwise the status text is empty.
            if (mainUser.user.getUid().equals(cacheUser.getUid())) {
                author = "群主";
            }
        }
        holder.status.setText(("") + author);
        if (item.getClub() != null) {
            holder.addr.setText(item.getClub().getName());
        } else {
            // Clearing the text stops a recycled row from showing another group's club.
            holder.addr.setText("");
        }
        return convertView;
    }

    @Override
    public void onClick(View v) {
        // One listener serves every row, so it branches on the view id, and only the avatar id
        // opens GroupDetailActivity.
        switch (v.getId()) {
            case R.id.iv_user_groups_icon:
                Group group = (Group) v.getTag();
                Intent intent = new Intent(getContext(), GroupDetailActivity.class);
                intent.putExtra("group", group);
                getContext().startActivity(intent);
                break;

            default:
                break;
        }
    }

    class ViewHolder {

        ImageView image;
        TextView name;
        TextView addr;
        TextView distance;
        TextView mess;
        TextView status;

    }
}
