/*
 * An ImageView whose int state maps onto the view's selected flag, so a state-list drawable picks
 * the image for each state.
 */
package com.calvitro.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView with two states, 0 and 1. State 1 is shown as the selected state, so a selector
 * drawable with state_selected gives each state its own image.
 */
public class ToggleImage extends ImageView {

	private int mState;

	public ToggleImage(Context context) {
		super(context);
	}

	public ToggleImage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ToggleImage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public int getState() {
		return mState;
	}

	public void setState(int state) {
		mState = state;
		// Only 1 selects the view; 0 and every other value unselect it, while getState still
		// returns the value as given.
		setSelected(state == 1);
	}
}
