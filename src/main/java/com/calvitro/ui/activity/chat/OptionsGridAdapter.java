/*
 * Grid adapter for one OptionsFragment page; it reads that fragment's drawables and texts arrays
 * and builds each cell as an icon above a label.
 */
package com.calvitro.ui.activity.chat;

import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

class OptionsGridAdapter extends BaseAdapter {

	final ChatInputFragment.OptionsFragment optionsFragment;

	private int dp5;

	public OptionsGridAdapter(ChatInputFragment.OptionsFragment optionsFragment) {
		this.optionsFragment = optionsFragment;
		// 5dp in pixels, rounded to nearest; used as the gap between icon and label.
		dp5 = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5,
				optionsFragment.getResources().getDisplayMetrics()) + 0.5f);
	}

	@Override
	public int getCount() {
		// The cell count follows drawables, so texts must be at least as long.
		return optionsFragment.drawables.length;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new cell is built on every call; convertView is not reused.
		int drawable = optionsFragment.drawables[position];

		String text = optionsFragment.texts[position];

		ImageView iv = new ImageView(optionsFragment.getActivity());

		iv.setImageResource(drawable);

		// Lets the icon show the cell's pressed state.
		iv.setDuplicateParentStateEnabled(true);

		LinearLayout.LayoutParams ivlp = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		ivlp.gravity = Gravity.CENTER_HORIZONTAL;

		TextView tv = new TextView(optionsFragment.getActivity());

		tv.setText(text);

		LinearLayout.LayoutParams tvlp = new LinearLayout.LayoutParams(
				(ViewGroup.MarginLayoutParams) ivlp);

		tvlp.topMargin = dp5;

		tvlp.gravity = Gravity.CENTER_HORIZONTAL;

		LinearLayout linearLayout = new LinearLayout(
				optionsFragment.getActivity());

		linearLayout.setOrientation(LinearLayout.VERTICAL);

		linearLayout.addView(iv, ivlp);

		linearLayout.addView(tv, tvlp);

		return linearLayout;
	}
}
