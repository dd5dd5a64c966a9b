/*
 * Lists a user's friends in UserFriendsFragment and offers a keyword search. The list type and
 * user come from the intent, default type 2, and both go to the fragment. On the keyboard's search
 * action, FriendsSearchActivity opens with the keyword, the same type and the same user. The
 * activity registers itself with ScreenManager on each creation.
 */
package com.calvitro.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;
import com.calvitro.R;
import com.calvitro.entity.YUser;
import com.calvitro.ui.fragment.UserFriendsFragment;
import com.calvitro.utils.ScreenManager;

public class FriendsActivity extends ChatBehaviorActivity {

    /**
     * Type 2 is used whenever the caller sends no extra_type, both for the fragment and for
     * searches.
     */
    int typeY = 2;
    YUser user;
    EditText searchEdit;

    public TextView.OnEditorActionListener onEditorAction = new TextView.OnEditorActionListener() {

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            boolean handled = false;
            // Only the search action is consumed; other actions return false, so the default
            // editor handling still runs.
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                // The keyword is passed untrimmed and may be empty.
                String content = searchEdit.getText().toString();
                Intent intent = new Intent(FriendsActivity.this, FriendsSearchActivity.class);
                intent.putExtra("keyword", content);
                intent.putExtra("extra_type", typeY);
                intent.putExtra("user", (Parcelable) user);
                startActivity(intent);
                handled = true;
            }
            return handled;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friends_contacts);

        Intent intent = getIntent();
        typeY = intent.getIntExtra("extra_type", 2);
        user = intent.getParcelableExtra("user");

        searchEdit = (EditText) findViewById(R.id.search_keyword);
        searchEdit.setOnEditorActionListener(onEditorAction);

        FragmentManager fm = getSupportFragmentManager();
        // The fragment is created only when the container is empty, so a recreated activity keeps
        // the restored fragment.
        if (fm.findFragmentById(R.id.contacts_content) == null) {
            UserFriendsFragment fragment = UserFriendsFragment.newInstance(typeY, user);
            fm.beginTransaction().replace(R.id.contacts_content, fragment)
                .commitAllowingStateLoss();
        }
        // Runs on every onCreate, recreations included.
        ScreenManager.getScreenManager().pushActivity(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;

            default:
                handled = false;
                break;
        }
        return handled;
    }
}
