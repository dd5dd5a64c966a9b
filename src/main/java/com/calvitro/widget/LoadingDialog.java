/*
 * Indeterminate progress dialog kept as a fragment under one fixed tag. show first dismisses
 * whatever dialog is under that tag, so a new call replaces the previous one. hide finds it by tag
 * and dismisses it even after state is saved. With a null manager, both calls do nothing.
 */
package com.calvitro.widget;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

public class LoadingDialog extends DialogFragment {
	private static final String EXTRA_MESSAGE = "message";
	private static final String TAG = "loading_dialog";

	public static void hide(FragmentManager fragmentManager) {
		if (fragmentManager != null) {
			LoadingDialog dialog = (LoadingDialog) fragmentManager
					.findFragmentByTag(TAG);
			if (dialog != null) {
				dialog.dismissAllowingStateLoss();
			}
		}
	}

	public static LoadingDialog newInstance(String msg) {
		LoadingDialog dialog = new LoadingDialog();
		Bundle bundle = new Bundle();
		bundle.putString(EXTRA_MESSAGE, msg);
		dialog.setArguments(bundle);
		return dialog;
	}

	public static void show(String msg, FragmentManager fragmentManager) {
		if (fragmentManager != null) {
			hide(fragmentManager);
			LoadingDialog dialog = newInstance(msg);
			FragmentTransaction ft = fragmentManager.beginTransaction();
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			dialog.show(ft, TAG);
		}
	}

	/**
	 * The empty constructor lets the framework re-create the fragment; the message survives
	 * because it lives in the arguments bundle.
	 */
	public LoadingDialog() {
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Arguments are set only by newInstance, so the dialog must be created through newInstance
		// or show for this to find its message.
		String msg = getArguments().getString(EXTRA_MESSAGE);
		ProgressDialog progressDialog = new ProgressDialog(getActivity());
		progressDialog.setIndeterminate(true);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setMessage(msg);
		return progressDialog;
	}
}
