/*
 * Stand-in for the UnionPay mobile payment plugin's entry class (com.unionpay.UPPayAssistEx),
 * which is not available here. It is a billing stand-in: no payment plugin or bank exists, so
 * every payment ends unpaid ("fail"). Only a test may set another result, through
 * setResultForTest; no app code, setting or seed data does.
 */
package com.unionpay;

import java.lang.reflect.Method;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class UPPayAssistEx {

	private static final String TAG = "UPPayAssistEx";

	/** startPay: the plugin took the order. */
	private static final int PLUGIN_VALID = 0;

	/** Request code the result comes back under (the caller does not check it). */
	private static final int REQUEST_PAY = 10;

	/** The result every payment gets: no payment can be made here. */
	private static final String RESULT_UNPAID = "fail";

	private static String sResultForTest;

	/**
	 * Takes the order (trade number tn) and, like the plugin, answers later through the
	 * activity's onActivityResult with the extra "pay_result". The answer is "fail" unless a test
	 * set another one.
	 */
	public static int startPay(final Activity activity, String spId, String sysProvider,
			final String tn, String mode) {
		final String result = sResultForTest != null ? sResultForTest : RESULT_UNPAID;
		Log.i(TAG, "order " + tn + " (mode " + mode + "): " + result);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Intent data = new Intent();
				data.putExtra("pay_result", result);
				deliverResult(activity, data);
			}
		});
		return PLUGIN_VALID;
	}

	/**
	 * Test hook only: the pay_result that the next payments answer ("success", "fail",
	 * "cancel"); null restores the unpaid answer.
	 */
	public static void setResultForTest(String payResult) {
		sResultForTest = payResult;
	}

	private static void deliverResult(Activity activity, Intent data) {
		if (activity.isFinishing()) {
			return;
		}
		try {
			Method m = Activity.class.getDeclaredMethod("onActivityResult", int.class,
					int.class, Intent.class);
			m.setAccessible(true);
			m.invoke(activity, REQUEST_PAY, Activity.RESULT_OK, data);
		} catch (Exception e) {
			Log.e(TAG, "cannot deliver the payment result", e);
		}
	}
}
