/*
 * A list of users tied to one given user, opened from newInstance with an integer type and that
 * user. Loaded rows come from ComModel.user_footingList, which gets the type, the user and the
 * loader's integer argument. Tapping a row opens that row's user in UserActivity.
 */
package com.calvitro.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.AdapterView;

import com.calvitro.entity.YUser;
import com.calvitro.model.ComModel;
import com.calvitro.ui.activity.user.UserActivity;

import java.util.List;

import org.json.JSONException;

public class UserFriendsFragment extends UserListFragment {

    private int type;
    private YUser user;

    /**
     * The arguments carry the type and user under the keys "extra_type" and "user", which onCreate
     * reads back. So the fragment must be built here, or getArguments() is null there.
     */
    public static UserFriendsFragment newInstance(int type, YUser user) {
        UserFriendsFragment fragment = new UserFriendsFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("extra_type", type);
        bundle.putParcelable("user", user);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        type = getArguments().getInt("extra_type");
        user = (YUser) getArguments().getParcelable("user");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // List headers take the first positions, so they are subtracted to get the adapter index.
        // For example, with one header, a tap at position 3 becomes item 2.
        position -= getListView().getHeaderViewsCount();
        // Taps past the adapter's items, such as a footer row, do nothing. This override does not
        // call super, so even the signed-in user opens UserActivity rather than MineActivity.
        if (position < getAdapter().getCount()) {
            YUser user = (YUser) getAdapter().getItem(position);
            Intent intent = new Intent(getActivity(), UserActivity.class);
            intent.putExtra("user", (Parcelable) user);
            startActivity(intent);
        }
    }

    @Override
    protected List onLoadData(Context context, Integer integer) throws JSONException {
        return ComModel.user_footingList(context, type, integer, user);
    }
}
