/*
 * Stand-in for the RefreshActionItem library's progress styles
 * (com.manuelpeinado.refreshactionitem.ProgressIndicatorType), which is not available here.
 */
package com.manuelpeinado.refreshactionitem;

public enum ProgressIndicatorType {
	/** A spinning indicator with no amount of progress. */
	INDETERMINATE
}
