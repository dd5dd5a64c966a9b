/*
 * Lists nearby clubs of one type, page by page, under a "nearby nightclubs" action bar title. The
 * type comes from the arguments set in `newInstance`. Each page request goes to `ClubModel` with a
 * fixed sort value.
 */
package com.calvitro.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.calvitro.model.ClubModel;

import java.util.List;

import org.json.JSONException;

public class ClubNearbyListFragment extends ClubListFragment {

    private int clubType = 0;
    /**
     * Never changed here, so every page uses sort value 1.
     */
    private int sort = 1;

    public static ClubNearbyListFragment newInstance(int clubType) {
        ClubNearbyListFragment f = new ClubNearbyListFragment();

        Bundle args = new Bundle();
        args.putInt("clubType", clubType);
        f.setArguments(args);

        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        SherlockFragmentActivity activity = getSherlockActivity();
        ActionBar bar = activity.getSupportActionBar();
        bar.setTitle(("附近夜店"));

        Bundle args = getArguments();
        // Needs the bundle created by `newInstance`. It is read before `super.onCreateView`, so
        // the value is in place for loading.
        clubType = args.getInt("clubType");

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected List onLoadData(Context context, Integer page) throws JSONException {
        // Each call passes the page number supplied by the base list fragment, together with the
        // fixed type and sort.
        return ClubModel.getClubs(context, clubType, sort, page);
    }
}
