package com.torbelio.lib.view.pageindicator;

/**
 * Supplies an icon resource for each page position, plus the page count.
 */
public interface IconPagerAdapter {

	/**
	 * Get icon representing the page at {@code index} in the adapter.
	 */
	public int getIconResId(int index);

	// From PagerAdapter
	public int getCount();

}
