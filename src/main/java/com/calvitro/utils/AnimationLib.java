/*
 * Each call toggles the panel according to its tag and runs a 300 ms translationY animation. The
 * three-argument overload passes no extra listener.
 */
package com.calvitro.utils;

import android.content.Context;
import android.view.View;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ObjectAnimator;

/**
 * Slides panels in and out. A panel's open flag is the Boolean in its tag (no tag: closed).
 */
public class AnimationLib {

	private static final long DURATION = 300;

	public static void upAndDown(Context context, View view, int height) {
		upAndDown(context, view, height, null);
	}

	/**
	 * Opens a closed panel by sliding it down from height pixels above its place, or closes an
	 * open one by sliding it up again and hiding it. The tag changes at once.
	 */
	public static void upAndDown(Context context, final View view, int height,
			AnimatorListenerAdapter listener) {
		// The tag must be null or a Boolean; any other object would fail this cast.
		boolean open = view.getTag() != null && (Boolean) view.getTag();
		ObjectAnimator animator;
		if (open) {
			view.setTag(Boolean.FALSE);
			animator = ObjectAnimator.ofFloat(view, "translationY", 0, -height);
			animator.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					// A panel opened again meanwhile stays shown.
					if (!(Boolean) view.getTag()) {
						view.setVisibility(View.GONE);
					}
				}
			});
		} else {
			view.setTag(Boolean.TRUE);
			// The panel is made visible before it slides in, so the slide is seen from its first
			// frame.
			view.setVisibility(View.VISIBLE);
			animator = ObjectAnimator.ofFloat(view, "translationY", -height, 0);
		}
		if (listener != null) {
			// The caller's listener is added after the hiding listener, so when closing, the panel
			// is already hidden when it runs.
			animator.addListener(listener);
		}
		animator.setDuration(DURATION);
		animator.start();
	}
}
