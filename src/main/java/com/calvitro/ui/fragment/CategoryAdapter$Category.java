package com.calvitro.ui.fragment;

/**
 * One list row: a title resource id and the items shown beneath it in order.
 */
public class CategoryAdapter$Category {
		public int title;
		public CategoryAdapter$CategoryItem[] items;

		public CategoryAdapter$Category(int title, CategoryAdapter$CategoryItem[] categoryItems) {
			this.title = title;
			this.items = categoryItems;
		}
	}
