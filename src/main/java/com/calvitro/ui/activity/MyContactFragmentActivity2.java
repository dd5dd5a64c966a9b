/*
 * A contacts screen with four tabs (friends, following, fans and groups) that share one fragment
 * container, R.id.fragment, and switch between them through the `type` field. onCreate wires the
 * views, marks the friends tab as selected, and adds a friends list only when no fragment was
 * restored. onResume then replaces the container again for whatever `type` holds. Each tab click
 * updates the highlighting, the red dots and `type` before it replaces the fragment. The group tab
 * also shows the top buttons and checks a stored visit time to toggle a new-status icon. Group
 * creation first runs a background check and opens the create screen only when the check returns
 * "0".
 */
package com.calvitro.ui.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.calvitro.R;
import com.calvitro.app.SAsyncTask;
import com.calvitro.entity.YUser;
import com.calvitro.model.GroupModel;
import com.calvitro.ui.fragment.GroupContactFragment;
import com.calvitro.ui.fragment.UserFriendsFragment;
import com.calvitro.widget.SToast;

import org.json.JSONException;

/**
 * 新好友 粉丝 关注 列表fragment
 */
public class MyContactFragmentActivity2 extends ChatBehaviorActivity implements View.OnClickListener {

    private LinearLayout layout;
    private static final int REQUEST_CREATE_GROUP = 1;
    private TextView createGroup;// 创建群
    private TextView groupStatus;// 群动态列表

    private TextView friednsRed, followRed, fansRed, groupRed;
    private TextView friendsT, followT, fansT, groupT;
    private TextView searchEdit;// 搜索框

    private ImageView groupNewStatus;

    private YUser user;

