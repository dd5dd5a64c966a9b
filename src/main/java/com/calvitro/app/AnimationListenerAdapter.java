/*
 * Implements every Animation.AnimationListener callback as an empty method, so a subclass
 * overrides only the callbacks it needs.
 */
package com.calvitro.app;

import android.view.animation.Animation;

/**
 * An Animation.AnimationListener that does nothing, for overriding only the callbacks needed.
 */
public class AnimationListenerAdapter implements Animation.AnimationListener {

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
}
