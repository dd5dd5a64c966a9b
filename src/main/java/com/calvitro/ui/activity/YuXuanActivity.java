package com.calvitro.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.calvitro.ui.fragment.PeripheryChosenFragment;
import com.calvitro.ui.fragment.SDialogFragment;

/**
 * Hosts PeripheryChosenFragment and passes dialog button clicks on to it.
 */
public class YuXuanActivity extends SherlockFragmentActivity implements SDialogFragment.Callback {

    /**
     * When button has been clicked in any SherlockDialogFragment.
     *
     * @param dialog the SherlockDialogFragment that the button event take place in.
     * @param v      the view binder in the SherlockDialogFragment.
     */
    @Override
    public void onClickListener(Fragment dialog, View v) {
        // Only clicks from the dialog tagged PeripheryChosenFragment.TAG are forwarded. The
        // fragment in android.R.id.content must be a PeripheryChosenFragment, or the cast throws.
        if(dialog.getTag()== PeripheryChosenFragment.TAG) {
            PeripheryChosenFragment fragment = (PeripheryChosenFragment) getSupportFragmentManager().findFragmentById(android.R.id.content);
            fragment.onClickListener(dialog, v);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle("预选清单");

        FragmentManager fm = getSupportFragmentManager();

        // Add the fragment only on first creation. A recreated activity keeps the restored one.
        if(fm.findFragmentById(android.R.id.content)==null) {
            fm.beginTransaction().add(android.R.id.content, PeripheryChosenFragment.newInstance()).commitAllowingStateLoss();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = false;

        switch(item.getItemId()) {
            // Home acts as Back. Every other item is reported as unhandled.
            case android.R.id.home:
                // The result is set first: onBackPressed finishes the activity and sends it.
                setResult(RESULT_OK);
                onBackPressed();
                ret = true;
                break;
        }

        return ret;
    }
}
