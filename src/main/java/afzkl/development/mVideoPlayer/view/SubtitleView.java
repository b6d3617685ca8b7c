/*
 * Shows subtitle text in step with a CustomVideoView. start() launches a SubtitleDisplayer thread
 * that polls the video position, walks mSubtitleData forward through currentIndex, and posts
 * visibility and text changes to the UI thread; stop() and cleanUp() end it through a cancel flag.
 * The block list can be filled by the parser task while the thread reads it, so reads and clear()
 * lock on the list. syncDelay is added to every block's start and end.
 */
package afzkl.development.mVideoPlayer.view;

import afzkl.development.mVideoPlayer.activity.VideoPlayerActivity;
import afzkl.development.mVideoPlayer.subtitle.SubtitleBlock;

import android.content.Context;
import android.os.SystemClock;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

public class SubtitleView extends TextView {
	private static final String TAG = "mVideoPlayer";
	private VideoPlayerActivity.SubtitleParserTask mParserTask;
	private CustomVideoView mVideoView;
	private int currentIndex = 0;
	/**
	 * Milliseconds added to block times; a positive value shows subtitles later.
	 */
	private int syncDelay = 0;
	private ArrayList<SubtitleBlock> mSubtitleData = new ArrayList<SubtitleBlock>(1500);
	private SubtitleDisplayer mDisplayer = null;

	public SubtitleView(Context context) {
		super(context);
	}

	public SubtitleView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SubtitleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setParser(VideoPlayerActivity.SubtitleParserTask task) {
		mParserTask = task;
	}

	public void setVideoView(CustomVideoView view) {
		mVideoView = view;
	}

	/**
	 * The given list object itself is stored, not copied, so later additions to it are seen by the
	 * displayer.
	 */
	public void setSubtitleData(ArrayList<SubtitleBlock> subtitle) {
		mSubtitleData = subtitle;
	}

	public ArrayList<SubtitleBlock> getSubtitleData() {
		return mSubtitleData;
	}

	public void setSyncDelay(int delay) {
		syncDelay = delay;
	}

	public int getSyncDelay() {
		return syncDelay;
	}

	public int getBlockIndex() {
		return currentIndex;
	}

	public void cleanUp() {
		stop();
		// Cleared under the list lock so the displayer never reads it mid-clear.
		synchronized (mSubtitleData) {
			mSubtitleData.clear();
		}
		currentIndex = 0;
		syncDelay = 0;
	}

	public void resetIndex() {
		currentIndex = 0;
	}

	public void hide() {
		this.setVisibility(View.GONE);
	}

	/**
	 * Any running displayer is flagged and replaced; the old thread exits at its next loop check.
	 */
	public void start() {
		currentIndex = 0;
		if (mDisplayer != null && mDisplayer.isAlive()) {
			mDisplayer.cancel();
		}
		mDisplayer = new SubtitleDisplayer();
		mDisplayer.start();
	}

	public void stop() {
		if (mDisplayer != null) {
			mDisplayer.cancel();
		}
	}

	class SubtitleDisplayer extends Thread {
		private boolean isCancelled = false;
		private String shownLines = "";

		private void onPreExecute() {

		}

		public void hideSubtitle() {
			shownLines = "";
			post(new Runnable() {
				@Override
				public void run() {
					// Only the current displayer may hide the view, so a pending hide from a
					// replaced thread cannot blank the new thread's subtitle.
					if (mDisplayer == SubtitleDisplayer.this)
						setVisibility(View.GONE);
				}
			});
		}

		private void showSubtitle(String subHtml) {

			// Polling repeats every 40 ms to 1 s, so unchanged text is not posted again.
			if (subHtml.equals(shownLines))
				return;
			shownLines = subHtml;

			final CharSequence sub = Html.fromHtml(subHtml);

			post(new Runnable() {
				@Override
				public void run() {
					setVisibility(View.VISIBLE);
					setText(sub);
				}
			});
		}

		@Override
		public void run() {
			onPreExecute();

			// Wait until the parser has delivered enough blocks to start with.
			if (mParserTask != null) {
				// Waits in 100 ms steps while the parser is working and fewer than 15 blocks
				// exist; a cancel here returns without hiding.
				while (mParserTask.isWorking() && mSubtitleData.size() < 15) {
					if (this.isCancelled()) {
						return;
					}
					SystemClock.sleep(100);
				}
			}

			// Kept across iterations; only updated while a next block exists.
			int startNext = 0;
			while (true) {

				if (this.isCancelled()) {
					hideSubtitle();
					break;
				}

				// An empty list, including after cleanUp(), ends the thread.
				if (mSubtitleData.isEmpty()) {
					cancel();
					hideSubtitle();
					break;
				}

				int startCurrent, endCurrent, mCurrentPosition;
				String currentLines, nextLines = null;
				// A failed read, such as an index past the list's end or an unavailable video
				// view, is retried after 100 ms.
				try {
					synchronized (mSubtitleData) {
						startCurrent = mSubtitleData.get(currentIndex).getSubtitleStart()
						        + syncDelay;
						endCurrent = mSubtitleData.get(currentIndex).getSubtitleEnd() + syncDelay;
						currentLines = mSubtitleData.get(currentIndex).getSubtitleLines();
						if (currentIndex < mSubtitleData.size() - 1) {
							startNext = mSubtitleData.get(currentIndex + 1).getSubtitleStart()
							        + syncDelay;
							nextLines = mSubtitleData.get(currentIndex + 1).getSubtitleLines();
						}
					}
					mCurrentPosition = mVideoView.getCurrentPosition();
				} catch (Exception e) {
					SystemClock.sleep(100);
					continue;
				}

				if (mCurrentPosition >= startCurrent && mCurrentPosition < endCurrent) {

					// When the next block starts before this one ends and the position has reached
					// it, the next text is shown above the current one, e.g. current 1000 to 4000,
					// next at 3000, position 3500; during overlap polling drops to 40 ms.
					boolean overlapp = startNext < endCurrent;
					String sub = currentLines;

					if (overlapp && mCurrentPosition >= startNext
					        && nextLines != null) {
						sub = nextLines + "<br>" + sub;
					}

					showSubtitle(sub);

					if (overlapp) {
						SystemClock.sleep(40);
						continue;
					}

					// Otherwise sleeps 1 s, or half the remaining time near the end, e.g. 600 ms
					// left gives 300 ms.
					if (endCurrent - mCurrentPosition > 1000) {
						SystemClock.sleep(1000);
					} else {
						SystemClock.sleep((endCurrent - mCurrentPosition) / 2);
					}

				} else if (mCurrentPosition > endCurrent) {

					if (isShown()) {
						hideSubtitle();
					}

					// The index only moves forward, one block per pass; at the last block it waits
					// so blocks appended later are picked up.
					if (currentIndex < mSubtitleData.size() - 1) {
						currentIndex++;
					} else {
						SystemClock.sleep(100);
					}

				} else {
					// Position is before the current block's start.
					SystemClock.sleep(40);
				}

			}

		}

		/**
		 * Only sets the flag; run() reads it at the top of each pass.
		 */
		public void cancel() {
			isCancelled = true;
		}

		public boolean isCancelled() {
			return isCancelled;
		}

	}
}
