package com.calvitro.ui.fragment;

import android.view.ViewGroup;

public interface CategoryAdapter$onItemCreateListener {
		/**
		 * Called once per item before it is added. vg is the item's inner container.
		 */
		void onItemCreate(ViewGroup vg, int position, int itemIndex);
	}
