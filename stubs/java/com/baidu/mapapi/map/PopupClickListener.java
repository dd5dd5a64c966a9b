/*
 * Stand-in for the Baidu map SDK's popup click listener (the SDK is not served).
 */
package com.baidu.mapapi.map;

public interface PopupClickListener {

	void onClickedPopup(int index);
}
