/*
 * Lists nearby groups from GroupModel.nearbyGroups, passing the loader's Integer argument
 * unchanged, and opens the detail screen of a tapped group. It inherits the adapter, the loader id
 * and the image loader shutdown from GroupListFragment.
 */
package com.calvitro.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.calvitro.entity.Group;
import com.calvitro.model.GroupModel;
import com.calvitro.ui.activity.GroupDetailActivity;

import java.util.List;

import org.json.JSONException;

public class GroupNearbyListFragment extends GroupListFragment {

    public static GroupNearbyListFragment newInstance() {
        GroupNearbyListFragment instance = new GroupNearbyListFragment();
        Bundle args = new Bundle();
        instance.setArguments(args);
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        getSherlockActivity().getSupportActionBar();
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        super.onItemClick(parent, v, position, id);
        // The header count is removed from the list position to index the adapter. A tap on a row
        // beyond the last item, such as a footer, does nothing.
        int dataPosition = position - getListView().getHeaderViewsCount();
        if (dataPosition < getAdapter().getCount()) {
            Group item = (Group) getAdapter().getItem(dataPosition);
            Intent intent = new Intent(getActivity(), GroupDetailActivity.class);
            // The tapped Group is handed to GroupDetailActivity under the key "group", as the
            // adapter's avatar click also does.
            intent.putExtra("group", item);
            startActivity(intent);
        }
    }

    @Override
    protected List onLoadData(Context context, Integer params) throws JSONException {
        return GroupModel.nearbyGroups(context, params);
    }
}
