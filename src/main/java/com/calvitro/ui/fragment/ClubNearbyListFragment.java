package com.calvitro.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.calvitro.model.ClubModel;
import com.calvitro.ui.activity.ClubListDetailActivity;

import java.util.List;

import org.json.JSONException;

/**
 * Paged list of nearby clubs. Tapping a row opens its detail screen.
 */
public class ClubNearbyListFragment extends ClubListFragment {

    private int clubType = 0;
    /**
     * Fixed sort order passed to every page request.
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
        clubType = args.getInt("clubType");

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        super.onItemClick(parent, view, position, id);

        // List positions count header rows, so they are subtracted to index the adapter. Positions
        // at or past the adapter count are ignored.
        position = position - getListView().getHeaderViewsCount();
        if (position < getAdapter().getCount()) {
            Intent i = new Intent(getActivity(), ClubListDetailActivity.class);
            // Items must be Parcelable to travel in the Intent.
            i.putExtra("club", (Parcelable) getAdapter().getItem(position));
            startActivity(i);
        }
    }

    @Override
    protected List onLoadData(Context context, Integer page) throws JSONException {
        return ClubModel.getClubs(context, clubType, sort, page);
    }
}
