/*
 * Replaces the height spec with a very large AT_MOST bound during measuring, so the list can size
 * itself to the full height of its rows rather than to its parent.
 */
package org.midenix.waterfall;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 *
 * 自适应ListView
 *
 * <p/>
 * 将默认的最大高度从显示屏高度提升至一个极大值
 *
 */
public class AdaptationListView extends ListView {

    public AdaptationListView(Context context) {
        this(context, null);
    }

    public AdaptationListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AdaptationListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The shift keeps the size within the 30 bits MeasureSpec reserves for it, since the top
        // two bits hold the mode.
        int expandSpec = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }

}
