/*
 * Shows the photos that StatusModel.getClubPhoto returns for the YUser passed in the intent, using
 * a PhotoFragment subclass that fills the whole content area. A missing user extra stops creation
 * with an exception. Clicking a photo opens StatusPagerActivity at the clicked index, along with
 * the statuses from the last page loaded.
 */
package com.calvitro.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.actionbarsherlock.view.MenuItem;
import com.calvitro.entity.YUser;
import com.calvitro.model.StatusModel;
import com.calvitro.ui.fragment.PhotoFragment;
import com.calvitro.utils.ScreenManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class ClubAblumsActivity extends ChatBehaviorActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        YUser user = this.getIntent().getParcelableExtra("user");
        if (user == null) {
            // Fails fast, because the fragment needs the user for every page request.
            throw new RuntimeException("user is null");
        }
        FragmentManager fm = getSupportFragmentManager();
        // Adds the fragment only on first creation; after a recreation the restored fragment
        // stays.
        if (fm.findFragmentById(android.R.id.content) == null) {
            fm.beginTransaction()
                    .replace(android.R.id.content,
                            ClubPhotoFragment.newInstance(user))
                    .commitAllowingStateLoss();
        }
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

    public static class ClubPhotoFragment extends PhotoFragment {

        private YUser user;
        /**
         * Replaced by each onLoadChildData call, so it holds only the most recently loaded page.
         */
        private List statuses;

        public static ClubPhotoFragment newInstance(YUser user) {
            ClubPhotoFragment f = new ClubPhotoFragment();
            Bundle args = new Bundle();
            args.putParcelable("user", user);
            f.setArguments(args);

            return f;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            Bundle args = getArguments();
            user = args.getParcelable("user");
        }

        @Override
        protected List onLoadChildData(Context context, Integer page) throws JSONException {
            statuses = StatusModel.getClubPhoto(context, user, page);
            return statuses;
        }

        @Override
        public void onPhotoItemClick(int whereClicked) {
            Intent intent = new Intent(getActivity(), StatusPagerActivity.class);
            intent.putExtra("index", whereClicked);
            // The cast requires getClubPhoto to have returned an ArrayList, so the list can be put
            // into the intent.
            intent.putExtra("extra_statuses", (ArrayList) statuses);
            startActivity(intent);
        }
    }

}
