/*
 * Map screen that loads a list in the background through the abstract loadData and draws each
 * element as an item of a subclass-supplied overlay. The loader stores any exception in ex instead
 * of throwing. onLoadFinished then either rebuilds the overlays or shows the error and clears ex
 * for the next load.
 */
package com.calvitro.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.Loader;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.calvitro.app.ListAsyncTaskLoader;
import com.calvitro.network.YConn;

import java.util.List;

import org.json.JSONException;

public abstract class MapListFragment<T> extends MapFragment {

	private ItemizedOverlay overlay;
	Exception ex;

	protected abstract ItemizedOverlay getOverlay(MapView mapView);

	protected abstract OverlayItem getOverlayItem(T data, int index);

	protected abstract List loadData(Context context) throws JSONException;

	@Override
	public Loader onCreateLoader(int id, Bundle args) {
		return new ListAsyncTaskLoader(getActivity()) {

			@Override
			protected List loadInBackground(Context context) {
				List list = null;
				try {
					list = loadData(context);
				} catch (Exception e) {
					e.printStackTrace();
					ex = e;
				}
				return list;
			}
		};
	}

	@Override
	public void onLoadFinished(Loader loader, Object data) {
		onLoadFinished(loader, (List) data);
	}

	public void onLoadFinished(Loader loader, List list) {
		super.onLoadFinished(loader, list);
		// On success every existing overlay is removed, so only the new one remains; each item
		// gets its list index.
		if (ex == null) {
			mapView.getOverlays().clear();
			overlay = getOverlay(mapView);
			for (int i = 0; i < list.size(); i++) {
				T data = (T) list.get(i);
				OverlayItem item = getOverlayItem(data, i);
				overlay.addItem(item);
			}
			mapView.getOverlays().add(overlay);
			mapView.refresh();
		} else {
			YConn.showErrorToast(getActivity(), ex);
			ex = null;
		}
	}

	@Override
	public void onLoaderReset(Loader loader) {
		super.onLoaderReset(loader);
	}

}
