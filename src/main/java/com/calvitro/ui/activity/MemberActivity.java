/*
 * Shows the members of one group and lets the viewing user act on them by role. The activity reads
 * the required group extra and mounts a MemberListFragment, which pages members in through
 * GroupModel.getMember and finds the viewer's own role in each loaded page. It passes that role to
 * MemberAdapter, which shows each row's option button only for the roles 1 and 2. Tapping that
 * button opens OptionFragment, whose choice comes back to the list fragment's four-argument
 * onClick, and that method runs the matching GroupModel call in the background.
 */
package com.calvitro.ui.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.calvitro.R;
import com.calvitro.app.ArrayAdapterCompat;
import com.calvitro.app.SAsyncTask;
import com.calvitro.app.SPullLoadListFragmentCompat;
import com.calvitro.entity.Group;
import com.calvitro.entity.Member;
import com.calvitro.entity.YUser;
import com.calvitro.model.GroupModel;
import com.calvitro.ui.activity.user.UserActivity;
import com.calvitro.utils.YCache;
import com.calvitro.widget.SToast;

import java.util.List;

import org.json.JSONException;

public class MemberActivity extends ChatBehaviorActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The group extra is required; if it is missing, creation fails at once with a
		// NullPointerException instead of showing an empty list.
		Group mGroup = getIntent().getParcelableExtra("group");
		if (mGroup == null) {
			throw new NullPointerException();
		}

		FragmentManager fm = getSupportFragmentManager();
		// The list is added only when nothing occupies the content area, so after recreation the
		// restored fragment is reused rather than a second copy being stacked on it.
		if (fm.findFragmentById(android.R.id.content) == null) {
			fm.beginTransaction()
					.replace(android.R.id.content,
							MemberListFragment.newInstance(mGroup))
					.commitAllowingStateLoss();
		}
	}

	public static class MemberListFragment extends SPullLoadListFragmentCompat implements
			View.OnClickListener {

		public static MemberListFragment newInstance(final Group group) {
			MemberListFragment f = new MemberListFragment();
			Bundle args = new Bundle();
			args.putParcelable("group", group);
			f.setArguments(args);
			return f;
		}

		private Group mGroup;
		/**
		 * The viewing user's role in this group, copied from their own Member entry; it stays 0
		 * until a loaded page contains that user, and 0 keeps the option buttons hidden.
		 */
		private int mLocTag;

		@Override
		protected int getLoaderId() {
			return 19;
		}

		/**
		 * Runs the option picked in OptionFragment: index 0 removes the member, 1 sets their role
		 * value to 2 and 2 sets it to 0, matching the adapter's admin and member labels. Each call
		 * runs off the main thread behind a progress dialog.
		 */
		public void onClick(final DialogInterface dialog, final int which,
				final String groupId, final Member member) {
			switch (which) {
			case 0: {
				new SAsyncTask<Void, Void, Void>(getActivity(),
						R.string.process_dialog_message) {

					@Override
					protected Void doInBackground(FragmentActivity activity,
							Void... params) throws JSONException {
						GroupModel.removeUser(activity, groupId,
								member.user.getUid());
						return null;
					}

					@Override
					protected void onPostExecute(FragmentActivity activity,
							Void result) {
						SToast.makeText(activity, "已剔除", Toast.LENGTH_SHORT).show();
						((MemberAdapter) getAdapter()).remove(member);
					}

				}.execute();

			}
				break;
			case 1: {
				new SAsyncTask<Void, Void, Void>(getActivity(),
						R.string.process_dialog_message) {

					@Override
					protected Void doInBackground(FragmentActivity activity,
							Void... params) throws JSONException {
						GroupModel.setManager(activity, groupId,
								member.user.getUid(), 2);
						return null;
					}

					@Override
					protected void onPostExecute(FragmentActivity activity,
							Void result) {
						// A role changed, so the list is reloaded to redraw every role label from
						// the server data.
						forceLoad();
						SToast.makeText(activity, "设置成功！", Toast.LENGTH_SHORT)
								.show();
					}

				}.execute();

			}
				break;
			case 2: {
				new SAsyncTask<Void, Void, Void>(getActivity(),
						R.string.process_dialog_message) {

					@Override
					protected Void doInBackground(FragmentActivity activity,
							Void... params) throws JSONException {
						GroupModel.setManager(activity, groupId,
								member.user.getUid(), 0);
						return null;
					}

					@Override
					protected void onPostExecute(FragmentActivity activity,
							Void result) {
						forceLoad();
						SToast.makeText(activity, "设置成功！", Toast.LENGTH_SHORT)
								.show();
					}

				}.execute();

			}
				break;
			}
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ln_opt: {
				// The adapter stores each row's Member on its option view, so the tapped button
				// yields the member of that row.
				Member member = (Member) v.getTag();

				OptionFragment f = OptionFragment.newInstance(
						mGroup.getId(), mLocTag, member);
				// Making this fragment the target lets the dialog find it again and forward the
				// chosen index to it.
				f.setTargetFragment(this, 0);
				f.show(getFragmentManager(), null);
			}
				break;
			}
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

			mGroup = getArguments().getParcelable("group");
		}

		@Override
		protected ArrayAdapterCompat onCreateListAdapter() {
			return new MemberAdapter(getActivity(), this);
		}

		@Override
		public void onDestroy() {
			// Stops the adapter's image loader on teardown; the null checks cover the case where
			// no adapter or loader was ever created.
			if (((MemberAdapter) getAdapter()) != null
					&& ((MemberAdapter) getAdapter()).imageLoader != null) {
				((MemberAdapter) getAdapter()).imageLoader.stop();
			}
			super.onDestroy();
		}

		@Override
		public void onItemClick(AdapterView l, View v, int position, long id) {
			super.onItemClick(l, v, position, id);

			// Positions count list headers, so they are shifted to adapter indexes; with one
			// header, tapping position 3 opens item 2, while a tap on the header itself gives -1
			// and is ignored.
			position -= getListView().getHeaderViewsCount();
			if (position < 0 || position >= getAdapter().getCount()) {
				return;
			}

			Intent intent;

			Member member = (Member) getAdapter().getItem(position);
			YUser user = member.user;

			intent = new Intent(getActivity(), UserActivity.class);
			intent.putExtra("user", (Parcelable) user);
			startActivity(intent);
		}

		@Override
		protected List onLoadData(Context context, Integer page)
				throws JSONException {
			return GroupModel.getMember(context, mGroup.getId(), page);
		}

		@Override
		public void onLoadFinished(Loader<List> loader, List data) {
			super.onLoadFinished(loader, data);
			YUser user = YCache.getCacheUser(getActivity());
			// The viewer is matched by uid against the loaded members, and the first match wins;
			// if the viewer is not in this data, the previous role is kept.
			for (Member member : (List<Member>) data) {
				if (member.user.getUid().equals(user.getUid())) {
					mLocTag = member.tag;
					break;
				}
			}
			((MemberAdapter) getAdapter()).setTag(mLocTag);
		}

		public static class OptionFragment extends DialogFragment {

			public static OptionFragment newInstance(final String groupId,
					final int tag, final Member member) {
				OptionFragment f = new OptionFragment();

				Bundle args = new Bundle();
				args.putString("id", groupId);
				args.putInt("tag", tag);
				args.putParcelable("member", member);
				f.setArguments(args);

				return f;
			}

			@Override
			public Dialog onCreateDialog(Bundle savedInstanceState) {
				String[] entries = null;

				Bundle arguments = getArguments();
				final String groupId = arguments.getString("id");
				int tag = arguments.getInt("tag");
				final Member member = (Member) arguments.getParcelable("member");
				// Options depend on the viewer's role: 1 gets all three actions and 2 gets only
				// removal. Any other role builds no entries, and no dialog is returned.
				switch (tag) {
				case 1:
					entries = new String[] { "移除群组", "设为管理员", "移除管理员" };
					break;
				case 2:
					entries = new String[] { "移除群组" };
					break;
				}

				if (entries == null) {
					return null;
				}

				return new AlertDialog.Builder(getActivity()).setItems(entries,
						new DialogInterface.OnClickListener() {
							// The value of which is the index into entries, so a viewer with role
							// 2 can only ever send 0.
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Forward the chosen option to the member list
								((MemberListFragment) getTargetFragment()).onClick(
										dialog, which, groupId, member);
							}
						}).show();
			}
		}
	}
}
