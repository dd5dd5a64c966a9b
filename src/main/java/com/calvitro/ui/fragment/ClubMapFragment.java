/*
 * Shows nearby clubs as tappable markers on a Baidu map and offers navigation from the user's
 * cached location to a tapped club. Clubs are loaded around `centerPoint`, which starts at the
 * user's location in `onCreate`. Each time the map stops moving, `centerPoint` moves to the new
 * map centre and a fresh load runs. When a load finishes, `clubs` keeps the list so that
 * `ClubOverlay` can look up the tapped club by index. A tap first tries the Baidu Maps app. If
 * that app can't navigate, a dialog offers to install it or to draw a driving route on this map
 * instead.
 */
package com.calvitro.ui.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.mapapi.map.RouteOverlay;
import com.baidu.mapapi.navi.BaiduMapAppNotSupportNaviException;
import com.baidu.mapapi.navi.BaiduMapNavigation;
import com.baidu.mapapi.navi.NaviPara;
import com.baidu.mapapi.search.MKAddrInfo;
import com.baidu.mapapi.search.MKBusLineResult;
import com.baidu.mapapi.search.MKDrivingRouteResult;
import com.baidu.mapapi.search.MKPlanNode;
import com.baidu.mapapi.search.MKPoiResult;
import com.baidu.mapapi.search.MKSearch;
import com.baidu.mapapi.search.MKSearchListener;
import com.baidu.mapapi.search.MKSuggestionResult;
import com.baidu.mapapi.search.MKTransitRouteResult;
import com.baidu.mapapi.search.MKWalkingRouteResult;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.calvitro.R;
import com.calvitro.entity.Club;
import com.calvitro.model.ClubModel;
import com.calvitro.utils.TypeUtils;
import com.calvitro.utils.ViewUtils;
import com.calvitro.utils.YCache;
import com.calvitro.widget.SToast;

import java.util.List;

import org.json.JSONException;

/**
 * Coordinates go to the Baidu map as integer microdegrees: degrees times one million, truncated.
 * For example, a latitude of 39.9 becomes 39900000, and dividing by 1e6 turns it back into
 * degrees.
 */
public class ClubMapFragment extends MapListFragment {
    /**
     * Last list delivered to `onLoadFinished`. It stays null until the first load completes, and
     * taps before then fall through to the default overlay handling.
     */
    List clubs;

    /**
     * Read from the fragment arguments in `onCreateView` and sent with every load as the club type
     * filter.
     */
    private int clubType = 0;
    /**
     * Centre that loads search around. It is set from the user's location in `onCreate` and
     * replaced by the map centre after each pan.
     */
    private GeoPoint centerPoint;
    private LayoutInflater inflater;

    /**
     * Overwritten by every `getOverlayItem` call, so it holds the point of the most recently built
     * marker.
     */
    private GeoPoint p;

    /**
     * Marker overlay whose tap handler reaches back into the owning fragment for the club list,
     * the activity and the map view.
     */
    static class ClubOverlay extends ItemizedOverlay {
        private final ClubMapFragment fragment;

        public ClubOverlay(ClubMapFragment fragment, Drawable marker,
                MapView mapView) {
            super(marker, mapView);
            this.fragment = fragment;
        }

        @Override
        public boolean onTap(GeoPoint point, MapView view) {
            return super.onTap(point, view);
        }

