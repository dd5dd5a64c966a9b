/*
 * Shows a list dialog whose labels come from one of several item sets the subclass registers with
 * add. getCurrentIndex selects the set both when the dialog is built and when a click is mapped to
 * a code, so the index must not change while the dialog is open. The subclass handles clicks in
 * onClick and turns the row into a code with getWhich.
 */
package com.calvitro.app;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * A list dialog with several prepared item sets; getCurrentIndex picks the set shown. Each item
 * carries a code, which getWhich returns for a clicked row.
 */
public abstract class MultiItemDialogFramgent extends DialogFragment implements
		DialogInterface.OnClickListener {

	/**
	 * Index i of each list belongs to the i-th call of add, so the codes and labels of a set stay
	 * paired.
	 */
	private final List<int[]> mCodes = new ArrayList<int[]>();
	private final List<String[]> mLabels = new ArrayList<String[]>();

	/**
	 * Adds the next item set; sets are numbered from 0 in the order they are added.
	 */
	protected void add(int[] codes, String[] labels) {
		mCodes.add(codes);
		mLabels.add(labels);
	}

	protected abstract int getCurrentIndex();

	/**
	 * The code of the clicked row of the current set.
	 */
	protected int getWhich(int which) {
		// Example: with codes {10, 20, 30} in the current set, a click on row 1 gives 20.
		return mCodes.get(getCurrentIndex())[which];
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// The fragment itself is the click listener, so onClick receives the row index of the
		// chosen label.
		return new AlertDialog.Builder(getActivity()).setItems(
				mLabels.get(getCurrentIndex()), this).create();
	}
}
