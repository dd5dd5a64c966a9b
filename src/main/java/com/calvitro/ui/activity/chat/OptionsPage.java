/*
 * Holds one pager page's index-aligned icon resources and labels.
 */
package com.calvitro.ui.activity.chat;

class OptionsPage {
	int[] drawables;

	String[] texts;

	public OptionsPage(int[] drawables, String[] texts) {
		this.drawables = drawables;
		this.texts = texts;
	}
}
