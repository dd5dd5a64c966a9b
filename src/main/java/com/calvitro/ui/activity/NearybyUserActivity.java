/*
 * Shows the nearby-user list by adding UserNearbyListFragment to the content area, and only when
 * none is already there.
 */
package com.calvitro.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.calvitro.ui.fragment.UserNearbyListFragment;

public class NearybyUserActivity extends ChatBehaviorActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = fm.findFragmentById(android.R.id.content);
        // A fragment restored after recreation is kept instead of adding a duplicate.
        if (fragment == null) {
            fm.beginTransaction()
                    .add(android.R.id.content, new UserNearbyListFragment())
                    .commitAllowingStateLoss();
        }
    }

}
