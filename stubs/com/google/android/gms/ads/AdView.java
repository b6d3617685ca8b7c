// Stand-in (stubs/) for Google's banner ad view: never loads an ad, shows nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for Google's banner ad view. No ad is ever loaded, so it takes no space and shows
 * nothing.
 */
public class AdView extends View {

	public AdView(Context context) {
		super(context);
	}

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(0, 0);
	}

	public void pause() {
	}

	public void resume() {
	}

	public void destroy() {
	}
}
