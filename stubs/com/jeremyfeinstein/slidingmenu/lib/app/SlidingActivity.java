// Stand-in (stubs/) for the SlidingMenu library's activity base.
package com.jeremyfeinstein.slidingmenu.lib.app;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the SlidingMenu library's activity base: the content view set by the subclass lies
 * in front of a menu view set with setBehindContentView(int); getSlidingMenu() returns the menu,
 * which the home button toggles.
 */
public class SlidingActivity extends Activity {

	private SlidingMenu slidingMenu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		slidingMenu = new SlidingMenu(this);
	}

	@Override
	public void setContentView(int layoutResId) {
		setContentView(getLayoutInflater().inflate(layoutResId, null));
	}

	@Override
	public void setContentView(View view) {
		setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		slidingMenu.setContent(view);
		super.setContentView(slidingMenu, params);
	}

	/** Sets the layout shown behind the content. */
	public void setBehindContentView(int layoutResId) {
		slidingMenu.setMenu(getLayoutInflater().inflate(layoutResId, slidingMenu, false));
	}

	/** Returns the menu. */
	public SlidingMenu getSlidingMenu() {
		return slidingMenu;
	}

	/**
	 * Whether the action bar slides with the content. Here the action bar belongs to the window,
	 * so it stays put either way.
	 */
	public void setSlidingActionBarEnabled(boolean enabled) {
	}

	/** Back closes an open menu first. */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && slidingMenu.isMenuShowing()) {
			slidingMenu.showContent();
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}
}
