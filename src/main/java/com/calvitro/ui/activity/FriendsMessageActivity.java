/*
 * Shows a paged list of users tied to a given user, with a search box above it. The list kind
 * comes from the "extra_type" intent extra and sets the action bar title. The same kind and the
 * "user" extra go into UserFriendsFragment, which loads each page through
 * ComModel.user_footingList. Tapping a row opens RoomActivity for that user. Pressing the
 * keyboard's search action opens FriendsSearchActivity with the typed keyword and the same kind.
 */
package com.calvitro.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.calvitro.R;
import com.calvitro.entity.YUser;
import com.calvitro.model.ComModel;
import com.calvitro.ui.activity.chat.RoomActivity;
import com.calvitro.ui.fragment.UserListCallFragment;
import com.calvitro.utils.ScreenManager;

import java.util.List;

import org.json.JSONException;

public class FriendsMessageActivity extends ChatBehaviorActivity {
	EditText searchEdit;
	int typeY = 2;
	/**
	 * 接收当前页面的用户。
	 */
	private YUser user ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.friends_search_main);
		Intent intent = getIntent();
		// The kind defaults to 2 when the extra is absent. It is read before the fragment is
		// built, the title is chosen and the search intent is made, and all three use it.
		typeY = intent.getIntExtra("extra_type", 2);
		user = intent.getParcelableExtra("user");
		searchEdit = (EditText) findViewById(R.id.friend_edit);
		searchEdit.setOnEditorActionListener(onEditorAction);
		
		
		FragmentManager manager = getSupportFragmentManager();
		
		// A fragment is added only when the container is empty, so a recreated activity keeps its
		// restored fragment instead of stacking a second one. commitAllowingStateLoss lets the
		// commit go through even if state has already been saved.
		if (manager.findFragmentById(R.id.my_frends_main) == null)
			manager.beginTransaction()
					.replace(R.id.my_frends_main, UserFriendsFragment.newInstance(typeY, user))
					.commitAllowingStateLoss();
		
		ActionBar actionBar = getSupportActionBar();
		// Any kind other than 1, 2 or 3 leaves the title unchanged.
		switch(typeY){
		case 1:
			actionBar.setTitle("关注");
			break;
		case 2:
			actionBar.setTitle("粉丝");
			break;
		case 3:
			actionBar.setTitle("好友");
			break;
		}
		ScreenManager.getScreenManager().pushActivity(this);
	}
	
	/**
	 * Takes its kind and owner user only from its arguments bundle, so the values survive when the
	 * system recreates the fragment.
	 */
	public static class UserFriendsFragment extends UserListCallFragment{

		private int type;
		private YUser user;
		public static UserFriendsFragment newInstance(int type, YUser user){
			UserFriendsFragment fragment = new UserFriendsFragment();
			Bundle bundle = new Bundle();
			bundle.putInt("extra_type", type);
			bundle.putParcelable("user", user);
			fragment.setArguments(bundle);
			return fragment;
		}
		
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// getArguments is read without a check, so the fragment must be made through
			// newInstance.
			type = getArguments().getInt("extra_type");
			user = getArguments().getParcelable("user");
		}
		
		@Override
		public void onItemClick(AdapterView l, View v, int position, long id) {
			super.onItemClick(l, v, position, id);
			// Header rows count in the list position but not in the adapter. With one header,
			// tapping the fourth row (position 3) gives adapter index 2.
			position -= getListView().getHeaderViewsCount();
			// Positions at or past the adapter's end, such as a footer row, open nothing.
			if (position < getAdapter().getCount()){
				Intent intent = new Intent(getActivity(), RoomActivity.class);
				intent.putExtra("user", (Parcelable) getAdapter().getItem(position));
				startActivity(intent);
			}
		}
		
		@Override
		protected List<YUser> onLoadData(Context context, Integer page) throws JSONException {
			// The page number comes from UserListCallFragment's paging. The kind and user are
			// passed through unchanged.
			return ComModel.user_footingList(context, type, page, user);
		}
		
	}
	
	/**
	 *  搜索框输入法动作响应
	 */
	public TextView.OnEditorActionListener onEditorAction = new TextView.OnEditorActionListener() {

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// 判断是否是搜索键
			boolean handled = false;
			// Only the search action is consumed. Other actions return false, so default editor
			// handling still runs. An empty keyword is passed on as it is.
			if (actionId == EditorInfo.IME_ACTION_SEARCH) {
				String searchName = searchEdit.getText().toString();
						Intent intent = new Intent(FriendsMessageActivity.this, FriendsSearchActivity.class);
						intent.putExtra("keyword", searchName);
						// No "flag" extra is added here, so FriendsSearchActivity falls back to
						// its default of true and runs the general user search.
						intent.putExtra("extra_type", typeY);
						startActivity(intent);
						handled =true;
						
			}
			return handled;
		}
	};



	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only the home button is handled, and it acts like the back key. Other items return false
		// so other handlers can take them.
		boolean handle = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			break;

		default:
			handle = false;
			break;
		}
		return handle;
	}
	
}
