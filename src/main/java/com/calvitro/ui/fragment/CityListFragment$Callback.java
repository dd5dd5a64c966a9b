package com.calvitro.ui.fragment;

import android.support.v4.app.Fragment;
import android.view.View;

public interface CityListFragment$Callback {
		/**
		 * level is the clicked position plus one; text is the city shown in that row.
		 */
		void onItemClick(Fragment f, View v, int position, int level,String text);
		
	}
