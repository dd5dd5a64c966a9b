/*
 * A pull-to-load user list shown through UserListAdapter under loader id 1, with the data left to
 * subclasses. A row tap goes to super first. It then opens MineActivity when the row is the cached
 * signed-in user, or UserActivity otherwise.
 */
package com.calvitro.ui.fragment;

import android.content.Intent;
import android.os.Parcelable;
import android.view.View;
import android.widget.AdapterView;

import com.calvitro.app.ArrayAdapterCompat;
import com.calvitro.app.SPullLoadListFragmentCompat;
import com.calvitro.entity.YUser;
import com.calvitro.ui.activity.user.MineActivity;
import com.calvitro.ui.activity.user.UserActivity;
import com.calvitro.utils.YCache;

public abstract class UserListFragment extends SPullLoadListFragmentCompat {

    private UserListAdapter adapter;

    @Override
    protected int getLoaderId() {
        // Returns the same loader id as UserListCallFragment.
        return 1;
    }

    @Override
    protected ArrayAdapterCompat onCreateListAdapter() {
        adapter = new UserListAdapter(getActivity());
        return adapter;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Here the image loader is stopped after super.onDestroy(), which is the reverse of
        // UserListCallFragment.
        if (adapter != null && adapter.imageLoader != null) {
            adapter.imageLoader.stop();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        super.onItemClick(parent, view, position, id);

        // Removes the header rows from the position, so the index matches the adapter. Positions
        // at or past the item count, such as a footer, open nothing.
        position -= getListView().getHeaderViewsCount();
        if (position < getAdapter().getCount()) {
            YUser user = (YUser) getAdapter().getItem(position);
            if (user.getUid().equals(YCache.getCacheUser(getActivity()).getUid())) {
                Intent intent = new Intent(getActivity(), MineActivity.class);
                intent.putExtra("user", (Parcelable) user);
                startActivity(intent);
            } else {
                Intent intent = new Intent(getActivity(), UserActivity.class);
                intent.putExtra("user", (Parcelable) user);
                // Only UserActivity receives the row's adapter index, as the "position" extra.
                intent.putExtra("position", position);
                startActivity(intent);
            }

        }
    }
}
