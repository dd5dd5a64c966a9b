/*
 * Shows nearby users of one gender as avatar markers on a Baidu map around a center point. That
 * point starts at the cached location and then follows the map center after each move. Each load
 * finish rebuilds the overlays. Every user with an avatar URL gets a freshly inflated marker view
 * whose image loads asynchronously. When a load completes, it adds an OverlayItem and records the
 * user in markerUsers in that same order, so UserOverlay can map a tapped index back to a user. A
 * Timer ticks every 2 seconds into a Handler that redraws the map once loads have completed. Map
 * moves also update shared image counters in YApplication that decide when the memory and disc
 * caches are cleared.
 */
package com.calvitro.ui.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.calvitro.R;
import com.calvitro.YApplication;
import com.calvitro.entity.YUser;
import com.calvitro.model.UserModel;
import com.calvitro.utils.ImageLoaderPartner;
import com.calvitro.utils.ViewUtils;
import com.calvitro.utils.YCache;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;

@SuppressWarnings({"rawtypes", "unchecked"})
public class UserMapFragment extends MapListFragment {

    private LayoutInflater inflater;

    // Starts at 1 and is replaced in onCreateView with the "gender" argument from newInstance.
    private int gender = 1;
    // Holds the inflated marker layouts, indexed by the user's position in the current load.
    private List views;
    private DisplayImageOptions options;
    // Stored in microdegrees, the degree value times 1,000,000, as GeoPoint expects.
    private GeoPoint centerPoint;
    private int limit;

