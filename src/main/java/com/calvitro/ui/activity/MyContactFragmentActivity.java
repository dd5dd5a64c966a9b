/*
 * A contacts hub screen: each button opens a list or tool screen. The three list buttons open
 * FriendsActivity with the user from this activity's intent and a distinct extra_type. Other
 * buttons open contact sync with the cached user, or the add-friends screen. The action bar's home
 * button acts as back.
 */
package com.calvitro.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;

import com.actionbarsherlock.view.MenuItem;
import com.calvitro.R;
import com.calvitro.entity.YUser;
import com.calvitro.utils.YCache;

public class MyContactFragmentActivity extends ChatBehaviorActivity implements View.OnClickListener {

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.my_friends:
                Intent intent = new Intent(this, FriendsActivity.class);

                // Each list button sends its own extra_type to the same activity: 3 for
                // my_friends, 1 for focus_list and 2 for fans_list.
                typeY = 3;

                intent.putExtra("extra_type", typeY);
                intent.putExtra("user", (Parcelable) user);
                startActivity(intent);

                break;
            case R.id.focus_list:
                Intent intent1 = new Intent(this, FriendsActivity.class);

                typeY = 1;
                intent1.putExtra("extra_type", typeY);
                intent1.putExtra("user", (Parcelable) user);
                startActivity(intent1);
                break;
            case R.id.fans_list:
                Intent fansIntent = new Intent(this, FriendsActivity.class);

                typeY = 2;
                fansIntent.putExtra("extra_type", typeY);
                fansIntent.putExtra("user", (Parcelable) user);
                startActivity(fansIntent);

                break;
            case R.id.coupons_list:
                // The cached user is sent here, not the user from the intent that the list buttons
                // forward.
                Intent intent3 = new Intent(this, SyncContactsActivity.class);
                intent3.putExtra("user", (Parcelable) YCache.getCacheUser(this));
                startActivity(intent3);
                break;
            case R.id.add_friends:
                startActivity(new Intent(this, AddFriendsFragmentActivity.class));
                break;
        }

    }

    /**
     * The user read from the intent in onCreate; it is null if the extra is absent, and it is
     * forwarded unchanged.
     */
    private YUser user;
    /**
     * Holds the extra_type most recently sent; each click sets it again before use.
     */
    private int typeY = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_my_contact);

        findViewById(R.id.my_friends).setOnClickListener(this);
        findViewById(R.id.focus_list).setOnClickListener(this);
        findViewById(R.id.fans_list).setOnClickListener(this);
        findViewById(R.id.coupons_list).setOnClickListener(this);
        findViewById(R.id.add_friends).setOnClickListener(this);
        user = getIntent().getParcelableExtra("user");

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return false;
        }
    }
}
