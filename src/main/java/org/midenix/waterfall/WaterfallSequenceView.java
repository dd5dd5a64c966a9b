/*
 * Subclass of WaterfallView that maps a row inside one column back to an overall position and
 * supplies WaterfallSequenceAdapter as the wrapper for each column.
 */
package org.midenix.waterfall;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

public class WaterfallSequenceView extends WaterfallView {

    public WaterfallSequenceView(Context context) {
        super(context);
    }

    public WaterfallSequenceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WaterfallSequenceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected int getItemPosition(AdapterView parent, View view, int position, long id) {
        final int columnCount = getColumnCount();
        // The parent's tag must hold an Integer column index, or unboxing throws.
        int tag = (Integer) parent.getTag();
        // Example: with 3 columns, column tag 1 and row 2, the result is 1 + 3 * 2 = 7.
        return tag + columnCount * position;
    }

    @Override
    protected BaseAdapter onCreateAdapterWrapper(BaseAdapter adapter, int columnCount, int margin) {
        return new WaterfallSequenceAdapter(adapter, columnCount, margin);
    }

}
