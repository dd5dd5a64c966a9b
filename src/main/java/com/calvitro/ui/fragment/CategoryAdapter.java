/*
 * Renders each Category as one list row holding a title and a vertical stack of its items, each
 * showing an icon, a title, an optional count and an extra slot that a creation listener can fill.
 * getView builds the row, tags every item view with its section and item index, and sends item
 * clicks through onClick to the click listener. Rows themselves are disabled, so clicks come only
 * from the item views.
 */
package com.calvitro.ui.fragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvitro.R;
import com.calvitro.app.ArrayAdapterCompat;

public  class CategoryAdapter extends ArrayAdapterCompat implements
		View.OnClickListener {

	private LayoutInflater inflater;
	private OnCategoryItemClickListener categoryItemClick;
	/**
	 * Optional; it stays null with the two-argument constructor, and then no extra slots are
	 * filled.
	 */
	private onItemCreateListener onItemCreate;

	public CategoryAdapter(Context context,
			OnCategoryItemClickListener categoryItemClick) {
		super(context);
		this.inflater = LayoutInflater.from(context);
		this.categoryItemClick = categoryItemClick;
	}

	public CategoryAdapter(Context context,
			OnCategoryItemClickListener categoryItemClick,
			onItemCreateListener onItemCreate) {
		super(context);
		this.inflater = LayoutInflater.from(context);
		this.categoryItemClick = categoryItemClick;
		this.onItemCreate = onItemCreate;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.list_item_category, null);
		TextView title = (TextView) layout.findViewById(R.id.row_title);
		LinearLayout items = (LinearLayout) layout.findViewById(R.id.category_items);

		// Items must be Category objects, or this cast throws.
		Category category = (Category) getItem(position);

		title.setText(category.title);

		int i = 0;
		
		for (CategoryItem item : category.items) {
			View itemView = inflater.inflate(R.layout.list_item_category_item, null);

			ImageView iv = (ImageView) itemView.findViewById(R.id.row_image);
			TextView tv = (TextView) itemView.findViewById(R.id.row_title);
			TextView tv1 = (TextView) itemView.findViewById(R.id.row_count);
			ViewGroup vg = (ViewGroup) itemView.findViewById(R.id.row_extra);

			iv.setImageResource(item.icon);

			tv.setText(item.title);
			
			// A zero count hides the label with INVISIBLE, so it keeps its space and the titles
			// stay aligned; a count of 5 shows "(5)".
			if (item.count != 0) {
				tv1.setText("(" + item.count + ")");
			}else {
				tv1.setVisibility(View.INVISIBLE);
			}
			
			// Called before the item is attached, with the row_extra group, the section position
			// and the item index.
			if (onItemCreate != null)
				onItemCreate.onItemCreate(vg, position, i);

			items.addView(itemView);

			// 是否增加分隔线
			if (i != (category.items.length - 1)) {
				// Dividers go only between items, so three items give item, line, item, line,
				// item.
				ImageView lineView = new ImageView(getContext());
				lineView.setScaleType(ImageView.ScaleType.FIT_XY);
				lineView.setImageResource(android.R.color.darker_gray);

				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				
				items.addView(lineView, layoutParams);
			}

			// Encodes the section and item index as "position,index", such as "2,0", which onClick
			// splits back into integers.
			itemView.setTag(position + "," + i);
			itemView.setOnClickListener(this);

			i++;

		}
		
		return layout;
	}

	/**
	 * Returning false stops the list from treating the whole row as clickable, which leaves clicks
	 * to the item views.
	 */
	@Override
	public boolean isEnabled(int position) {
		return false;
	}

	@Override
	public void onClick(View v) {
		if (categoryItemClick == null)
			return;

		// Relies on the tag set in getView, so "2,0" becomes section 2, item 0.
		String[] tag = ((String) v.getTag()).split(",");

		categoryItemClick.onCategoryItemClick(v, Integer.valueOf(tag[0]),
				Integer.valueOf(tag[1]));
	}

	public static class Category {
		public int title;
		public CategoryItem[] items;

		public Category(int title, CategoryItem[] categoryItems) {
			this.title = title;
			this.items = categoryItems;
		}
	}

	public static class CategoryItem {
		public int icon;
		public int title;
		public int count;

		public CategoryItem(int icon, int title, int count) {
			this.icon = icon;
			this.title = title;
			this.count = count;
		}
	}

	public interface OnCategoryItemClickListener {
		void onCategoryItemClick(View v, int position, int itemIndex);
	}

	public interface onItemCreateListener {
		void onItemCreate(ViewGroup vg, int position, int itemIndex);
	}

}
