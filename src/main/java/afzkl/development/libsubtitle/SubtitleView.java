/*
 * Shows timed subtitles at the bottom of the view, either as centered text with an optional
 * stroked border or as a scaled bitmap, following a video player's playback position. start()
 * either builds a SubtitleParser for a new track and waits for its callbacks, or reuses the queue
 * it already holds. onStartDisplayer stores the queue and posts mSubtitleLoop on a Handler. The
 * loop polls the player's position, moves the queue index forward or back, turns the current line
 * into mTextLines or mImageLines, and invalidates so onDraw paints it. setMediaPlayer must be
 * called before the loop runs or the parser finishes, because both read the player's position
 * without a null check.
 */
package afzkl.development.libsubtitle;

import afzkl.development.libsubtitle.parser.VobSubParser;
import afzkl.development.libsubtitle.vobsub.VobSubLine;
import afzkl.development.mVideoPlayer.view.CustomVideoView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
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

public class SubtitleView extends View implements SubtitleParser.ParserEventListener {
	// Graphics Objects
	private TextPaint mTextPaint;
	private TextPaint mTextBorderPaint;
	private Paint mImagePaint;
	/**
	 * onDraw paints this text when it is non-null and shows mImageLines only when it is null;
	 * clearLines resets both.
	 */
	private Editable mTextLines = null;
	private Bitmap mImageLines = null;
	private Typeface mTypeface;
	private int mTextColor;
	private int mBorderColor;
	/**
	 * Holds pixels once setLocationBottom runs; init replaces the 40 with 16 dip converted to
	 * pixels.
	 */
	private int mOffsetBottom = 40;
	private int mPaddingSides = 20;
	private String mCharset = null;
	private boolean mBorderEnabled;
	private float mBorderThickness;
	float mTextSize;
	/**
	 * Multiplies the bitmap size for image subtitles; it stays 1.0 until calculateScaleFactor
	 * finds a positive widest image width.
	 */
	private float mScale = 1.0f;
	private SubtitleParser mParser;
	private SubtitleQueue mQueue;
	private Handler mHandler;
	private CustomVideoView mMediaPlayer;
	// The track that was last started.
	private SubtitleTrack mTrack;
	/**
	 * Kept here so that a queue handed over later through onStartDisplayer receives the same
	 * offset.
	 */
	private int mSubtitleOffset = 0;
	private OnSubtitleListener mListener;
	
