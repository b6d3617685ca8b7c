/*
 * Draws the current subtitle cue over video, either as text with an optional outline and shadow or
 * as a scaled bitmap. loadTrack hands a SubtitleTrack to a SubtitleLoader, which reports back
 * through the LoadListener methods. onParsed stores the CueList and posts updateTask on the view's
 * Handler, and onFinished rescales and seeks the cues to the player's position. The text and
 * bitmap fields hold what onDraw paints, and the style setters update the shared paints and
 * invalidate the view.
 */
package afzkl.development.libmedia.subtitle;

import afzkl.development.libmedia.VideoSurface;
import afzkl.development.libmedia.subtitle.format.VobSubParser;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Handler;
import android.text.Editable;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;

public class SubtitleView extends View implements LoadListener {
	
	/**
	 * Read only in onFinished, so setMediaPlayer must be called before a load finishes.
	 */
	VideoSurface mediaPlayer;

	private int textColor;
	private int borderColor;
	private int borderThickness;
	float textSize;
	private boolean borderEnabled;
	private boolean shadowEnabled;
	private float shadowRadius;
	private float shadowOffset = 0;
	private int bottomOffset = 40;
	private int sidePadding = 20;
	
	private TextPaint textPaint;
	private TextPaint outlinePaint;
	private Paint bitmapPaint;
	
	SubtitleLoader subtitleLoader;
	
	private SubtitleTrack track;
	
	private Typeface typeface;
	
	private String forcedCharset = null;

	private float scale = 1f;
	
	private ParserCallback listener;

	/**
	 * Kept so it can be reapplied to each newly parsed CueList.
	 */
	private int subtitleOffset = 0;

	Handler handler;

	/**
	 * Painted by onDraw; text wins when both this and bitmap are set.
	 */
	Editable text = null;
	Bitmap bitmap = null;

	CueList displayer; 
	
	public SubtitleView(Context context) {
		this(context, null);
	}

