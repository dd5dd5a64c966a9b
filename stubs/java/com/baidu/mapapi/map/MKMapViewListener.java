/*
 * Stand-in for the Baidu map SDK's map event listener (the SDK is not served): the callbacks the
 * app implements.
 */
package com.baidu.mapapi.map;

import android.graphics.Bitmap;

public interface MKMapViewListener {

	void onClickMapPoi(MapPoi mapPoi);

	void onGetCurrentMap(Bitmap bitmap);

	void onMapAnimationFinish();

	void onMapMoveFinish();
}
