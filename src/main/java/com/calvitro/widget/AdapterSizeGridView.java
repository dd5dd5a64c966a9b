/*
 * Grid view that measures its height against a huge AT_MOST bound instead of its parent's limit,
 * so it grows to hold every row rather than scrolling.
 */
package com.calvitro.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

/**
 * 适应数据数量
 *
 */
public class AdapterSizeGridView extends GridView {
	
	public AdapterSizeGridView(Context context) {
		super(context);
	}

	public AdapterSizeGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AdapterSizeGridView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 设置为int的最大值>>2，AT_MOST 使高度按内容完全展开
		int expandSpec = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
				View.MeasureSpec.AT_MOST);
		// MAX_VALUE is shifted right by two because MeasureSpec stores its mode in the top two
		// bits; only the height spec is replaced, and width keeps the parent's.
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
