/*
 * Adds two IndexItems to a WaterfallSmartAdapter over an empty ArrayAdapter, removes index 0, and
 * checks that one item is left and that it is the second one added.
 */
package com.calvitro.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.widget.ArrayAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.midenix.waterfall.IndexItem;
import org.midenix.waterfall.WaterfallSmartAdapter;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WaterfallSmartAdapterTest {

	@Test
	public void removeIndexItemRemovesIt() {
		// Layout id 0 is never inflated, as the test asks for no views.
		WaterfallSmartAdapter adapter = new WaterfallSmartAdapter(new ArrayAdapter<String>(
				RuntimeEnvironment.getApplication(), 0));
		IndexItem first = new IndexItem();
		IndexItem second = new IndexItem();
		adapter.addIndexItem(first);
		adapter.addIndexItem(second);
		adapter.removeIndexItem(0);
		assertEquals(1, adapter.getCount());
		assertSame(second, adapter.getIndexItem(0));
	}
}
