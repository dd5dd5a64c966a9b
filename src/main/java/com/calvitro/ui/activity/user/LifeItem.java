package com.calvitro.ui.activity.user;

/**
 * item for {@link LifeAdapter}
 * 
 */
class LifeItem {
	final LifeAdapter adapter;
	/**
	 * icon for the listItem
	 */
	int icon;
	/**
	 * title for the listItem
	 */
	String title;
	/**
	 * sub title fot the listItem
	 */
	String sub;

	/**
	 * build a item for {@link LifeAdapter}
	 * 
	 * @param icon
	 *            icon for the listItem
	 * @param title
	 *            title for the listItem
	 * @param sub
	 *            sub title fot the listItem
	 */
	public LifeItem(LifeAdapter adapter, int icon, String title, String sub) {
		// Fields are read directly by LifeAdapter.getView.
		this.adapter = adapter;
		this.icon = icon;
		this.title = title;
		this.sub = sub;
	}
}
