/* Stand-in for the outside ViewPagerIndicator library (after Jake Wharton's): a pager adapter that gives each page an icon. */
package com.miraria.lib.viewpagerindicator;

public interface IconPagerAdapter {
	int getIconResId(int index);

	int getCount();
}
