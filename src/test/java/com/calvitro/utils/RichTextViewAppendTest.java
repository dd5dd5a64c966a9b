/*
 * Appends a string with a double space to a RichTextView, giving a range that fits the raw six
 * characters, and checks that the converted five-character text is appended whole.
 */
package com.calvitro.utils;

import static org.junit.Assert.assertEquals;

import com.calvitro.widget.rich.RichTextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RichTextViewAppendTest {

	@Test
	public void appendUsesTheConvertedTextsLength() {
		RichTextView view = new RichTextView(RuntimeEnvironment.getApplication());
		// Html.fromHtml folds the two spaces into one, so the converted text is shorter than the
		// range given for the original.
		view.append("ab  cd", 0, 6);
		assertEquals("ab cd", view.getText().toString());
	}
}