    // A new overlay is made on every load finish, and only that one receives markers.
    ItemizedOverlay overlay;
    List<YUser> users;
    /**
     * The user of each marker, in the order the markers joined the overlay (the order images
     * finished loading in), so a tapped marker's index finds its user.
     */
    final List<YUser> markerUsers = new ArrayList<YUser>();
    ImageLoader imageLoader;
    // This flag is set to 1 by each completed avatar load and reset after a refresh. Several loads
    // between ticks therefore cause only one redraw.
    int times = 0;
    // Set to 0 in onDestroy, so messages still queued after teardown do not touch the map.
    int enables = 1;
    private TimerTask task;
    private final Timer timer = new Timer();
    // Refreshes the map once a marker batch has been added
    Handler handler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            // The Handler posts to the looper of the thread that created it. So the Timer thread's
            // messages lead to mapView.refresh() there, not on the timer thread.
            if (times == 1 && enables == 1) {
                mapView.refresh();
                times = 0;
            }
            super.handleMessage(msg);
        }
    };

    public static UserMapFragment newInstance(int gender) {
        UserMapFragment fragment = new UserMapFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("gender", gender);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected ItemizedOverlay getOverlay(MapView mapView) {
        return new UserOverlay(this, null, mapView);
    }

    // When fewer than 51 views are held or i is past the end, a new view is inserted at i and
    // later entries shift up. Otherwise the view at i is replaced. For example, size 10 with i = 3
    // inserts, giving size 11. The marker itself is added later in onLoadingComplete, which is why
    // this method returns null.
    protected OverlayItem getOverlayItem(final YUser user, final int i) {

        if (views.size() < 51 || i >= views.size()) {
            views.add(i, inflater.inflate(R.layout.item_user_map, null));
        } else {
            views.remove(i);
            views.add(i, inflater.inflate(R.layout.item_user_map, null));
        }

        final ImageView avatar = (ImageView) ((View) views.get(i)).findViewById(R.id.fragment_user_map_avatar);

        // A user whose avatar URL is null gets no marker at all.
        if (user.getAvatarUrl(100) != null) {

            imageLoader.displayImage(users.get(i).getAvatarUrl(100), avatar, options, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {
                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {
                    // Out-of-memory and decoding failures clear the loader's memory cache. Any
                    // failure leaves that user without a marker.
                    switch (failReason.getType()) {
                        case OUT_OF_MEMORY:
                            imageLoader.clearMemoryCache();
                            break;
                        case DECODING_ERROR:
                            imageLoader.clearMemoryCache();
                            break;
                    }
                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    // The marker drawable is a snapshot of the whole loaded view, taken through
                    // ViewUtils, not the raw bitmap.
                    Drawable myDrawable = new BitmapDrawable(getResources(), ViewUtils.getBitmapFromView(view));
                    // Degrees are turned into integer microdegrees by truncation. For example,
                    // 39.9042 × 1,000,000 becomes 39904200.
                    GeoPoint point = new GeoPoint((int) (user.getLatitude() * 1000000),
                            (int) (user.getLongitude() * 1000000));
                    OverlayItem item = new OverlayItem(point, user.getNickName(), "");
                    item.setMarker(myDrawable);
                    // Items join the overlay as images finish, so they appear in load-completion
                    // order; markerUsers keeps the same order.
                    markerUsers.add(user);
                    overlay.addItem(item);
                    // Every completed load arms the refresh; the handler acts on the
                    // next timer tick.
                    times = 1;
                }

                @Override
                public void onLoadingCancelled(String s, View view) {

                }


            });
        }

        return null;
    }

    @Override
    protected OverlayItem getOverlayItem(final Object object, final int i) {
        return getOverlayItem((YUser) object, i);
    }

    @Override
    protected List loadData(Context context) throws JSONException {
        // Microdegrees go back to degrees for the request. For example, 39904200 / 1000000d is
        // 39.9042.
        return UserModel.getUsersMap(context, gender, centerPoint.getLatitudeE6() / 1000000d,
                centerPoint.getLongitudeE6() / 1000000d);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSherlockActivity().getSupportActionBar().setTitle("附近的人");

        inflater = LayoutInflater.from(getActivity());
        imageLoader = ImageLoader.getInstance();
        options = ImageLoaderPartner.getOptions();

        // The first search center is the user's cached location, converted to microdegrees in the
        // same way as the markers.
        Location location = YCache.getUserLocation(getActivity());
        centerPoint = new GeoPoint(
                (int) (location.getLatitude() * 1000000),
                (int) (location.getLongitude() * 1000000));
        views = new ArrayList();
        limit = 0;

        // The task runs on the Timer's own thread, so it only posts a message to the handler.
        task = new TimerTask() {
            @Override
            public void run() {
                Message message = new Message();
                message.what = 1;
                handler.sendMessage(message);
            }
        };

        // The first tick comes after 1000 ms, then one every 2000 ms until onDestroy cancels the
        // timer.
        timer.schedule(task, 1000, 2000);
    }


    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The gender is read here before the base view is built, replacing the default of 1.
        gender = getArguments().getInt("gender");

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroy() {

        if (imageLoader != null) {
            imageLoader.stop();
        }
        // Clearing enables before cancelling means a message already in the queue cannot refresh a
        // map that is being torn down.
        enables = 0;
        timer.cancel();
        task.cancel();
        super.onDestroy();

    }

    @Override
    public void onLoadFinished(Loader loader, List users) {

        this.users = users;
        // Old markers are removed, a fresh overlay is created, and markerUsers is cleared. This
        // keeps tap indices in step with the new overlay's items.
        mapView.getOverlays().clear();
        overlay = this.getOverlay(mapView);
        markerUsers.clear();

        if (users != null) {
            // The shared image counter grows by the number of users loaded. onMapMoveFinish
            // compares it with the maximum.
            YApplication.setimagelimit(YApplication.getimagelimit() + users.size());
            // The location overlay goes in first, and the user overlay is added after the loop.
            // The user overlay is still empty at that point and fills as avatars finish loading.
            mapView.getOverlays().add(myLocationOverlay);
            for (int i = 0; i < users.size(); i++) {
                getOverlayItem(users.get(i), i);
            }
            mapView.getOverlays().add(overlay);
        } else {
            // With a null result the overlays stay cleared, so the map shows no markers and no
            // location overlay.
            return;
        }
    }

    @Override
    public void onMapMoveFinish() {
        super.onMapMoveFinish();

        // The new map center becomes the search point before the reload, so loadData queries
        // around it.
        centerPoint = mapView.getMapCenter();
        forceLoad();

        // Once the image counter passes its maximum, the memory cache is cleared and the counter
        // reset. Each such clear adds one to the disc counter. When the disc counter passes its
        // own maximum, the disc cache is cleared and that counter resets instead.
        if (YApplication.getimagelimit() > YApplication.getimagemax()) {
            ImageLoader.getInstance().clearMemoryCache();
            YApplication.setimagelimit(0);
            if (YApplication.getsdimage() > YApplication.getsdimagemax()) {
                ImageLoader.getInstance().clearDiscCache();
                YApplication.setsdimage(0);
            } else {
                YApplication.setsdimage(YApplication.getsdimage() + 1);
            }
        }
    }


}
