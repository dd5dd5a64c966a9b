/*
 * Gallery whose single-tap handling, after the default behavior, passes the same event to onDown
 * again, while still returning the default tap result.
 */
package com.calvitro.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Gallery;

public class ClickNoScrollGallery extends Gallery {

	public ClickNoScrollGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ClickNoScrollGallery(Context context) {
		super(context);
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		boolean res = super.onSingleTapUp(e);
		onDown(e);
		return res;
	}
}
