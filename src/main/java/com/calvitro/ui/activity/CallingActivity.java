/*
 * Shows the call screen, with a radio group in a custom action bar view that switches one
 * container between a call-record fragment and a contacts fragment. The search field's IME search
 * action opens a search activity chosen by whichever fragment currently fills the container. The
 * YUser from the launching intent is passed to the contacts fragment and to the friends search.
 * The activity registers itself with ScreenManager on creation.
 */
package com.calvitro.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.calvitro.R;
import com.calvitro.entity.YUser;
import com.calvitro.ui.fragment.UserCallFragment;
import com.calvitro.ui.fragment.UserFriendsCallFragment;
import com.calvitro.utils.ScreenManager;

public class CallingActivity extends ChatBehaviorActivity implements
        OnClickListener, OnCheckedChangeListener {

    /**
     * Never changed; given as the type to UserFriendsCallFragment, while the search intent passes
     * the literal 3 as extra_type.
     */
    private int typeY = 3;
    EditText searchEdit;
    YUser user;
    /**
     * Handles only IME_ACTION_SEARCH and returns true to consume it; every other action returns
     * false, so the default editor handling still runs.
     */
    public TextView.OnEditorActionListener onEditorAction = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            boolean result = false;
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                String keyword = searchEdit.getText().toString();
                FragmentManager fragmentManager = getSupportFragmentManager();
                Fragment fragment = fragmentManager
                        .findFragmentById(R.id.container_calling);
                // Example: with the contacts fragment showing, the keyword goes to
                // FriendsSearchActivity with the user, flag false and extra_type 3; with the
                // record fragment or an empty container, only the keyword goes to
                // FriendsCallSearchActivity.
                if (fragment instanceof UserFriendsCallFragment) {
                    Intent intent = new Intent(CallingActivity.this,
                            FriendsSearchActivity.class);
                    intent.putExtra("keyword", keyword);
                    // The cast selects the Parcelable overload of putExtra.
                    intent.putExtra("user", (Parcelable) user);// 需要个人信息...
                    intent.putExtra("flag", false);
                    intent.putExtra("extra_type", 3);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(CallingActivity.this,
                            FriendsCallSearchActivity.class);
                    intent.putExtra("keyword", keyword);
                    startActivity(intent);
                }
                // Cleared after launching, so the field is empty when the user comes back.
                searchEdit.setText("");
                result = true;
            }
            return result;
        }
    };

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        FragmentManager fm = getSupportFragmentManager();
        switch (checkedId) {
            case R.id.rb_calling_record:
                fm.beginTransaction()
                        .replace(R.id.container_calling, UserCallFragment.newInstance())
                        .commitAllowingStateLoss();
                break;
            case R.id.rb_calling_contacts:
                fm.beginTransaction()
                        .replace(R.id.container_calling, UserFriendsCallFragment.newInstance(typeY, user))
                        .commitAllowingStateLoss();
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_nav_back:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calling);
        // May be null if the extra is missing; it is passed on unchanged.
        user = getIntent().getParcelableExtra("user");
        searchEdit = (EditText) findViewById(R.id.et_txt_calling);
        searchEdit.setOnEditorActionListener(onEditorAction);
        searchEdit.setOnClickListener(this);
        FragmentManager fm = getSupportFragmentManager();
        // Adds the first fragment only when the container is empty, so a recreated activity keeps
        // the fragment the FragmentManager restored.
        if (fm.findFragmentById(R.id.container_calling) == null) {
            fm.beginTransaction()
                    .replace(R.id.container_calling,
                            UserFriendsCallFragment.newInstance(typeY, user))
                    .commitAllowingStateLoss();
        }
        ActionBar actionBar = getSupportActionBar();
        // The custom view supplies both the radio group and the back arrow wired below.
        View customView = View.inflate(this, R.layout.titlemianactivity, null);
        RadioGroup radioGroup = (RadioGroup) customView
                .findViewById(R.id.group);
        radioGroup.setOnCheckedChangeListener(this);
        customView.findViewById(R.id.iv_nav_back).setOnClickListener(this);
        ActionBar.LayoutParams lp = new ActionBar.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.CENTER);
        actionBar.setCustomView(customView, lp);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setTitle("电话");
        ScreenManager.getScreenManager().pushActivity(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                result = true;
                break;

            default:
                result = false;
                break;
        }

        return result;
    }
}
