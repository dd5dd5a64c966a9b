/*
 * Callback for a tap on a photo item, given its position.
 */
package com.calvitro.ui.activity;

public interface OnPhotoItemClickListener {
	public void onPhotoItemClick(int position);
}
