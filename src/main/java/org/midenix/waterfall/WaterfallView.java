/*
 * A horizontal row of equally weighted list columns sharing one adapter, with the column count
 * fixed at two in init, which every constructor runs. setAdapter asks the subclass for one wrapper
 * per column, passing the column count and that column's index. A click in any column passes
 * through getItemPosition, which turns the column's row into a position in the shared adapter
 * before the outer listener sees it.
 */
package org.midenix.waterfall;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

/**
 * Side-by-side columns, each a full-height list showing part of one adapter. Subclasses decide
 * which items a column shows (onCreateAdapterWrapper) and map a column row back to the adapter
 * position (getItemPosition). Each column list carries its column index as an Integer tag.
 */
public abstract class WaterfallView extends LinearLayout {

	private static final int DEFAULT_COLUMN_COUNT = 2;

	private AdaptationListView[] mColumns;
	private AdapterView.OnItemClickListener mOnItemClickListener;

	public WaterfallView(Context context) {
		this(context, null);
	}

	public WaterfallView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public WaterfallView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		setOrientation(HORIZONTAL);
		mColumns = new AdaptationListView[DEFAULT_COLUMN_COUNT];
		for (int i = 0; i < mColumns.length; i++) {
			AdaptationListView column = new AdaptationListView(context);
			// The index is autoboxed to an Integer tag, so getItemPosition can read it from parent
			// to know which column was clicked.
			column.setTag(i);
			column.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The listener field is read at click time, so it can be set before or after
					// setAdapter; while it is null, clicks are ignored.
					if (mOnItemClickListener != null) {
						mOnItemClickListener.onItemClick(parent, view,
								getItemPosition(parent, view, position, id), id);
					}
				}
			});
			// Zero width with weight 1 splits the row's width equally between the columns.
			addView(column, new LinearLayout.LayoutParams(0,
					ViewGroup.LayoutParams.WRAP_CONTENT, 1));
			mColumns[i] = column;
		}
	}

	public int getColumnCount() {
		return mColumns.length;
	}

	/**
	 * Gives every column its wrapper of adapter; the third argument of onCreateAdapterWrapper is
	 * the column's index.
	 */
	public void setAdapter(BaseAdapter adapter) {
		for (int i = 0; i < mColumns.length; i++) {
			mColumns[i].setAdapter(onCreateAdapterWrapper(adapter, mColumns.length, i));
		}
	}

	/**
	 * Clicks report the position in the adapter given to setAdapter.
	 */
	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		mOnItemClickListener = listener;
	}

	/**
	 * Receives the clicked column list as parent and its row as position, and must return the
	 * position in the adapter given to setAdapter.
	 */
	protected abstract int getItemPosition(AdapterView parent, View view, int position, long id);

	protected abstract BaseAdapter onCreateAdapterWrapper(BaseAdapter adapter, int columnCount,
			int margin);
}
