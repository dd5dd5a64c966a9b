/*
 * Measures an ImageView to take the full width it is offered and a height that keeps the
 * drawable's aspect ratio, ignoring the height spec. For example, offered 600 px for a 200×100
 * drawable, it measures 600×300.
 */
package com.calvitro.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

/**
 * An ImageView as wide as its parent allows and as high as its image's aspect ratio asks.
 */
public class ScaleImageView extends ImageView {

	public ScaleImageView(Context context) {
		super(context);
	}

	public ScaleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ScaleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		Drawable drawable = getDrawable();
		int width = View.MeasureSpec.getSize(widthMeasureSpec);
		// Falls back to ImageView's own measuring when there is no drawable, when its intrinsic
		// size is unknown (non-positive, as for a plain colour), or when no width is offered. This
		// also keeps the division below from dividing by zero.
		if (drawable == null || drawable.getIntrinsicWidth() <= 0
				|| drawable.getIntrinsicHeight() <= 0 || width == 0) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}
		// Integer arithmetic with the multiplication first, so the ratio is not truncated to a
		// whole number before scaling.
		int height = width * drawable.getIntrinsicHeight() / drawable.getIntrinsicWidth();
		setMeasuredDimension(width, height);
	}
}
