/*
 * Keeps one process-wide list of live activities in push order so they can be finished together.
 * All methods share the instance lock, and the bulk methods walk a copy of the list because
 * popActivity removes entries while they loop.
 */
package com.calvitro.utils;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * The stack of open activities: each screen pushes itself when created, so that log-out and exit
 * can close every screen at once.
 */
public class ScreenManager {

	private static ScreenManager instance;

	private final List<Activity> mActivities = new ArrayList<Activity>();

	private ScreenManager() {
	}

	public static synchronized ScreenManager getScreenManager() {
		if (instance == null) {
			instance = new ScreenManager();
		}
		return instance;
	}

	public synchronized void pushActivity(Activity activity) {
		// Removing first keeps each activity in the list once and moves a re-pushed one to the
		// end.
		mActivities.remove(activity);
		mActivities.add(activity);
	}

	/** Takes the activity off the stack and finishes it. */
	public synchronized void popActivity(Activity activity) {
		if (activity != null) {
			mActivities.remove(activity);
			// An activity already finishing is only removed, not finished again.
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
	}

	/** Finishes every activity on the stack except those of the given class. */
	public synchronized void popAllActivityExceptOne(Class<?> cls) {
		for (Activity activity : new ArrayList<Activity>(mActivities)) {
			// Classes are compared exactly, so a subclass of cls is still finished.
			if (!activity.getClass().equals(cls)) {
				popActivity(activity);
			}
		}
	}

	/** Leaves the app: every activity still on the stack is finished. */
	public synchronized void AppExit(Context context) {
		for (Activity activity : new ArrayList<Activity>(mActivities)) {
			popActivity(activity);
		}
		// The list is already empty after the loop; clearing it again leaves no entry behind in
		// any case.
		mActivities.clear();
	}
}
