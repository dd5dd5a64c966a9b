/*
 * Stand-in for the RefreshActionItem library's action view
 * (com.manuelpeinado.refreshactionitem.RefreshActionItem), which is not available here. Used as a
 * menu item's actionViewClass: it shows the item's icon (or title) as a refresh button that tells
 * its RefreshActionListener when tapped, and a progress indicator in the button's place while
 * showProgress(true) is in force.
 */
package com.manuelpeinado.refreshactionitem;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import com.actionbarsherlock.view.MenuItem;

public class RefreshActionItem extends FrameLayout implements View.OnClickListener {

	public interface RefreshActionListener {
		void onRefreshButtonClick(RefreshActionItem sender);
	}

	private View mRefreshButton;
	private final ProgressBar mProgressBar;
	private RefreshActionListener mRefreshActionListener;
	private boolean mShowingProgress;

	public RefreshActionItem(Context context) {
		this(context, null);
	}

	public RefreshActionItem(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RefreshActionItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48,
				getResources().getDisplayMetrics());
		setMinimumWidth(size);
		setMinimumHeight(size);
		mProgressBar = new ProgressBar(context);
		mProgressBar.setIndeterminate(true);
		mProgressBar.setVisibility(View.GONE);
		int progressSize = size / 2;
		addView(mProgressBar, new LayoutParams(progressSize, progressSize, Gravity.CENTER));
		setRefreshButton(new Button(context), "Refresh");
	}

	/**
	 * Takes the menu item's icon and title for the button, so the view looks like the item it
	 * stands in for.
	 */
	public void setMenuItem(MenuItem menuItem) {
		Drawable icon = menuItem.getIcon();
		CharSequence title = menuItem.getTitle();
		if (icon != null) {
			ImageButton button = new ImageButton(getContext());
			button.setImageDrawable(icon);
			button.setBackgroundDrawable(null);
			setRefreshButton(button, title);
		} else if (title != null) {
			Button button = new Button(getContext());
			button.setText(title);
			setRefreshButton(button, title);
		}
	}

	public void setProgressIndicatorType(ProgressIndicatorType type) {
		mProgressBar.setIndeterminate(type == ProgressIndicatorType.INDETERMINATE);
	}

	public void setRefreshActionListener(RefreshActionListener listener) {
		mRefreshActionListener = listener;
	}

	/** Shows the progress indicator instead of the button, or the button again. */
	public void showProgress(boolean show) {
		mShowingProgress = show;
		mProgressBar.setVisibility(show ? View.VISIBLE : View.GONE);
		mRefreshButton.setVisibility(show ? View.GONE : View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		if (mRefreshActionListener != null && !mShowingProgress) {
			mRefreshActionListener.onRefreshButtonClick(this);
		}
	}

	private void setRefreshButton(View button, CharSequence description) {
		if (mRefreshButton != null) {
			removeView(mRefreshButton);
		}
		mRefreshButton = button;
		button.setContentDescription(description);
		button.setOnClickListener(this);
		button.setVisibility(mShowingProgress ? View.GONE : View.VISIBLE);
		addView(button, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT,
				Gravity.CENTER));
	}
}
