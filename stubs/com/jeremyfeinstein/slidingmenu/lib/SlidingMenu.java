// Stand-in (stubs/) for the SlidingMenu library's menu view: the menu lies behind the content.
package com.jeremyfeinstein.slidingmenu.lib;

import com.jeremyfeinstein.slidingmenu.lib.actionbar.ActionBarSlideIcon;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Stand-in for the SlidingMenu library's menu view (the library is not served). A menu view lies
 * behind the content; toggling slides the content aside to uncover it, leaving the behind offset
 * of the content on screen, or slides it back.
 */
public class SlidingMenu extends FrameLayout {

	private final FrameLayout behind;
	private View content;
	private boolean menuShowing = false;
	private int behindOffset = 0;
	private float behindScrollScale = 0;
	private int shadowWidth = 0;
	private Drawable shadow;
	private ActionBarSlideIcon slideIcon;

	public SlidingMenu(Activity activity) {
		super(activity);
		behind = new FrameLayout(activity);
		behind.setVisibility(View.GONE);
		addView(behind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/** Puts the activity's content view in front of the menu. */
	public void setContent(View view) {
		if (content != null)
			removeView(content);
		content = view;
		addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/** Puts the view shown behind the content. */
	public void setMenu(View view) {
		behind.removeAllViews();
		behind.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setShadowWidthRes(int resId) {
		shadowWidth = getResources().getDimensionPixelSize(resId);
	}

	public void setShadowDrawable(int resId) {
		shadow = getResources().getDrawable(resId);
	}

	/** Width in pixels of the content left on screen while the menu is shown. */
	public void setBehindOffset(int offset) {
		behindOffset = offset;
		LayoutParams params = (LayoutParams) behind.getLayoutParams();
		params.rightMargin = Math.max(0, offset);
		behind.setLayoutParams(params);
	}

	/** How far the menu moves along with the content: 0 keeps it still, 1 moves it as far. */
	public void setBehindScrollScale(float scale) {
		behindScrollScale = scale;
	}

	public void setActionBarSlideIcon(ActionBarSlideIcon icon) {
		slideIcon = icon;
		icon.update(menuShowing);
	}

	public boolean isMenuShowing() {
		return menuShowing;
	}

	/** Shows the menu when the content is shown, and the content when the menu is. */
	public void toggle(boolean animate) {
		if (menuShowing)
			showContent();
		else
			showMenu();
	}

	public void showMenu() {
		setMenuShowing(true);
	}

	public void showContent() {
		setMenuShowing(false);
	}

	private void setMenuShowing(boolean showing) {
		menuShowing = showing;
		behind.setVisibility(showing ? View.VISIBLE : View.GONE);
		float shift = showing ? Math.max(0, getWidth() - behindOffset) : 0;
		if (content != null)
			content.setTranslationX(shift);
		behind.setTranslationX((shift - Math.max(0, getWidth() - behindOffset)) * behindScrollScale);
		if (slideIcon != null)
			slideIcon.update(showing);
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		setMenuShowing(menuShowing);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (menuShowing && shadow != null && content != null) {
			int left = (int) content.getTranslationX();
			shadow.setBounds(left - shadowWidth, 0, left, getHeight());
			shadow.draw(canvas);
		}
	}
}
