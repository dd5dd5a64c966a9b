package com.calvitro.ui.fragment;

/**
 * A count of 0 hides the count label. Any other value shows as "(n)".
 */
public class CategoryAdapter$CategoryItem {
		public int icon;
		public int title;
		public int count;

		public CategoryAdapter$CategoryItem(int icon, int title, int count) {
			this.icon = icon;
			this.title = title;
			this.count = count;
		}
	}
