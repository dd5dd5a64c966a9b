/*
 * Base for pull-to-load feed lists. It supplies the loader id and a `DynamicListAdapter`, and
 * leaves page loading to subclasses.
 */
package com.calvitro.ui.fragment;

import com.calvitro.app.ArrayAdapterCompat;
import com.calvitro.app.SPullLoadListFragmentCompat;

public abstract class DynamicListFragment extends SPullLoadListFragmentCompat {
    private DynamicListAdapter adapter;

    @Override
    protected int getLoaderId() {
        // Fixed loader id for this list's loader.
        return 15;
    }

    @Override
    protected ArrayAdapterCompat onCreateListAdapter() {
        adapter = new DynamicListAdapter(getActivity());
        return adapter;
    }

    @Override
    public void onDestroy() {
        // Stops the adapter's image loader before the fragment is torn down. The checks cover a
        // fragment whose adapter or loader was never created.
        if(adapter!=null&&adapter.imageLoader!=null){
            adapter.imageLoader.stop();
        }
        super.onDestroy();
    }
}
