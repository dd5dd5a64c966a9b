/*
 * Adapter that shows each item, expected to be a String, as the text of one
 * lv_editfeed_location_item row.
 */
package com.calvitro.ui.fragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calvitro.R;
import com.calvitro.app.ArrayAdapterCompat;

public class LocationListAdapter extends ArrayAdapterCompat {

	private LayoutInflater inflater;

	public LocationListAdapter(Context context) {
		super(context);
		inflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A new row is inflated and its TextView cached in a holder only when no recycled view is
		// given; otherwise the holder comes back from the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.lv_editfeed_location_item,
					null);
			holder.text = (TextView) convertView.findViewById(R.id.item);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// A non-String item throws ClassCastException here.
		String s = (String) getItem(position);
		holder.text.setText(s);
		return convertView;
	}

	class ViewHolder {
		TextView text;
	}

}
