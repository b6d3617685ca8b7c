/*
 * Shows one child clipped to a collapsed height, with a toggle bar beneath it and a faded bottom
 * edge, and animates between that and the child's full height when tapped. onFinishInflate adds
 * the bar as a second child. onMeasure decides whether the content is tall enough to need the bar,
 * and onLayout places both views. onClick starts a ValueAnimator whose two listeners resize the
 * child and flip the expanded and animating flags, which measuring, layout and drawing all read.
 */
package afzkl.development.mVideoPlayer.views;

import afzkl.development.mVideoPlayer.R;
import afzkl.development.mVideoPlayer.StyleableAttributes;
import afzkl.development.mVideoPlayer.drawables.TriangleDrawable;
import afzkl.development.mVideoPlayer.util.DisplayUtils;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class ExpandableLayout extends ViewGroup implements View.OnClickListener {
	/**
	 * Package-visible so ExpandAnimatorUpdateListener can rotate it on each frame.
	 */
	ImageView toggleIcon;
	private LinearLayout toggleBar;
	private int fadeLengthPx;

	private Paint fadePaint;
	private Matrix fadeMatrix;
	private LinearGradient fadeGradient;

	private float fadeStrength;

	/**
	 * Written by ExpandAnimatorListener when an animation ends.
	 */
	boolean expanded = false;
	private boolean expandable = false;
	/**
	 * Total collapsed height in pixels, toggle bar included. The constructor replaces this value.
	 */
	private int collapsedHeight = 100;

	/**
	 * Set by ExpandAnimatorListener while a run is in progress. While it is true, clicks are
	 * ignored and the child is sized at its measured height.
	 */
	boolean animating = false;

	public ExpandableLayout(Context context) {
		this(context, null);
	}

	public ExpandableLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ExpandableLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		TypedArray a = getContext().obtainStyledAttributes(attrs,
				StyleableAttributes.ExpandableLayout);

		// Falls back to 130 pixels when the first attribute of the styleable array is absent.
		collapsedHeight = a.getDimensionPixelSize(0, 130);

		a.recycle();

		initFadeEffect();
	}

	/**
	 * Called only from onMeasure, which runs after onFinishInflate has created toggleIcon. Losing
	 * expandability also resets the expanded state and the icon.
	 */
	private void setExpandable(boolean expandable) {
		this.expandable = expandable;
		if (!expandable) {
			expanded = false;
			toggleIcon.setRotation(0f);
		}
	}

	void initFadeEffect() {
		setFadingEdgeLength(20);
		setFadingEdgeStrength(0.60f);

		fadePaint = new Paint();
		fadeMatrix = new Matrix();
		// A unit-length vertical ramp from opaque to clear, which dispatchDraw stretches and
		// places through fadeMatrix. DST_OUT erases already-drawn pixels in proportion to the
		// paint's alpha.
		fadeGradient = new LinearGradient(0, 0, 0, 1, 0xFF000000, 0x00000000,
				Shader.TileMode.CLAMP);
		fadePaint.setShader(fadeGradient);
		fadePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {

		// Fade out the bottom edge of the content while it is collapsed.
		boolean drawFade = expandable && (!expanded || animating);

		RectF r = new RectF();
		int sc = canvas.getSaveCount();

		if (drawFade) {
			r.left = 0;
			r.right = getWidth();
			// The fade sits just above the toggle bar, at the bottom of the visible content.
			r.bottom = getHeight() - toggleBar.getHeight();
			r.top = r.bottom - fadeLengthPx;
			// An offscreen layer confines DST_OUT to the children's pixels, so it does not erase
			// whatever lies behind this view.
			canvas.saveLayer(r, null, Canvas.HAS_ALPHA_LAYER_SAVE_FLAG);
		}

		super.dispatchDraw(canvas);

		if (drawFade) {

			// Scaling, rotating by 180 degrees and translating puts the opaque end at r.bottom and
			// the clear end fadeLengthPx * fadeStrength above it. For example, 40 px at strength
			// 0.6 gives a 24 px fade, and CLAMP leaves the top 16 px of r untouched.
			fadeMatrix.setScale(1f, fadeLengthPx * fadeStrength);
			fadeMatrix.postRotate(180f);
			fadeMatrix.postTranslate(r.left, r.bottom);
			fadeGradient.setLocalMatrix(fadeMatrix);
			canvas.drawRect(r, fadePaint);
			// Compositing the layer back applies the erased fade.
			canvas.restoreToCount(sc);
		}
	}

	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
		return super.drawChild(canvas, child, drawingTime);
	}

	@Override
	public void onClick(View v) {
		// The layout is its own click listener, so a tap anywhere toggles it, except mid-animation
		// or when the content fits.
		if (!animating && expandable) {
			int startHeight;
			int endHeight;

			View child = getChildAt(0);
			ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
			animator.setDuration(300);
			ViewGroup.LayoutParams params = child.getLayoutParams();

			if (expanded) {
				startHeight = child.getMeasuredHeight();
				// The collapsed child height excludes the bar. For example, collapsedHeight 130
				// with a 30 px bar shows 100 px of the child.
				endHeight = this.collapsedHeight
						- toggleBar.getMeasuredHeight();
			} else {
				startHeight = this.collapsedHeight
						- toggleBar.getMeasuredHeight();
				endHeight = child.getMeasuredHeight();
			}

			animator.addUpdateListener(new ExpandAnimatorUpdateListener(this,
					endHeight, startHeight, params, child));

			// Both listeners mutate the child's own LayoutParams object.
			animator.addListener(new ExpandAnimatorListener(this, params, child));

			animator.start();
		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Checked before the bar is added, so the XML may supply at most one child.
		if (getChildCount() > 1)
			throw new IllegalArgumentException(
					"ExpandableLayout can only have one direct child.");
		LayoutInflater inflater = LayoutInflater.from(getContext());

		// Inflated without attaching and then added at the end, so the bar follows the content
		// child, at index 1.
		toggleBar = (LinearLayout) inflater.inflate(R.layout.view_more_bar,
				this, false);
		toggleIcon = (ImageView) toggleBar.findViewById(android.R.id.toggle);
		toggleIcon.setImageDrawable(new TriangleDrawable(getResources(),
				0xAAFFFFFF, 12));
		this.setOnClickListener(this);

		this.addView(toggleBar);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// With no XML child only the bar exists, and nothing is laid out.
		if (getChildCount() == 2) {
			View child = getChildAt(0);
			View bar = getChildAt(1);

			int childHeight;

			if (expandable) {
				// While collapsed, the child is cut to the space left above the bar.
				if (animating || expanded)
					childHeight = child.getMeasuredHeight();
				else
					childHeight = collapsedHeight - bar.getMeasuredHeight();
			} else {
				childHeight = child.getMeasuredHeight();
			}

			int left = getPaddingLeft();
			int right = left + child.getMeasuredWidth();
			int top = getPaddingTop();
			int bottom = top + childHeight;

			child.layout(left, top, right, bottom);

			if (expandable) {
				left = getPaddingLeft();
				top = childHeight + getPaddingTop();
				right = left + bar.getMeasuredWidth();
				bottom = top + bar.getMeasuredHeight();

				bar.layout(left, top, right, bottom);
			} else {
				// A zero-size frame means the hidden bar takes no space.
				bar.layout(0, 0, 0, 0);
			}
		}

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getPaddingLeft();
		int height = getPaddingTop();

		if (getChildCount() == 2) {
			View child = getChildAt(0);
			// During an animation the child's height param is a fixed pixel value, so the child
			// measures to that value and the WRAP_CONTENT check below is skipped.
			measureChild(child, widthMeasureSpec, heightMeasureSpec);

			width = Math.max(width,
					getPaddingLeft() + child.getMeasuredWidth());

			// The toggle bar is only shown when the content is taller than the collapsed height.
			if (child.getLayoutParams().height == ViewGroup.LayoutParams.WRAP_CONTENT) {
				// For example, with collapsedHeight 130, a 120 px child hides the bar, while a 400
				// px child makes the layout expandable.
				if (child.getMeasuredHeight() <= collapsedHeight) {
					toggleBar.setVisibility(GONE);
					setExpandable(false);
				} else {
					toggleBar.setVisibility(VISIBLE);
					setExpandable(true);
				}
			}

			measureChild(toggleBar, widthMeasureSpec, heightMeasureSpec);

			if (expandable) {
				// With a 400 px child and a 30 px bar, expanded gives 430. Collapsed gives 130,
				// which already includes the bar.
				if (expanded || animating) {
					height += child.getMeasuredHeight()
							+ toggleBar.getMeasuredHeight();
				} else {
					height += collapsedHeight;
				}
			} else
				height += child.getMeasuredHeight();
		}

		height += getPaddingBottom();
		width += getPaddingRight();

		// resolveSize fits the wanted size into the limits of the parent's spec.
		setMeasuredDimension(resolveSize(width, widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	public void setFadingEdgeLength(int length) {
		// Does not call super, so it only sets this class's own fade length, converted from dp.
		fadeLengthPx = (int) DisplayUtils.dpToPx(getResources(), (float) length);
	}

	public void setFadingEdgeStrength(float strength) {
		// Multiplies the fade length in dispatchDraw; initFadeEffect sets 0.60.
		fadeStrength = strength;
	}
}
