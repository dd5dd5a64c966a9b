/*
 * Shows groups on a Baidu map, first centered on the cached user location. Loading returns an
 * empty list, and each finished load is stored in groups so that the overlay's tap handler can see
 * it. Moving the map records the new center and forces a reload.
 */
package com.calvitro.ui.fragment;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.calvitro.entity.Group;
import com.calvitro.utils.YCache;

import java.util.ArrayList;
import java.util.List;

public class GroupMapFragment extends MapListFragment<Group> {

    public static GroupMapFragment newInstance() {
        GroupMapFragment instance = new GroupMapFragment();
        Bundle args = new Bundle();
        instance.setArguments(args);
        return instance;
    }

    private GeoPoint centerPoint;
    private LayoutInflater inflater;
    /**
     * Package-visible so that ClubOverlay can read the latest loaded list.
     */
    List groups;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inflater = LayoutInflater.from(getActivity());
        Location mLocation = YCache.getUserLocation(getActivity());
        // GeoPoint takes integer microdegrees, so degrees are scaled by one million and truncated:
        // a latitude of 30.5 becomes 30500000.
        centerPoint = new GeoPoint((int) (mLocation.getLatitude() * 1E6),
                (int) (mLocation.getLongitude() * 1E6));
    }

    private int clubType = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Reads clubType from the arguments. newInstance puts no such key, so Bundle.getInt gives
        // the default 0 unless a caller adds the key.
        clubType = getArguments().getInt("clubType");
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected List loadData(Context context) {
        // No group positions are loaded: an empty list (not null, which the base can't take)
        // leaves the map without group markers.
        return new ArrayList();
    }

    @Override
    protected ItemizedOverlay getOverlay(MapView mapView) {
        return new ClubOverlay(null, mapView);
    }

    @Override
    protected OverlayItem getOverlayItem(Group group, int position) {
        return null;
    }

    @Override
    public void onLoadFinished(Loader loader, List data) {
        super.onLoadFinished(loader, data);
        // The base class handles the load first, and the list is then stored for
        // ClubOverlay.onTap.
        this.groups = data;
    }

    @Override
    public void onMapMoveFinish() {
        super.onMapMoveFinish();
        // The new center is stored before forceLoad starts another load.
        centerPoint = mapView.getMapCenter();
        forceLoad();
    }

    /**
     * Overlay built with no drawable. Taps on an item are consumed whenever a non-empty group list
     * has been loaded.
     */
    class ClubOverlay extends ItemizedOverlay {

        public ClubOverlay(Drawable drawable, MapView mapView) {
            super(drawable, mapView);
        }

        /**
         * overlay被点击时触发此方法
         * 
         * @param i 被点击的overlay id
         * @return 有群组数据时为true，否则为父类的结果
         */
        @Override
        protected boolean onTap(int i) {
            if (groups != null && !groups.isEmpty()) {
                return true;
            } else {
                return super.onTap(i);
            }
        }

        @Override
        public boolean onTap(GeoPoint arg0, MapView arg1) {
            return super.onTap(arg0, arg1);
        }
    }

}
