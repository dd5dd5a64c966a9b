package com.calvitro.ui.fragment;

import android.view.View;

public interface CategoryAdapter$OnCategoryItemClickListener {
		/**
		 * position is the list row; itemIndex is the item's index within that category.
		 */
		void onCategoryItemClick(View v, int position, int itemIndex);
	}
