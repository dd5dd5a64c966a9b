/*
 * Image view that starts an Animatable drawable, such as a frame animation, only at draw time.
 * startAnimation, when the view is visible, marks a start as pending and requests a redraw, and
 * the next onDraw calls start and clears the mark. stopAnimation stops the drawable at once and
 * drops any pending start, so a stop between those two steps cancels the start.
 */
package com.calvitro.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

public class AnimImageView extends ImageView {
	private boolean mShouldStartAnimationDrawable = false;
	private boolean mHasAnimation;

	public AnimImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public AnimImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public AnimImageView(Context context) {
		super(context);
	}

	/**
	 * A draw calls start() on an Animatable drawable when a start is pending, so starting takes effect only once the
	 * view actually draws.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		final Drawable drawable = getDrawable();
		if (mShouldStartAnimationDrawable && drawable != null && drawable instanceof Animatable) {
			((Animatable) drawable).start();
			mShouldStartAnimationDrawable = false;
		}
	}
	
	public void startAnimation() {
		// An invisible or gone view ignores the request entirely, so nothing starts later when it
		// becomes visible.
		if (getVisibility() == View.VISIBLE) {
			final Drawable drawable = getDrawable();
			if (drawable != null && drawable instanceof Animatable) {
				mShouldStartAnimationDrawable = true;
				mHasAnimation = false;
			} else {
				mHasAnimation = true;
			}
			postInvalidate();
		}
	}

	public void stopAnimation() {
		mHasAnimation = false;
		final Drawable drawable = getDrawable();
		if (drawable != null && drawable instanceof Animatable) {
			((Animatable) drawable).stop();
			mShouldStartAnimationDrawable = false;
		}
		postInvalidate();
	}
}
