/*
 * Shows a club's check-in photos. The activity reads a Club from the "club" extra, places
 * SignAblumsFragment in the content area and titles the bar with the club name followed by a fixed
 * suffix. The nested fragment loads photos through StatusModel.getSignPhoto. On a tap it fetches
 * the sender's profile in the background and opens either the user's own page or another user's
 * page.
 */
package com.calvitro.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.calvitro.R;
import com.calvitro.app.SAsyncTask;
import com.calvitro.entity.Club;
import com.calvitro.entity.YUser;
import com.calvitro.model.StatusModel;
import com.calvitro.model.UserModel;
import com.calvitro.ui.activity.user.MineActivity;
import com.calvitro.ui.activity.user.UserActivity;
import com.calvitro.ui.fragment.PhotoFragment;
import com.calvitro.utils.YCache;

import java.util.List;

import org.json.JSONException;

public class SignAblumsActivity extends ChatBehaviorActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final Club club = (Club) getIntent().getParcelableExtra("club");
		// A missing extra ends the activity with a RuntimeException before anything is shown.
		if(club == null) throw new RuntimeException("user is null");
		
		final FragmentManager fm = getSupportFragmentManager();
		Fragment fragment = fm.findFragmentById(android.R.id.content);
		if(fragment == null) {
			// The fragment is created only when none is present, so a restored one is kept; the
			// club travels in the fragment arguments, so it survives recreation.
			fragment = SignAblumsFragment.newInstance(club);
			fm.beginTransaction().replace(android.R.id.content, fragment).commitAllowingStateLoss();
		}
		getSupportActionBar().setTitle(club.getName()+"的签到相册");
	}

	public static class SignAblumsFragment extends PhotoFragment {

		private  Club club;
		private  List yStatuss;

		public static  SignAblumsFragment newInstance(Club club) {
			SignAblumsFragment fragment = new SignAblumsFragment();
			final Bundle args = new Bundle();
			args.putParcelable("club", club);
			fragment.setArguments(args);
			return fragment;
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			club = getArguments().getParcelable("club");
		}
		
		
		@Override
		protected List onLoadChildData(Context context, Integer page) throws JSONException {
			List result = null;
			// Only page 1 is fetched and any later page returns null; the loaded list is also kept
			// in yStatuss.
			if (page == 1) {    
				yStatuss   = StatusModel.getSignPhoto(context,club, page);
				result = yStatuss; 
			}

			return result;
		}

		@Override
		public void onPhotoItemClick(int position) {
			final PhotoAdapter adapter = (PhotoAdapter) getAdapter();
			// The sender of the tapped item is cast to YUser and only its uid is used; the full
			// profile is loaded fresh from the server.
			final YUser infromobile = (YUser) adapter.getRealItem(position).getSender();
			final String uid = infromobile.getUid();
			new SAsyncTask<Void, Void, YUser>(getActivity(), R.string.loading) {

				@Override
				protected YUser doInBackground(FragmentActivity activity,
						Void... params) throws JSONException {
					return UserModel.getUser(SignAblumsFragment.this.getActivity(), uid);
				}

				@Override
				protected void onPostExecute(FragmentActivity activity,
						YUser result) {
					super.onPostExecute(activity, result);
					// A null user from the server raises a NullPointerException instead of opening
					// a page.
					if(result != null) {
						final Context context = SignAblumsFragment.this.getActivity();
						final String user = YCache.getCacheUser(context).getUid();
						// The fetched uid is compared with the cached logged-in user's uid: equal
						// opens MineActivity, otherwise UserActivity, and both receive the user
						// under "user".
						if (result.getUid().equals(user)) {// 是自己
							final Intent intent = new Intent(context,
									MineActivity.class);
							intent.putExtra("user", (Parcelable) result);
							SignAblumsFragment.this.startActivity(intent);
						} else {// 别人
							final Intent intent = new Intent(context,
									UserActivity.class);
							intent.putExtra("user", (Parcelable) result);
							SignAblumsFragment.this.startActivity(intent);

						}
					} else throw new NullPointerException();
					
				}

			}.execute((Void[]) null);
			
		}
	}
}