	public SubtitleView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SubtitleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		init();
	}
	
	private static Spanned stripColorSpans(Spanned text) {
		SpannableStringBuilder sp = new SpannableStringBuilder(text);
		ForegroundColorSpan[] spans = sp.getSpans(0, text.length(), ForegroundColorSpan.class);
		for (ForegroundColorSpan span : spans) {
			sp.removeSpan(span);
		}
		return sp;
	}
	
	/**
	 * The paints must exist before the setters below, which write into them. setTextSize reapplies
	 * setBorderThickness with the still-zero thickness, so the stroke width stays 0 until
	 * setBorderThickness is called.
	 */
	private void init() {
		
		handler = new Handler();
		
		textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		outlinePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		
		textPaint.setAntiAlias(true);
		outlinePaint.setAntiAlias(true);
		outlinePaint.setStyle(Paint.Style.STROKE);
		
		// A 2dp shadow offset converted to pixels and used for both x and y.
		shadowOffset = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 
				2, getContext().getResources().getDisplayMetrics());
		
		setTextColor(0xffffffff);
		setTextSize(17);
		setTypeface(Typeface.DEFAULT_BOLD);
		setBorderColor(0xff000000);
		setBorderEnabled(true);
		setLocationBottom(20);
		setPaddingSides(20);
		setShadowEnabled(true);
	}
	
	/**
	 * Only bitmap cues from VobSubParser are scaled, and only once the video width is known.
	 * scale = 0.8 × view width / video width, using the screen width before layout: 480 / 720 ×
	 * 0.8 ≈ 0.53. Views at least 800px wide cap it at 1, so 1280 / 720 × 0.8 ≈ 1.42 becomes 1.
	 */
	private void updateScale() {
		if (subtitleLoader != null && subtitleLoader.getParser() != null && 
				subtitleLoader.getParser() instanceof VobSubParser) {
			VobSubParser p = (VobSubParser) subtitleLoader.getParser();
			if (p.getVideoWidth() > 0) {
				float width = (float) getWidth();
				float newWidth = (float) p.getVideoWidth();
				float acW = width > 0 ? width : getResources().getDisplayMetrics().widthPixels;
				scale = (float) ((acW / newWidth) * 0.8);
				if (acW >= 800 && scale > 1f) {
					scale = 1f;
				}
				Log.d("libsubtitle", "Scale: " + scale);
			}
		}
	}
	
	/**
	 * Cancels any running load, stops updateTask and drops the cues. The track is kept, but with
	 * no cues left the next loadTrack parses again.
	 */
	public void reset() {
	    if(subtitleLoader != null) subtitleLoader.cancel();
		handler.removeCallbacks(updateTask);
		this.displayer = null;
		clearText();
	}
	
	public void seekTo(int timeMs) {
		if (displayer != null) {
			displayer.seek(timeMs);
		}
	}
	
	public void loadTrack(SubtitleTrack track) {
		
		handler.removeCallbacks(updateTask);
		
		// Cues are reused, skipping the parse, only for the same track instance with at least one
		// cue. Otherwise a new loader parses with forcedCharset, and listener.onComplete is called
		// as soon as startParsing returns.
		if (track != null && track == this.track && displayer != null && displayer.size() > 0) {
			Log.d("libsubtitle", "Subtitle already loaded in queue, start displayer.");
			onParsed(displayer);
		} else {
			Log.d("libsubtitle", "Subtitle not laoded, start parsing.");
			this.track = track;
			displayer = null;
			subtitleLoader = new SubtitleLoader(this.track);
			subtitleLoader.setListener(this);
			subtitleLoader.startParsing(forcedCharset);
			if (listener != null) {
				listener.onComplete();
			}
		}
	}
	
	@Override
	public void onParsed(CueList displayer) {
		this.displayer = displayer;
		// Reapplying the stored offset lets an offset set before or during parsing reach the new
		// cues.
		setSubtitleOffset(subtitleOffset);
		handler.post(updateTask);
	}
	
	@Override
	public void onError(Exception ex) {
		ex.printStackTrace();
		displayer = null;
		if (listener != null) 
			listener.onError(ex);
	}
	
	@Override
	public void onFinished(boolean canceled) {
		if (canceled) {
			displayer = null;
		}
		// updateScale needs the loader's parser, so it runs here, when the VobSub video width may
		// first be known; the seek lines the cues up with the current playback position.
		updateScale();
		seekTo(mediaPlayer.getCurrentPosition());
	}
	
	public void clearText() {
		text = null;
		bitmap = null;
		invalidate();
	}
	
	/**
	 * Returns the subtitle offset.
	 * 
	 * @see #setSubtitleOffset(int)
	 */
	public int getSubtitleOffset() {
		return subtitleOffset;
	}
	

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (text != null) {
			// With a border, the shadow goes on the outline paint only, so it is drawn once behind
			// the stroke instead of under the fill.
			if (shadowEnabled) {
				if (borderEnabled) {
					outlinePaint.setShadowLayer(shadowRadius, shadowOffset, shadowOffset, 0xff000000);
					textPaint.setShadowLayer(0f, 0f, 0f, 0xff000000);
				} else {
					textPaint.setShadowLayer(shadowRadius, shadowOffset, shadowOffset, 0xff000000);
					outlinePaint.setShadowLayer(0f, 0f, 0f, 0xff000000);
				}
			} else {
				textPaint.setShadowLayer(0f, 0f, 0f, 0xff000000);
				outlinePaint.setShadowLayer(0f, 0f, 0f, 0xff000000);
			}
			
			StaticLayout layout = new StaticLayout(text, textPaint, 
					getWidth() - sidePadding*2, Layout.Alignment.ALIGN_CENTER, 1, 0, true);
			// The outline layout drops ForegroundColorSpans so colored spans do not tint the
			// border. Both layouts share width and alignment, so their lines line up.
			StaticLayout strippedLayout = new StaticLayout(stripColorSpans(text), outlinePaint, 
					getWidth() - sidePadding*2, Layout.Alignment.ALIGN_CENTER, 1, 0, true);
			
			// Places the text block so its bottom sits bottomOffset above the view's bottom. The
			// outline is drawn first so the fill covers the inner half of the stroke.
			canvas.translate(sidePadding, 
					getHeight() - layout.getHeight() - bottomOffset);
			if (borderEnabled) {
				strippedLayout.draw(canvas);
			}
			layout.draw(canvas);
		} else if (bitmap != null) {
			// Centers the scaled bitmap horizontally with its bottom bottomOffset above the view's
			// bottom: a 720x100 bitmap at scale 0.5 in a 480px view becomes 360x50 with its left
			// edge at 60.
			int wc = getWidth()/2;
			int sHeight = (int) (bitmap.getHeight()*scale);
			int sWidth = (int) (bitmap.getWidth()*scale);
			Rect drawBounds = new Rect();
			drawBounds.top = getHeight() - sHeight - bottomOffset;
			drawBounds.left = wc - sWidth/2;
			drawBounds.right = drawBounds.left + sWidth;
			drawBounds.bottom = drawBounds.top + sHeight;
			canvas.drawBitmap(bitmap, null, drawBounds, bitmapPaint);
		}

	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Recomputes with the real width, replacing the screen-width estimate used before layout.
		updateScale();
	}
	
	public void setBorderColor(int color) {
		borderColor = color;
		outlinePaint.setColor(borderColor);
		invalidate();
	}
	
	public void setBorderEnabled(boolean enable) {
		borderEnabled = enable;
		invalidate();
	}

	public void setBorderThickness(int value) {
		borderThickness = value;
		// The stroke is the thickness percentage of a quarter of the text size: 34px text at 100
		// gives 8.5px, and at 50 gives 4.25px.
		float width = textSize * ((float)value/100f);
		width *= 0.25f;
		outlinePaint.setStrokeWidth(width);
		invalidate();
	}
	
	/**
	 * Applied only when loadTrack next starts a parse.
	 */
	public void setForcedCharset(String charset) {
		this.forcedCharset = charset;
	}
	
	public void setListener(ParserCallback listener) {
		this.listener = listener;
	}
	
	public void setLocationBottom(int dp) {
		bottomOffset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
		invalidate();
	}
	
	public void setLocationBottomPx(int px) {
		bottomOffset = px;
		invalidate();
	}
	
	public void setMediaPlayer(VideoSurface mediaPlayer) {
		this.mediaPlayer = mediaPlayer;
	}
	
	public void setPaddingSides(int dp) {
		sidePadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
		invalidate();
	}

	public void setShadowEnabled(boolean enabled) {
		this.shadowEnabled = enabled;
		invalidate();
	}
	
	/**
	 * Sets the synchronization offset for the subtitle and applies it to the
	 * loaded cues, if any.
	 * 
	 * @param milliseconds The offset.
	 */
	public void setSubtitleOffset(int milliseconds) {
		subtitleOffset = milliseconds;
		if (displayer != null) displayer.setOffset(subtitleOffset);
	}

	public void setTextColor(int color) {
		textColor = color;
		textPaint.setColor(textColor);
		invalidate();
	}

	public void setTextSize(float sp) {
		// Converts sp to pixels, then derives the shadow radius as 8% of the size (2.72px for
		// 34px) and reapplies the border width, which depends on the size.
		textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, getResources().getDisplayMetrics());
		textPaint.setTextSize(textSize);
		outlinePaint.setTextSize(textSize);
		shadowRadius = textSize * 0.08f;
		setBorderThickness(borderThickness);
		invalidate();
	}

	public void setTypeface(Typeface tf) {
		typeface = tf; 
		textPaint.setTypeface(typeface);
		outlinePaint.setTypeface(typeface);
		invalidate();
	}

	/**
	 * Posted by onParsed and removed by loadTrack and reset.
	 */
	Runnable updateTask = new SubtitleTicker(this);
	
}
