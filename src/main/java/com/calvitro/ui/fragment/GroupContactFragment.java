/*
 * Lists groups from GroupModel.groupsUser and opens the chat room for a tapped group. The user
 * given to newInstance travels in the arguments bundle and is read back in onCreate. The fragment
 * must therefore be built through newInstance, or getArguments() returns null and onCreate fails.
 */
package com.calvitro.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.calvitro.entity.Group;
import com.calvitro.entity.YUser;
import com.calvitro.model.GroupModel;
import com.calvitro.ui.activity.chat.RoomActivity;

import java.util.List;

import org.json.JSONException;

public class GroupContactFragment extends GroupListFragment {

    public static GroupContactFragment newInstance(YUser user) {
        GroupContactFragment instance = new GroupContactFragment();
        Bundle args = new Bundle();
        args.putParcelable("user", user);
        instance.setArguments(args);
        return instance;
    }

    private YUser user;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        user = (YUser) getArguments().getParcelable("user");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        super.onItemClick(parent, v, position, id);
        // Header rows are subtracted to get the adapter index, and taps past the last item are
        // ignored.
        int dataPosition = position - getListView().getHeaderViewsCount();
        if (dataPosition < getAdapter().getCount()) {
            Group item = (Group) getAdapter().getItem(dataPosition);
            Intent intent = new Intent(getActivity(), RoomActivity.class);
            // The tapped group goes to RoomActivity under the key "group".
            intent.putExtra("group", item);
            startActivity(intent);
        }
    }

    @Override
    protected List onLoadData(Context context, Integer params) throws JSONException {
        return GroupModel.groupsUser(context, params);
    }
}
