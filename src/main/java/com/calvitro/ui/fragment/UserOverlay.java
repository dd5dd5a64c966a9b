/*
 * Map overlay for user markers. A tap on marker index i opens UserActivity for the user at the
 * same index in the fragment's markerUsers, which is filled in the same order the items were
 * added.
 */
package com.calvitro.ui.fragment;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Parcelable;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.calvitro.ui.activity.user.UserActivity;

class UserOverlay extends ItemizedOverlay {

    private final UserMapFragment fragment;

    public UserOverlay(UserMapFragment fragment, Drawable drawable, MapView mapView) {
        // getOverlay passes a null default drawable, because every item gets its own marker.
        super(drawable, mapView);
        this.fragment = fragment;
    }

    @Override
    protected boolean onTap(final int i) {
        // The tap index is the marker's index, which finds its user in markerUsers; with no
        // such marker the default handling runs.
        if (i < fragment.markerUsers.size()) {
            Intent intent = new Intent(fragment.getActivity(), UserActivity.class);
            intent.putExtra("user", (Parcelable) fragment.markerUsers.get(i));
            fragment.startActivity(intent);
            return true;
        } else {
            return super.onTap(i);
        }
    }

    @Override
    public boolean onTap(GeoPoint geoPoint, MapView mapView) {
        // Taps on the map itself go straight to the default handling.
        return super.onTap(geoPoint, mapView);
    }


}
