/*
 * Renders each group notification as a row with the sender's avatar, nickname, group name, a fuzzy
 * time and a message chosen from the notification's type fields, and lets the user accept or
 * reject pending requests. getView binds one YStatus per row. It tags the accept and reject
 * buttons with the row position and the avatar with the sender, so the single onClick can look the
 * item back up. Accept and reject call groupCheck with state 1 or 2. The context must be a
 * FragmentActivity, since groupCheck casts it to one.
 */
package com.calvitro.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calvitro.R;
import com.calvitro.app.SArrayAdapter;
import com.calvitro.app.SAsyncTask;
import com.calvitro.entity.YStatus;
import com.calvitro.entity.YUser;
import com.calvitro.entity.YWhat;
import com.calvitro.model.GroupModel;
import com.calvitro.ui.activity.user.UserActivity;
import com.calvitro.utils.TimeUtils;
import com.calvitro.widget.SToast;

public class GroupStatisListAdapter extends SArrayAdapter implements
		View.OnClickListener {

	private LayoutInflater inflater;
	private Context context;

	public GroupStatisListAdapter(Context context) {
		super(context);
		inflater = LayoutInflater.from(context);
		this.context = context;
	}

	/**
	 * Sends the decision through GroupModel.groupCheck on a background task, using the status's
	 * feed id and the sender's uid. onPostExecute shows a success toast and finishes the hosting
	 * activity, so a single answer closes the whole screen.
	 */
	private void groupCheck(final int state, final YStatus status, View v) {
		new SAsyncTask<Void, Void, Void>(
				(FragmentActivity) getContext()) {

			@Override
			protected Void doInBackground(FragmentActivity activity,
					Void... params) {
				GroupModel.groupCheck(activity, status.getFeedId(),
						((YUser) status.getSender()).getUid(), state);
				return null;
			}

			@Override
			protected void onPostExecute(FragmentActivity result, Void aVoid) {
				super.onPostExecute(result, aVoid);
				SToast.makeText(result, "处理成功！", Toast.LENGTH_SHORT).show();
				result.finish();
			}

		}.execute((Void[]) null);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A row is inflated and its listeners attached only when no recycled view is given;
		// recycled rows take the holder back from the tag, so listeners are never added twice.
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.include_groupstatislist_item, null);
			holder = new ViewHolder();
			holder.avatar = (ImageView) convertView
					.findViewById(R.id.avatarView);
			holder.name = (TextView) convertView.findViewById(R.id.groupname);
			holder.nickName = (TextView) convertView.findViewById(R.id.name);
			holder.time = (TextView) convertView.findViewById(R.id.timeView);
			holder.mess = (TextView) convertView.findViewById(R.id.mess);
			holder.no = (Button) convertView.findViewById(R.id.no);
			holder.yes = (Button) convertView.findViewById(R.id.yes);
			holder.ok = (TextView) convertView.findViewById(R.id.ok);
			holder.layout = (LinearLayout) convertView.findViewById(R.id.bottom);
			holder.no.setOnClickListener(this);
			holder.yes.setOnClickListener(this);
			holder.avatar.setOnClickListener(this);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		YStatus status = (YStatus) getItem(position);
		// Tags are set on every bind because a recycled row may now show a different item; onClick
		// reads them to find the clicked status and user.
		holder.no.setTag(position);
		holder.yes.setTag(position);
		YUser user = (YUser) status.getSender();
		displayImage(user.getAvatarUrl(100), holder.avatar);
		holder.avatar.setTag(user);
		holder.nickName.setText(user.getNickName());
		YWhat what = status.getWhat();
		holder.name.setText(what.getNickName());
		// The time is formatted against the status's own now time rather than the device clock.
		String first = TimeUtils.formatTimeFuzzy(context, status.getTime(),
				"M-d HH:mm", status.getNow_Time());
		holder.time.setText(first);
		String typeId = what.getTypeId();
		int type = what.getType();
		// For typeId "1", only type 0 shows the accept/reject bar, with the request reason as the
		// message. Types 1 and 3 show "has joined" and type 2 shows "has been rejected", each with
		// the bar hidden and the ok label shown.
		if ("1".equals(typeId)) {
			switch (type) {
			case 0:
				holder.layout.setVisibility(View.VISIBLE);
				holder.ok.setVisibility(View.GONE);
				holder.mess.setText("理由：" + what.getContent());
				break;
			case 1:
				holder.layout.setVisibility(View.GONE);
				holder.ok.setVisibility(View.VISIBLE);
				holder.mess.setText(user.getNickName() + "已加入"
						+ what.getNickName());
				break;
			case 2:
				holder.layout.setVisibility(View.GONE);
				holder.ok.setVisibility(View.VISIBLE);
				holder.mess.setText(user.getNickName() + "已被拒绝");
				break;
			case 3:
				holder.layout.setVisibility(View.GONE);
				holder.ok.setVisibility(View.VISIBLE);
				holder.mess.setText(user.getNickName() + "已加入"
						+ what.getNickName());
				break;

			default:
				break;
			}
		}
		// typeId "2" (has quit) and "3" (has been kicked out of) ignore type and always hide the
		// buttons.
		if ("2".equals(typeId)) {
			holder.mess.setText(user.getNickName() + "已退出"
					+ what.getNickName());
			holder.layout.setVisibility(View.GONE);
			holder.ok.setVisibility(View.VISIBLE);
		}

		if ("3".equals(typeId)) {
			holder.mess.setText(user.getNickName() + "已被踢出"
					+ what.getNickName());
			holder.layout.setVisibility(View.GONE);
			holder.ok.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	class ViewHolder {
		ImageView avatar;
		TextView name;
		TextView nickName;
		TextView time;
		TextView mess;
		Button no;
		Button yes;
		TextView ok;
		LinearLayout layout;
	}

	/**
	 * The avatar opens UserActivity with the tagged YUser as a Parcelable extra. yes and no turn
	 * the tagged position back into its status and call groupCheck with 1 or 2.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.avatarView: {
			YUser user = (YUser) v.getTag();
			Intent intent = new Intent(getContext(), UserActivity.class);
			intent.putExtra("user", (Parcelable) user);
			getContext().startActivity(intent);
		}
			break;
		case R.id.yes: {
			// The tag holds the adapter position set in getView, boxed as an Integer, so the cast
			// unboxes it back to an index.
			YStatus status = (YStatus) getItem((Integer) v.getTag());
			groupCheck(1, status, v);
		}
			break;
		case R.id.no: {
			YStatus status = (YStatus) getItem((Integer) v.getTag());
			groupCheck(2, status, v);
		}
			break;
		}
	}

}
