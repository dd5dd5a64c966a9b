/*
 * Turns an activity into plain text for printing. The text opens with a header holding the class's
 * simple name and title. It follows with one indented line per visible TextView that has text, in
 * depth-first order. Other views appear as their content description in parentheses, when they
 * have one.
 */
package com.calvitro.start;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/** Test helper: what a screen shows, as text (visible TextViews and content descriptions). */
public final class ScreenPrinter {

	private ScreenPrinter() {
	}

	public static String show(Activity activity) {
		StringBuilder sb = new StringBuilder("== " + activity.getClass().getSimpleName());
		if (activity.getTitle() != null) {
			sb.append(" [").append(activity.getTitle()).append("]");
		}
		// The walk starts at the decor view, so views in the action bar are listed as well as the
		// content.
		collect(activity.getWindow().getDecorView(), sb);
		return sb.toString();
	}

	private static void collect(View view, StringBuilder sb) {
		// A hidden or gone view ends the walk for its whole subtree, children included.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// A TextView with empty text falls through to its content description.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			sb.append("\n  ").append(((TextView) view).getText());
		} else if (view.getContentDescription() != null) {
			sb.append("\n  (").append(view.getContentDescription()).append(")");
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), sb);
			}
		}
	}
}
