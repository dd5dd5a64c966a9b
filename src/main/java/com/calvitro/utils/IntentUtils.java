/*
 * Builds and checks Intents: whether any activity answers an action, and one that opens the app's
 * own market page.
 */
package com.calvitro.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

public class IntentUtils {

	/** True when some activity handles the action. */
	public static boolean isIntentAvailable(Context context, String action) {
		Intent intent = new Intent(action);
		// MATCH_DEFAULT_ONLY keeps only activities in CATEGORY_DEFAULT, the ones startActivity
		// would pick for this plain action with no data.
		return !context.getPackageManager()
				.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
	}

	/** Opens this app's page in the app market. */
	public static Intent getAppInMarketIntent(Context context) {
		Intent intent = new Intent(Intent.ACTION_VIEW,
				Uri.parse("market://details?id=" + context.getPackageName()));
		// NEW_TASK lets the intent be started from a context that is not an activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return intent;
	}
}