    /**
     * The field initializer sets 3 for each new activity instance, so a recreated screen opens on
     * the friends tab again. The value decides which fragment onResume and onClick install, and
     * which extras the search click sends.
     */
    private int type = 3; // type 1 关注 2 粉丝 3朋友 4群

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_contact);
        user = getIntent().getParcelableExtra("user");

        // The field is typed as TextView but cast to EditText here. Tapping it opens
        // SearchActivity instead of accepting typing in place.
        searchEdit = (EditText) findViewById(R.id.search);
        searchEdit.setOnClickListener(this);

        layout = (LinearLayout) findViewById(R.id.top_button_layout);
        createGroup = (TextView) findViewById(R.id.top_right);
        groupStatus = (TextView) findViewById(R.id.top_left);
        createGroup.setOnClickListener(this);
        groupStatus.setOnClickListener(this);
        // Both top buttons stay hidden until the group tab is clicked. No other branch makes them
        // visible.
        createGroup.setVisibility(View.GONE);
        groupStatus.setVisibility(View.GONE);

        friednsRed = (TextView) findViewById(R.id.today_news);
        followRed = (TextView) findViewById(R.id.status_follow_news);
        fansRed = (TextView) findViewById(R.id.status_fans_news);
        groupRed = (TextView) findViewById(R.id.group_news);

        friendsT = (TextView) findViewById(R.id.status_visited);
        followT = (TextView) findViewById(R.id.status_follow);
        fansT = (TextView) findViewById(R.id.status_fans);
        groupT = (TextView) findViewById(R.id.group);

        // 新动态提醒
        groupNewStatus = (ImageView)findViewById(R.id.group_news_main);

        // The initial highlighting matches the default type 3, the friends tab.
        friendsT.setSelected(true);
        followT.setSelected(false);
        fansT.setSelected(false);
        groupT.setSelected(false);
        findViewById(R.id.status_visited).setOnClickListener(this);
        findViewById(R.id.status_follow).setOnClickListener(this);
        findViewById(R.id.status_fans).setOnClickListener(this);
        findViewById(R.id.group).setOnClickListener(this);

        // 群动态新动态提醒
        groupNewStatus.setVisibility(View.GONE);
        final FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = fm.findFragmentById(R.id.fragment);
        // The container is filled only when it is empty, so a fragment restored after recreation
        // is not stacked under a second one. onResume replaces the container anyway on every
        // resume.
        if (fragment == null) {
            fm.beginTransaction()
                    .replace(R.id.fragment, UserFriendsFragment.newInstance(type, user))
                    .commitAllowingStateLoss();
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        final MenuInflater inflater = new MenuInflater(this);
        inflater.inflate(R.menu.menu_new_friends, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handle = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.add:
                Intent intent = new Intent(this, AddFriendsAndGroupActivity.class);
                // The cast selects the Parcelable overload of putExtra, so the user travels as a
                // parcel under the "user" key.
                intent.putExtra("user", (Parcelable) user);
                startActivity(intent);
                break;

            default:
                handle = false;
                break;
        }
        // Returning false for unknown items lets other handlers still process them.
        return handle;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    // 不同type 启动不同的 fragment 页面
    @Override
    protected void onResume() {
        super.onResume();
        final FragmentManager fm = getSupportFragmentManager();
        // Because this runs on every resume, returning from any other screen reloads a fresh list
        // for the current tab. Types 3, 1 and 2 all use UserFriendsFragment with the type passed
        // through. Type 4 uses GroupContactFragment instead.
        switch (type) {
            case 3:
            case 1:
            case 2:
                fm.beginTransaction()
                        .replace(R.id.fragment, UserFriendsFragment.newInstance(type, user))
                        .commitAllowingStateLoss();
                break;
            case 4:
                fm.beginTransaction()
                        .replace(R.id.fragment, GroupContactFragment.newInstance(user))
                        .commitAllowingStateLoss();

                // 新的动态提醒
                isShowStatus();
                break;
        }
    }

    @Override
    public void onClick(View v) {
        final FragmentManager fm = getSupportFragmentManager();
        switch (v.getId()) {
            case R.id.search:
                // The group tab sends only index 2. The other tabs send index 3 together with the
                // current type and flag false, so the search screen knows which list was open.
                if (type == 4) {// 群
                    Intent intent = new Intent(this, SearchActivity.class);
                    intent.putExtra("index", 2);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(this, SearchActivity.class);
                    intent.putExtra("index", 3);
                    intent.putExtra("extra_type", type);
                    intent.putExtra("flag", false);
                    startActivity(intent);
                }
                break;
            case R.id.status_visited:
                // The three person-list tabs hide the top button layout. Only the group tab
                // (further down) shows it.
                layout.setVisibility(View.GONE);
                friednsRed.setVisibility(View.VISIBLE); // 小红点是否显示
                followRed.setVisibility(View.GONE);
                fansRed.setVisibility(View.GONE);
                groupRed.setVisibility(View.GONE);

                friendsT.setSelected(true);
                followT.setSelected(false);
                fansT.setSelected(false);
                groupT.setSelected(false);
                type = 3;
                // Only the friends tab clears the key listener. The follow and fans branches leave
                // it as it was.
                searchEdit.setKeyListener(null);// 让输入框不能编辑
                fm.beginTransaction()
                        .replace(R.id.fragment, UserFriendsFragment.newInstance(type, user))
                        .commitAllowingStateLoss();
                break;
            case R.id.status_follow:
                layout.setVisibility(View.GONE);
                friednsRed.setVisibility(View.GONE);
                followRed.setVisibility(View.VISIBLE);
                fansRed.setVisibility(View.GONE);
                groupRed.setVisibility(View.GONE);

                friendsT.setSelected(false);
                followT.setSelected(true);
                fansT.setSelected(false);
                groupT.setSelected(false);
                type = 1;
                fm.beginTransaction()
                        .replace(R.id.fragment, UserFriendsFragment.newInstance(type, user))
                        .commitAllowingStateLoss();
                break;
            case R.id.status_fans:
                layout.setVisibility(View.GONE);
                friednsRed.setVisibility(View.GONE);
                followRed.setVisibility(View.GONE);
                fansRed.setVisibility(View.VISIBLE);
                groupRed.setVisibility(View.GONE);

                friendsT.setSelected(false);
                followT.setSelected(false);
                fansT.setSelected(true);
                groupT.setSelected(false);
                type = 2;
                fm.beginTransaction()
                        .replace(R.id.fragment, UserFriendsFragment.newInstance(type, user))
                        .commitAllowingStateLoss();
                break;
            case R.id.group:
                // The group tab is the one branch that shows the layout and makes the create and
                // status buttons visible.
                layout.setVisibility(View.VISIBLE);
                friednsRed.setVisibility(View.GONE);
                followRed.setVisibility(View.GONE);
                fansRed.setVisibility(View.GONE);
                groupRed.setVisibility(View.VISIBLE);
                createGroup.setVisibility(View.VISIBLE);
                groupStatus.setVisibility(View.VISIBLE);

                friendsT.setSelected(false);
                followT.setSelected(false);
                fansT.setSelected(false);
                groupT.setSelected(true);
                type = 4;
                fm.beginTransaction()
                        .replace(R.id.fragment, GroupContactFragment.newInstance(user))
                        .commitAllowingStateLoss();

                isShowStatus();

                break;
            case R.id.top_right:
                // The clicked view is passed on so the background task can be constructed with it.
                createGroups(v);
                break;
            case R.id.top_left: // 群动态列表
                Intent intentList = new Intent(this, GroupStatusActivity.class);
                startActivity(intentList);
                break;
        }
    }

    private void createGroups(View v) {

        // The task is built with the activity, the clicked view and the R.string.wait resource.
        // Both callbacks receive the activity as `context`.
        new SAsyncTask<Void, Void, String>(this, v, R.string.wait) {

            @Override
            protected String doInBackground(FragmentActivity context,
                    Void... params) throws JSONException {
                // groupCheck may throw JSONException, which the doInBackground signature declares.
                return GroupModel.groupCheck(context);
            }

            @Override
            protected void onPostExecute(FragmentActivity context,
                    String result) {
                // The superclass callback runs first, before the result is examined.
                super.onPostExecute(context, result);
                // Only the string "0" opens GroupCreateActivity, and "1" shows the one-group limit
                // toast. Null or any other string does nothing, because "0".equals(null) is false.
                if ("0".equals(result)) {
                    // 可以继续创建
                    context.startActivity(new Intent(context, GroupCreateActivity.class));
                }

                if ("1".equals(result)) {
                    SToast.makeText(context, "普通用户只能创建一个群！", Toast.LENGTH_SHORT).show();
                }
            }

        }.execute();

    }

    // 是否显示群动态更新提示
    private void isShowStatus() {
        // The "time" preferences file is opened in private mode.
        SharedPreferences shared = this.getSharedPreferences("time", MODE_PRIVATE); 
        shared.getLong("crowd_news_newest_ctime", 0);
        long  visitTime = shared.getLong("crowd_news_visit_time", 0);
        // The icon appears only while no visit time has been stored, since 0 is the default. Any
        // nonzero value, such as 1500, hides it.
        if (visitTime == 0) {
            groupNewStatus.setVisibility(View.VISIBLE);
        } else {
            groupNewStatus.setVisibility(View.GONE);
        }
    }

}