	public SubtitleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.init();
	}

	public SubtitleView(Context context) {
		this(context, null);
	}

	public SubtitleView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * The paints must exist before the setters below run, because each setter writes into them,
	 * and setTextSize also sets the stroke width.
	 */
	private void init() {
		mHandler = new Handler();
		mTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		mTextBorderPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		mImagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// Setup the paint for stroking.
		mTextPaint.setAntiAlias(true);
		mTextBorderPaint.setAntiAlias(true);
		mTextBorderPaint.setStyle(Paint.Style.STROKE);
		// Apply some basic settings for visual appearance
		setTextColor(Color.WHITE);
		setTextSize(17);
		setTypeface(Typeface.DEFAULT_BOLD);
		setBorderColor(Color.BLACK);
		setBorderEnabled(true);
		setLocationBottom(16);
		setPaddingSides(20);
	}
	public void setListener(OnSubtitleListener listener) {
		mListener = listener;
	}
	public void setMediaPlayer(CustomVideoView videoPlayer) {
		mMediaPlayer = videoPlayer;
	}
	public void setSubtitleOffset(int offset) {
		mSubtitleOffset = offset;
		if(mQueue != null)
			mQueue.setSubtitleOffset(mSubtitleOffset);
	}
	public int getSubtitleOffset() {
		return mSubtitleOffset;
	}
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
				
		if(mTextLines != null) {
			// Both layouts wrap to the width minus padding on each side, for example 1080 - 2*60 =
			// 960 px. The border layout uses the same text with its color spans removed, so the
			// stroke keeps the border color.
			StaticLayout textlayout = new StaticLayout(mTextLines, mTextPaint, getWidth() - (mPaddingSides * 2), Layout.Alignment.ALIGN_CENTER, 1.0F, 0.0F, true);
			StaticLayout textBorderlayout = new StaticLayout(removeColorFormatBorder(mTextLines), mTextBorderPaint, getWidth() - (mPaddingSides * 2), Layout.Alignment.ALIGN_CENTER, 1.0F, 0.0F, true);
			
			// Moves the origin so the last text line ends mOffsetBottom pixels above the view's
			// bottom edge; the border is drawn first so the fill covers the inner half of the
			// stroke.
			canvas.translate(mPaddingSides, getHeight() - textlayout.getHeight() - mOffsetBottom);
			if(mBorderEnabled)
				textBorderlayout.draw(canvas);
			textlayout.draw(canvas);
		}else if(mImageLines != null) {
			int centerX = getWidth() / 2;
			int lineHeight = (int) (mImageLines.getHeight() * mScale);
			int lineWidth = (int) (mImageLines.getWidth() * mScale);
			// We calculate where to display and what height the
			// image lines may have.
			Rect outRect = new Rect();
			// The top of this rectangle should always be the height
			// of the View minus the height of the lines.
			outRect.top = getHeight() - lineHeight - mOffsetBottom;
			// Centers the scaled bitmap horizontally: a 1080 px view and a 720 px image at scale 1
			// give left 180 and right 900.
			outRect.left = centerX - (lineWidth / 2);
			outRect.right = outRect.left + lineWidth;
			outRect.bottom = outRect.top + lineHeight;
				
			canvas.drawBitmap(mImageLines, null, outRect, mImagePaint);
		}
	}
	public void setTypeface(Typeface typeface) {
		this.mTypeface = typeface;
		mTextPaint.setTypeface(this.mTypeface);
		mTextBorderPaint.setTypeface(this.mTypeface);
	}
	public void setTextColor(int color) {
		this.mTextColor = color;
		mTextPaint.setColor(mTextColor);
	}
	public void setBorderColor(int color) {
		this.mBorderColor = color;
		mTextBorderPaint.setColor(mBorderColor);
	}
	public void setBorderEnabled(boolean enabled) {
		this.mBorderEnabled = enabled;		
	}
	public void setTextSize(float textSize) {
		// Converts from sp to pixels. The border is then about 12% of the text size: 17 sp at
		// density 2 gives 34 px, 34*0.12/2 = 2.04 dip, which converts back to about 4.08 px.
		mTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSize, getResources().getDisplayMetrics());
		mTextPaint.setTextSize(mTextSize);
		mTextBorderPaint.setTextSize(mTextSize);
		// Since we created a scaled size, we need to recalculate the border thickness also!
		setBorderThickness(mTextSize * 0.12f / getResources().getDisplayMetrics().density);
	}
	public void setBorderThickness(float thickness) {
		// The thickness is given in dip and converted to pixels
		mBorderThickness = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, thickness, getResources().getDisplayMetrics());
		mTextBorderPaint.setStrokeWidth(mBorderThickness);
	}
	public void setLocationBottom(int offsetBottom) {
		mOffsetBottom = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, offsetBottom, getResources().getDisplayMetrics());
	}
	public void setPaddingSides(int padding) {
		mPaddingSides = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, padding, getResources().getDisplayMetrics());
	}
	/**
	 * Copies the text, so the spans on mTextLines are left untouched, and the border paint's
	 * single color applies to every character.
	 */
	private static Spanned removeColorFormatBorder(Spanned text) {
		SpannableStringBuilder ssb = new SpannableStringBuilder(text);
		ForegroundColorSpan[] spans = ssb.getSpans(0, text.length(), ForegroundColorSpan.class);
		for (ForegroundColorSpan span : spans) {
			ssb.removeSpan(span);
		}
		return ssb;
	}
	public void setForcedCharset(String charset) {
		mCharset= charset;
	}
	/**
	 * Removes any pending loop run first, so two loops never post at once. A new parse starts when
	 * the track is null, is a different instance (compared by reference), or has no filled queue.
	 */
	public void start(SubtitleTrack track) {
		mHandler.removeCallbacks(mSubtitleLoop);
		
		if(track == null || track != mTrack || mQueue == null || mQueue.size() <= 0) {		
			Log.d("libsubtitle", "Subtitle not laoded, start parsing.");
			// If this is null, we need to parse and setup a new queue...
			mTrack = track;
			mQueue = null;
			mParser = new SubtitleParser(mTrack);
			mParser.setParserEventListener(this);
			mParser.start(this.mCharset);
			if(mListener != null)
				mListener.onParsingStarted();
		}else{
			Log.d("libsubtitle", "Subtitle already loaded in queue, start displayer.");
			onStartDisplayer(mQueue);
		}
	}	
	public void pause() {
		mHandler.removeCallbacks(mSubtitleLoop);
	}
	/**
	 * Cancels parsing and drops the queue, so the next start() always parses again.
	 */
	public void stop() {
		if(mParser != null)
			mParser.cancel();
		// Also remove all pending runs of the subtitle loop
		mHandler.removeCallbacks(mSubtitleLoop);
		this.mQueue = null;
		// Also cleanup if anything is inside.
		this.clearLines();
	}
	public void seekTo(long currentPosition) {
		if(mQueue != null)
			mQueue.seekTo(currentPosition);
	}
	/**
	 * Applies only to VobSub parsers. For example, a view 480 px wide and a widest image of 720 px
	 * give 480/720*0.8 ≈ 0.53. A 1280 px view gives about 1.42, which is capped at 1.0 below.
	 */
	private void calculateScaleFactor() {
		if(mParser != null && mParser.getSubParser() != null && mParser.getSubParser() instanceof VobSubParser) {
			VobSubParser p = (VobSubParser)mParser.getSubParser();		
			if(p.getWidestImageWidth() > 0) {	
				float thisWidth = getWidth();
				float imageWidth = p.getWidestImageWidth();
				
				// A little hack if the size information wasn't available jet!
				if(thisWidth <= 0)
					thisWidth = getResources().getDisplayMetrics().widthPixels;
					
				// We should target at about 80% of the
				// video's width. So calculate that scale:
				mScale = (float) ((thisWidth / imageWidth) * 0.8);
				// On views at least 800 px wide, images are never enlarged beyond their own size.
				if(thisWidth >= 800 && mScale > 1.0f) {
					mScale = 1.0f;
				}
				Log.d("libsubtitle", "Scale: " + mScale);
			}
		}
	}
	public void clearLines() {
		this.mTextLines = null;
		this.mImageLines = null;
		
		invalidate();
	}
	/**
	 * Reapplies the stored offset to the new queue before the first loop run reads it.
	 */
	@Override
	public void onStartDisplayer(SubtitleQueue queue) {
		mQueue = queue;
		setSubtitleOffset(mSubtitleOffset);
		mHandler.post(mSubtitleLoop);
	}
	@Override
	public void onErrorOccured(Exception e) {
		e.printStackTrace();
		mQueue = null;
		if(mListener != null)
			mListener.onParserErrorOccured(e);
	}
	/**
	 * Once parsing ends, the scale is computed from the final widest image, and the queue is moved
	 * to the player's current position so that it matches a playback that went on during parsing.
	 */
	@Override
	public void onParserFinished(boolean wasCancelled) {
		if(wasCancelled)
			mQueue = null;
		calculateScaleFactor();
		seekTo(mMediaPlayer.getCurrentPosition());
	}
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		calculateScaleFactor();
	}
	/**
	 * lastIndex survives between runs, so a line is decoded or parsed from HTML only when the
	 * index changes, except for overlapping lines, which are rebuilt on every run.
	 */
	Runnable mSubtitleLoop = new Runnable() {
		private int lastIndex = -1;
		@Override
		public void run() {
			if(mQueue != null) {
				int mCurrentPosition = mMediaPlayer.getCurrentPosition();
				
				if(mQueue.isDisplayedNow(mCurrentPosition)) {
					// Overlapping lines are rebuilt every time because the text changes when the
					// next line's start passes.
					if(lastIndex != mQueue.getCurrentIndex() || mQueue.isOverlapping()) {
						lastIndex = mQueue.getCurrentIndex();
						SubtitleLine line = mQueue.getCurrentLine();
						// Convert from bitmap or html.
						if(line instanceof VobSubLine) {
							VobSubParser p = (VobSubParser)mParser.getSubParser();
							try{
								mImageLines = p.decodeFrame((VobSubLine)line);
							}catch(Exception e) { e.printStackTrace(); }
						}else if(mQueue.isOverlapping() && mCurrentPosition >= mQueue.getNextStart()) {
							// Display overlapping lines on the same time once the next one has started
							SubtitleLine currentLine = mQueue.getCurrentLine();
							// nextLine is null at the end of the queue, so only the current line
							// is shown.
							SubtitleLine nextLine = mQueue.getLine(mQueue.getCurrentIndex() + 1);
							if(nextLine != null)
								mTextLines = (Editable)Html.fromHtml(currentLine.subtitleLines + "<br>" + nextLine.subtitleLines);
							else
								mTextLines = (Editable)Html.fromHtml(currentLine.subtitleLines);
						}else{
							mTextLines = (Editable)Html.fromHtml(mQueue.getCurrentLine().subtitleLines);
						}
					
						// The lines should get displayed as early as possible.
						invalidate();
					}						
					
					// Polling rates: 100 ms while lines overlap; otherwise 1000 ms if more than a
					// second remains, or else half the remaining time, for example end 5000 at
					// 4400 gives 300 ms.
					if(mQueue.isOverlapping()) {
						mHandler.postDelayed(this, 100);
					}else{
						// Everything bigger as one second should be displayed each second.
						if(mQueue.getCurrentEnd() - mCurrentPosition > 1000) {
							mHandler.postDelayed(this, 1000);
						}else{
							mHandler.postDelayed(this, (mQueue.getCurrentEnd() - mCurrentPosition) / 2);
						}
					}
				}else if(mQueue.needIncrease(mCurrentPosition)) {
					// Clear the currently displayed lines
					clearLines();
					
					// increase index to the next subtitle.
					if(!mQueue.increaseIndex())
						mHandler.postDelayed(this, 1000);
					else
						mHandler.post(this);
				}else if(mQueue.needDecrease(mCurrentPosition)) {
					// Clear the currently displayed lines
					clearLines();
					
					// Someone scrolled back... =)
					// We need to decrease the index.
					mQueue.decreaseIndex();
					
					// Run again immediatly!
					mHandler.post(this);
				}else{
					// Check in again later
					mHandler.postDelayed(this, 40);
				}
			}
		}
	};
	/** Interface for listening to subtitle related events. */
	public interface OnSubtitleListener {
		/**
		 * Called only when start() begins a new parse, not when an existing queue is reused.
		 */
		public void onParsingStarted();
		/**
		 * Called after the queue has been dropped, so the loop stops drawing until start() is
		 * called again.
		 */
		public void onParserErrorOccured(Exception e);
	}
}
