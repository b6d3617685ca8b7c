/*
 * Stacks a center-cropped image under a translucent bar pinned to the bottom, which holds a
 * one-line text label and an icon, all built in code. Callers load the image through getImageView
 * and fill the bar with setText and setIconDrawable.
 */
package afzkl.development.mVideoPlayer.views;

import afzkl.development.mVideoPlayer.App;
import afzkl.development.mVideoPlayer.drawables.GradientArcDrawable;
import afzkl.development.mVideoPlayer.util.DisplayUtils;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class LabelImageView extends FrameLayout {

	private ImageView imageView, iconView;
	private TextView labelText;

	public LabelImageView(Context context) {
		this(context, null);
	}

	public LabelImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public LabelImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		initViews();
	}

	private void initViews() {
		imageView = new ImageView(getContext());
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// Added first, so the bar, which is added last, draws over the image.
		this.addView(imageView, params);

		params = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
		LinearLayout barLayout = new LinearLayout(getContext());
		barLayout.setOrientation(LinearLayout.HORIZONTAL);
		barLayout.setWeightSum(1f);
		// Black at alpha 190 of 255, so the image shows dimly through the bar.
		barLayout.setBackgroundColor(Color.argb(190, 0, 0, 0));
		int padding = (int) DisplayUtils.dpToPx(getResources(), 5f);
		barLayout.setPadding(padding, padding, padding, padding);

		// Zero width with weight 1 gives the label all the width the icon leaves. Long text is
		// therefore cut with an ellipsis instead of pushing the icon out.
		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(0,
				ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
		p.gravity = Gravity.CENTER_VERTICAL;
		labelText = new TextView(getContext());
		labelText.setSingleLine();
		labelText.setEllipsize(TextUtils.TruncateAt.END);
		labelText.setTextColor(0xFFFFFFFF);
		labelText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
		labelText.setTypeface(App.robotoRegular);
		barLayout.addView(labelText, p);

		p = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		p.gravity = Gravity.CENTER_VERTICAL;
		// A 5 dp gap separates the label from the icon, the same as the bar's padding.
		p.leftMargin = (int) DisplayUtils.dpToPx(getResources(), 5f);
		iconView = new ImageView(getContext());
		barLayout.addView(iconView, p);

		this.addView(barLayout, params);
	}

	public ImageView getImageView() {
		return imageView;
	}

	/**
	 * Accepts only a GradientArcDrawable. Until one is set, the icon view stays empty.
	 */
	public void setIconDrawable(GradientArcDrawable drawable) {
		iconView.setImageDrawable(drawable);
	}

	public void setText(String text) {
		labelText.setText(text);
	}

}
