/*
 * Pager adapter turning each OptionsPage in the list into an OptionsFragment page.
 */
package com.calvitro.ui.activity.chat;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.calvitro.app.FragmentPagerAdapterCompat;

import java.util.List;

class OptionsAdapter extends FragmentPagerAdapterCompat {

	private List arrays;

	final ChatInputFragment chatFragment;

	public OptionsAdapter(ChatInputFragment chatFragment, FragmentManager fm,
			List arrays) {
		super(fm);
		this.chatFragment = chatFragment;
		this.arrays = arrays;
	}

	@Override
	public int getCount() {
		// A null list gives no pages.
		return arrays == null ? 0 : arrays.size();
	}

	@Override
	public Fragment getItem(int position) {
		ChatInputFragment.OptionsFragment fragment = ChatInputFragment.OptionsFragment
				.newInstance((OptionsPage) arrays.get(position));

		// The target link lets the page's clicks call back into ChatInputFragment.
		fragment.setTargetFragment(chatFragment, 0);
		return fragment;
	}
}
