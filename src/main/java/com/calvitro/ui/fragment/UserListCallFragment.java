/*
 * A pull-to-load user list whose concrete subclasses supply the data, shown with UserListAdapter
 * under loader id 1.
 */
package com.calvitro.ui.fragment;

import com.calvitro.app.ArrayAdapterCompat;
import com.calvitro.app.SPullLoadListFragmentCompat;

public abstract class UserListCallFragment extends SPullLoadListFragmentCompat {

    private UserListAdapter adapter;

    @Override
    protected int getLoaderId() {
        return 1;
    }

    @Override
    protected ArrayAdapterCompat onCreateListAdapter() {
        adapter = new UserListAdapter(getActivity());
        return adapter;
    }


    @Override
    public void onDestroy() {
        // The adapter's image loader is stopped before the base teardown. The adapter may be null
        // if no list adapter was ever created.
        if (adapter != null && adapter.imageLoader != null) {
            adapter.imageLoader.stop();
        }

        super.onDestroy();
    }
}
