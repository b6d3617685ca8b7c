// Stand-in (stubs/) for the SlidingMenu library's action bar slide icon.
package com.jeremyfeinstein.slidingmenu.lib.actionbar;

import android.app.ActionBar;
import android.app.Activity;

/**
 * Stand-in for the SlidingMenu library's action bar slide icon: the home button shows the given
 * drawer icon, and its description tells whether a tap opens or closes the menu.
 */
public class ActionBarSlideIcon {

	private final Activity activity;
	private final int openDescription;
	private final int closeDescription;

	public ActionBarSlideIcon(Activity activity, int drawableRes, int openDescription, int closeDescription) {
		this.activity = activity;
		this.openDescription = openDescription;
		this.closeDescription = closeDescription;
		ActionBar actionBar = activity.getActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setHomeButtonEnabled(true);
			actionBar.setHomeAsUpIndicator(drawableRes);
		}
	}

	/** Called by the menu when it opens or closes. */
	public void update(boolean menuShowing) {
		ActionBar actionBar = activity.getActionBar();
		if (actionBar != null)
			actionBar.setHomeActionContentDescription(menuShowing ? closeDescription : openDescription);
	}
}
