/*
 * Runs a search for the keyword from the intent. Kind 4 looks up groups in a background task. It
 * opens the first match in GroupDetailActivity or shows an error toast, then closes either way.
 * Any other kind puts SearchFriendsListFragment in the content view. That fragment loads pages
 * either by a general user search or by a search scoped to the kind and user. The kind and user
 * are static, so the nested fragment reads whatever the latest onCreate stored.
 */
package com.calvitro.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.calvitro.R;
import com.calvitro.app.SAsyncTask;
import com.calvitro.entity.Group;
import com.calvitro.entity.YUser;
import com.calvitro.model.ComModel;
import com.calvitro.model.GroupModel;
import com.calvitro.ui.fragment.UserListFragment;
import com.calvitro.widget.SToast;

import java.util.List;

import org.json.JSONException;

public class FriendsSearchActivity extends ChatBehaviorActivity {
	String keyword;
	/**
	 * Static so the static nested fragment can read them. They hold the values from the most
	 * recent onCreate of any instance.
	 */
	static int type = 1;
	/**
	 * 接收当前页面的用户。
	 */
	static YUser user;
	/**
	 * 判断走判断好友搜索，or 粉丝，关注，好友页面传的是user
	 */
	private boolean isFrendsSearch;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		keyword = getIntent().getStringExtra("keyword");
		type = getIntent().getIntExtra("extra_type", 1);
		user = getIntent().getParcelableExtra("user");
		// Defaults to true, which selects the general user search when the extra is missing.
		isFrendsSearch = getIntent().getBooleanExtra("flag", true);
		FragmentManager manager = getSupportFragmentManager();
		// The group path sets no layout and adds no fragment. The activity only hosts the
		// background task and its toast.
		if(type == 4){
			selectGroup();
			ActionBar actionBar = getSupportActionBar();
			actionBar.setTitle("搜索群组");
		}else{
			if (manager.findFragmentById(android.R.id.content) == null)
				manager.beginTransaction()
						.replace(android.R.id.content, SearchFriendsListFragment.newInstance(keyword, isFrendsSearch))
						.commitAllowingStateLoss();
		}
	}
	
	private void selectGroup() {
		new SAsyncTask<Void, Void, List<Group>>(this, R.string.task_loading){

			@Override
			protected List<Group> doInBackground(FragmentActivity activity, Void... params) throws JSONException {
				// Only the first result page is fetched, and only its first group is used.
				return GroupModel.searchGroups(activity, keyword, 1);
			}

			protected void onPostExecute(FragmentActivity activity, List<Group> result) {
				super.onPostExecute(activity, result);
				if(!result.isEmpty()){
					Group group = result.get(0);
					Intent intent = new Intent(activity, GroupDetailActivity.class);
					intent.putExtra("group", group);
					startActivity(intent);
				} else {
					SToast.makeText(activity, "您输入的群组号码有误，请重新输入！", Toast.LENGTH_SHORT).show();
				}
				// finish runs in both branches, so this screen never stays open after a group
				// search.
				finish();
			};
		}.execute((Void[]) null);
		
	}

	public static class SearchFriendsListFragment extends UserListFragment {
		private String keyword;
		private boolean isFrendsSearch;
		public static SearchFriendsListFragment newInstance(String keyword, boolean isFrendsSearch) {
			SearchFriendsListFragment fragment = new SearchFriendsListFragment();
			Bundle args = new Bundle();
			args.putString("keyword", keyword);
			args.putBoolean("isFrendsSearch", isFrendsSearch);
			fragment.setArguments(args);
			return fragment;
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			keyword = getArguments().getString("keyword");
			isFrendsSearch = getArguments().getBoolean("isFrendsSearch");
		}

		@Override
		protected List<YUser> onLoadData(Context context, Integer page) throws JSONException {
			List<YUser> users = null;
			if (isFrendsSearch) {
				// The general search uses only the keyword and the page. The other arguments are
				// fixed at 0, 0, null and null.
				users = ComModel.searchUserList(context, keyword, 0, 0, null, null, page);
			} else {
				// Reads the outer activity's static type and user, which onCreate sets before this
				// fragment is added.
				users = ComModel.userFootingSearch(context, type, keyword, user, page);
			}
			return users;
		}
	}
}
