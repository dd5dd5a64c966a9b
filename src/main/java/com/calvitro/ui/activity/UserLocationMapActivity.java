/*
 * Shows one geographic point on a map with a text popup above it. The activity reads latitude,
 * longitude, label and title from its launching intent and sets the title on the action bar. It
 * adds a LocationFragment to the content area only when none is there yet, so a recreated activity
 * keeps its restored fragment instead of stacking a second one. The fragment gets the values
 * through its argument bundle. Once its activity exists, it places a marker overlay at the point,
 * refreshes the map and shows the label as a bitmap popup at the same point.
 */
package com.calvitro.ui.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.Loader;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationOverlay;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.mapapi.map.PopupClickListener;
import com.baidu.mapapi.map.PopupOverlay;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.calvitro.R;
import com.calvitro.ui.fragment.MapFragment;
import com.calvitro.utils.ViewUtils;

public class UserLocationMapActivity extends ChatBehaviorActivity{

    public static class LocationFragment extends MapFragment {

        /**
         * Packs the coordinates and label under the keys "lat", "lng" and "text", which
         * onActivityCreated reads back. Argument bundles survive fragment recreation, unlike
         * values passed through a constructor.
         */
        public static LocationFragment newInstance(double lat, double lng, String address) {

            LocationFragment fragment = new LocationFragment();

            Bundle args = new Bundle();
            args.putDouble("lat", lat);
            args.putDouble("lng", lng);
            args.putString("text", address);

            fragment.setArguments(args);

            return fragment;
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);

            Bundle args = getArguments();
            double lat = args.getDouble("lat");
            double lng = args.getDouble("lng");
            String text = args.getString("text");

            // mapView is inherited from MapFragment. This overlay holds the single marker, drawn
            // with the icon_markd drawable.
            MyOverlay overLay = new MyOverlay(getResources().getDrawable(R.drawable.icon_markd), mapView);

            // GeoPoint takes coordinates in microdegrees
            GeoPoint item = new GeoPoint((int) (lat*1e6), (int) (lng*1e6));

            // The item's title is the label and its snippet is empty.
            overLay.addItem(new OverlayItem(item, text,""));

            mapView.getOverlays().add(overLay);
            // Redraws the map so the newly added overlay appears.
            mapView.refresh();

            // The click listener has an empty body, so tapping the popup has no effect.
            pop = new PopupOverlay(mapView, new PopupClickListener() {
                @Override
                public void onClickedPopup(int arg0) {

                }
            });

            // The label is drawn by a TextView with the map_point background, then turned into a
            // bitmap, because this showPopup call takes a bitmap and not a view.
            TextView textView = new TextView(getActivity());
            textView.setText(text);
            textView.setBackgroundResource(R.drawable.map_point);
            pop.showPopup(ViewUtils.getBitmapFromView(textView), item, 74);
        }

        @Override
        public Loader onCreateLoader(int id, Bundle args) {
            // Returns null, so this fragment supplies no loader.
            return null;
        }

        public class MyOverlay extends ItemizedOverlay {

            public MyOverlay(Drawable marker, MapView mapView) {
                super(marker, mapView);
            }

            @Override
            public boolean onTap(GeoPoint item, MapView mapView) {
                return super.onTap(item, mapView);
            }
        }

        private PopupOverlay pop;

        public class LocationOverlay extends MyLocationOverlay {

            public LocationOverlay(MapView mapView) {
                super(mapView);
            }

            @Override
            protected boolean dispatchTap() {
                return true;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // A missing extra gives 0.0 for that coordinate. The label and title are null when their
        // extras are absent.
        double lat = intent.getDoubleExtra("lat", 0.0d);
        double lng = intent.getDoubleExtra("lng", 0.0d);
        String label = intent.getStringExtra("text");

        String title = intent.getStringExtra("extra_title");

        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(title);

        FragmentManager fm = getSupportFragmentManager();

        if (fm.findFragmentById(android.R.id.content) == null) {
            // commitAllowingStateLoss lets the add go through even after the activity state has
            // been saved. In that case the fragment may be missing when the activity is restored.
            fm.beginTransaction().add(android.R.id.content, LocationFragment.newInstance(lat, lng, label)).commitAllowingStateLoss();
        }
    }
}
