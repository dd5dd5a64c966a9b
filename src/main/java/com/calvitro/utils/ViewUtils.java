/*
 * Helpers for drawing and placing views: getBitmapFromView measures and lays out a view by itself
 * to draw it off screen, and alignGalleryToLeft works out the negative left margin that moves a
 * Gallery's first item to the screen's left edge.
 */
package com.calvitro.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;

public class ViewUtils {

	/**
	 * Draws a view that need not be on screen into a bitmap of its own measured size.
	 */
	public static Bitmap getBitmapFromView(View view) {
		// UNSPECIFIED lets the view take the size it wants; layout must follow, because draw uses
		// the laid-out size.
		int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		view.measure(spec, spec);
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		// A view that measures to zero still gets a 1x1 bitmap, since createBitmap rejects zero
		// sizes.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getMeasuredWidth()),
				Math.max(1, view.getMeasuredHeight()), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	/**
	 * A Gallery centres its selected item; a negative left margin moves the first item to the left
	 * edge of the screen. itemWidth and spacing are in dp.
	 */
	public static void alignGalleryToLeft(Activity activity, Gallery gallery, int itemWidth,
			int spacing) {
		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		int galleryWidth = dm.widthPixels;
		// dp to pixels, rounded to nearest: 80 dp at density 2 is 160 px.
		int itemWidthPx = (int) (itemWidth * dm.density + 0.5f);
		int spacingPx = (int) (spacing * dm.density + 0.5f);
		int offset;
		if (galleryWidth <= itemWidthPx) {
			offset = galleryWidth / 2 - itemWidthPx / 2 - spacingPx;
		} else {
			// At 720 px wide, 160 px items and 10 px spacing (5 dp at density 2), the offset is
			// 720 - 160 - 20 = 540, so the left margin becomes -540.
			offset = galleryWidth - itemWidthPx - 2 * spacingPx;
		}
		// The gallery's layout params must be MarginLayoutParams, or this cast throws
		// ClassCastException.
		ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) gallery
				.getLayoutParams();
		params.setMargins(-offset, params.topMargin, params.rightMargin, params.bottomMargin);
		gallery.setLayoutParams(params);
	}
}