        /**
         * Starts navigation to the tapped club. The index is applied directly to `fragment.clubs`,
         * so markers must be in the same order as the loaded list. Returning true marks the tap as
         * handled, both when navigation opens and when the fallback dialog is shown.
         */
        @Override
        protected boolean onTap(final int index) {
            if (null == fragment.clubs || fragment.clubs.isEmpty()) {
                return super.onTap(index);
            }
            // The user's location comes from `YCache`, not from the map, so the route starts where
            // the user was last recorded.
            Location userLocation = YCache.getUserLocation(fragment.getActivity());
            NaviPara para = new NaviPara();
            para.startPoint = new GeoPoint((int)(userLocation.getLatitude()*1E6),(int)(userLocation.getLongitude()*1E6));
            para.startName = "从这里开始";
            para.endPoint = new GeoPoint((int)(((Club) fragment.clubs.get(index)).getLatitude()*1E6),(int)(((Club) fragment.clubs.get(index)).getLongitude()*1E6));
            para.endName = "到这里结束";
            // The Baidu Maps app is launched with the start and end points. If the app is missing
            // or too old, it throws, and the dialog below takes over.
            try {
                BaiduMapNavigation.openBaiduMapNavi(para, fragment.getActivity());
            } catch (BaiduMapAppNotSupportNaviException e) {
                e.printStackTrace();
                AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity());
                builder.setMessage("您尚未安装百度地图app或app版本过低，安装后导航。");
                builder.setTitle("提示");
                // The positive button ("confirm install") closes the dialog and asks Baidu to
                // fetch the latest Baidu Maps app.
                builder.setPositiveButton("确认安装", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        BaiduMapNavigation.GetLatestBaiduMapApp(fragment.getActivity());
                    }
                });
                // The negative button ("look up a basic route") runs an in-app driving search
                // instead. It rebuilds both endpoints because the click happens after `onTap` has
                // returned.
                builder.setNegativeButton("查询基本路径", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        //百度地图的搜索模型
                        MKSearch mkSearch = new MKSearch();
                        MKPlanNode start = new MKPlanNode();
                        MKPlanNode end = new MKPlanNode();
                        Location userLocation = YCache.getUserLocation(fragment.getActivity());
                        start.pt = new GeoPoint((int)(userLocation.getLatitude()*1E6),(int)(userLocation.getLongitude()*1E6));
                        end.pt = new GeoPoint((int)(((Club) fragment.clubs.get(index)).getLatitude()*1E6),(int)(((Club) fragment.clubs.get(index)).getLongitude()*1E6));
                        // init comes first: a search before it has no listener to answer.
                        mkSearch.init(fragment.mBMapManager,new MKSearchListener() {

                            @Override
                            public void onGetWalkingRouteResult(MKWalkingRouteResult result, int iError) {
                            }

                            @Override
                            public void onGetTransitRouteResult(MKTransitRouteResult result, int iError) {
                            }

                            @Override
                            public void onGetSuggestionResult(MKSuggestionResult result, int iError) {
                            }

                            @Override
                            public void onGetPoiResult(MKPoiResult result, int type, int iError) {
                            }

                            @Override
                            public void onGetPoiDetailSearchResult(int type, int iError) {
                            }

                            @Override
                            public void onGetDrivingRouteResult(MKDrivingRouteResult result, int iError) {
                                // A route is drawn only for error code 0 with a result. Only the
                                // first route of the first plan is shown. Clearing the overlays
                                // also removes the club markers, so after this the map shows just
                                // the route.
                                if (iError == 0 && result != null) {
                                    RouteOverlay routeOverlay = new RouteOverlay(fragment.getActivity(),fragment.mapView);
                                    //此处仅展示一条驾车路线结果
                                    routeOverlay.setData(result.getPlan(0).getRoute(0));
                                    //清除其他图层
                                    fragment.mapView.getOverlays().clear();
                                    //添加路线图层
                                    fragment.mapView.getOverlays().add(routeOverlay);
                                    //执行刷新使生效
                                    fragment.mapView.refresh();
                                    // Pans the map to the route's start, which is the user's
                                    // position.
                                    fragment.mapView.getController().animateTo(result.getStart().pt);
                                }else{
                                    // Any failed search shows a short "sorry, no result found"
                                    // toast.
                                    SToast.makeText(fragment.getActivity(),"抱歉，未找到结果", Toast.LENGTH_SHORT).show();
                                }
                            }

                            @Override
                            public void onGetBusDetailResult(MKBusLineResult result, int iError) {
                            }

                            @Override
                            public void onGetAddrResult(MKAddrInfo result, int iError) {
                            }
                        });
                        mkSearch.setDrivingPolicy(0);
                        // Both plan nodes are given by coordinates only, and the city arguments
                        // are left null.
                        mkSearch.drivingSearch(null,start,null,end);
                    }
                });
                builder.create().show();
            }
            return true;
        }
    }

    /**
     * Puts `clubType` into the arguments, which is where `onCreateView` reads it. Creating the
     * fragment any other way leaves `getArguments()` without that bundle.
     */
    public static ClubMapFragment newInstance(int clubType) {
        ClubMapFragment f = new ClubMapFragment();

        Bundle args = new Bundle();
        args.putInt("clubType", clubType);
        f.setArguments(args);

        return f;
    }

    @Override
    protected ItemizedOverlay getOverlay(MapView mapView) {
        // No shared marker is passed, because each item sets its own rendered marker in
        // `getOverlayItem`.
        return new ClubOverlay(this, null, mapView);
    }

    /**
     * Builds a marker image per club. It inflates the overlay layout, fills in the type icon and
     * the name, then renders the view to a bitmap. `inflater` is set in `onCreate`, so this must
     * run after it.
     */
    protected OverlayItem getOverlayItem(Club t, int position) {
        View view = inflater.inflate(R.layout.map_overlay_view, null);
        ImageView icon = (ImageView) view.findViewById(R.id.club_type_icon);
        TextView name = (TextView) view.findViewById(R.id.name);

        // A type with no icon resource (0 or less) hides the icon, so the marker shows the name
        // only.
        int resid = TypeUtils.clubTypeIcon(t.getType());
        if (resid > 0) {
            icon.setImageResource(resid);
        } else {
            icon.setVisibility(View.GONE);
        }

        name.setText(t.getName());

        BitmapDrawable marker = new BitmapDrawable(getResources(), ViewUtils.getBitmapFromView(view));
        p =  new GeoPoint((int)(t.getLatitude() * 1E6),
                (int) (t.getLongitude() * 1E6));
        OverlayItem overlayItem = new OverlayItem(p, t.getName(), "");
        overlayItem.setMarker(marker);
        return overlayItem;
    }

    @Override
    protected OverlayItem getOverlayItem(Object t, int position) {
        // The base class hands items over untyped, so this cast needs every loaded element to be a
        // `Club`.
        return getOverlayItem((Club) t, position);
    }

    @Override
    protected List loadData(Context context) throws JSONException {
        // The microdegree centre is converted back to degrees for the request. For example,
        // 39900000 / 1e6 = 39.9.
        return ClubModel.getClubsMap(getActivity(),
                clubType, centerPoint.getLatitudeE6()/1e6, centerPoint.getLongitudeE6()/1e6);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SherlockFragmentActivity activity = getSherlockActivity();
        ActionBar bar = activity.getSupportActionBar();
        bar.setTitle("附近夜店");

        inflater = LayoutInflater.from(getActivity());

        // The starting centre is the user's cached location. The first load therefore searches
        // around the user, before any pan.
        Location l = YCache.getUserLocation(getActivity());
        centerPoint = new GeoPoint((int)(l.getLatitude() * 1E6),
                (int)(l.getLongitude() * 1E6));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        Bundle args = getArguments();
        // Read before `super.onCreateView`, so `clubType` is set before the base view is created.
        clubType = args.getInt("clubType");

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onLoadFinished(Loader loader, List t) {
        super.onLoadFinished(loader, t);
        // Saved after the base class has handled the list, so the tap handler sees the same data
        // the markers were built from.
        clubs = t;
    }

    @Override
    public void onMapMoveFinish() {
        super.onMapMoveFinish();
        // The new map centre replaces `centerPoint` before `forceLoad`. This way the reload
        // searches around where the user panned to, not the old centre.
        centerPoint = mapView.getMapCenter();
        forceLoad();
    }
}
