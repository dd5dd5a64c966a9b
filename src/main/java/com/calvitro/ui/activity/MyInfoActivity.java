/*
 * Shows the signed-in user's profile by hosting MyInfoFragment in the content area, with the user
 * taken from the "user" extra. It relays picked photos from PickPhotoFragment to that fragment.
 * When the fragment reports completion, it returns the edited user with RESULT_OK and finishes.
 */
package com.calvitro.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.actionbarsherlock.view.MenuItem;
import com.calvitro.entity.YUser;
import com.calvitro.ui.fragment.MyInfoFragment;
import com.calvitro.ui.fragment.PickPhotoFragment;

public class MyInfoActivity extends ChatBehaviorActivity implements
        MyInfoFragment.Callback, PickPhotoFragment.CallBack {

    private MyInfoFragment myInfoFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final YUser user = getIntent().getParcelableExtra("user");

        // A missing "user" extra would make getNickName throw here, before any fragment is set up.
        getSupportActionBar().setTitle(user.getNickName());

        final FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = fm.findFragmentById(android.R.id.content);
        if (fragment == null) {
            // The fragment is created only on this path; a restored one is reused below.
            fragment = myInfoFragment = new MyInfoFragment().newInstance(user);
            fm.beginTransaction()
                    .add(android.R.id.content, fragment)
                    .commitAllowingStateLoss();
        }
        // Both paths end here, so the field always holds the hosted fragment. A restored fragment
        // in the content area is assumed to be a MyInfoFragment.
        myInfoFragment = (MyInfoFragment) fragment;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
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

    @Override
    public void onMyDone(YUser user) {
        Intent intent = new Intent();
        intent.putExtra("user", (Parcelable) user);
        // The caller receives the updated user under the "user" key.
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onPhotoPick(Uri uri) {
        // This relies on onCreate having set myInfoFragment before any pick callback arrives.
        myInfoFragment.onPhotoPick(uri);
    }

    
}
