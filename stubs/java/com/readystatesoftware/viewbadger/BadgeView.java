/*
 * Stand-in for the ViewBadger library's badge (com.readystatesoftware.viewbadger.BadgeView), which
 * is not available here. The app only declares fields of this type; it is the badge label itself:
 * a small rounded red label with white bold text (e.g. a count), usable from code or a layout.
 */
package com.readystatesoftware.viewbadger;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

public class BadgeView extends TextView {

	public BadgeView(Context context) {
		this(context, (AttributeSet) null);
	}

	public BadgeView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.textViewStyle);
	}

	public BadgeView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		int padding = dip(5);
		setPadding(padding, 0, padding, 0);
		setTextColor(Color.WHITE);
		setTypeface(Typeface.DEFAULT_BOLD);
		setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		setGravity(Gravity.CENTER);
		GradientDrawable background = new GradientDrawable();
		background.setColor(Color.rgb(0xcc, 0x00, 0x00));
		background.setCornerRadius(dip(8));
		setBackgroundDrawable(background);
	}

	private int dip(int value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
				getResources().getDisplayMetrics());
	}
}
