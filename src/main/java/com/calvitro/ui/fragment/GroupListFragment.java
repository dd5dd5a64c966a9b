/*
 * Base class for pull-loaded group lists. It supplies a GroupListAdapter under loader id 20 and
 * keeps the adapter so that its image loader can be stopped.
 */
package com.calvitro.ui.fragment;

import com.calvitro.app.ArrayAdapterCompat;
import com.calvitro.app.SPullLoadListFragmentCompat;

public abstract class GroupListFragment extends SPullLoadListFragmentCompat {

    private GroupListAdapter adapter;

    @Override
    protected int getLoaderId() {
        return 20;
    }

    @Override
    protected ArrayAdapterCompat onCreateListAdapter() {
        adapter = new GroupListAdapter(getActivity());
        return adapter;
    }
    
    /**
     * 停止ImageLoader
     */
    @Override
    public void onDestroy() {
        /**
         * 停止ImageLoader
         */
        if(adapter!=null&&adapter.imageLoader!=null){
            // Stops pending image loads before the fragment's own teardown runs.
            adapter.imageLoader.stop();
        }
        super.onDestroy();
    }
}
