package app.development.mVideoPlayer.activities;

import afzkl.development.mVideoPlayer.R;
import afzkl.development.mVideoPlayer.util.GestureListener;
import afzkl.development.mVideoPlayer.util.MediaUtils;

import android.media.AudioManager;
import android.view.MotionEvent;
import android.view.WindowManager;

/**
 * Custom gesture listener which handles gestures on the player.
 */
class VideoGestureListener implements GestureListener {
	/**
	 * Fields below use -1 for "no gesture in progress"; onUp and onDown put them back to that.
	 */
	final VideoPlayerActivity activity;
	
	/**
	 * The mode the gesture detector currently handles.
	 */
	private int		gestureMode;
	/**
	 * The seek position for a scroll/seek operation.
	 */
	private int		seekPosition;
	/**
	 * The seek position at which the seek time indicator was last refreshed.
	 */
	private int		lastSeekPosition;
	
	/**
	 * Baseline for the current brightness gesture.
	 */
	private float	brightness;
	/**
	 * Baseline for the current volume gesture.
	 */
	private float	volume;
	
	/**
	 * Starts idle: no mode, no pending seek, and no volume or brightness baseline yet.
	 */
	VideoGestureListener(VideoPlayerActivity activity) {
		this.activity = activity;
		gestureMode = -1;
		seekPosition = -1;
		lastSeekPosition = 0;
		
		brightness = -1;
		volume = -1;
	}
	
	/**
	 * Will be called when the finger is lifted from the screen.
	 * @param e The motion event.
	 * @return True if the event was consumed, false else.
	 */
	@Override
	public boolean onUp(MotionEvent e) {
		// Lifting the finger ends every gesture, so the next drag picks its mode again and
		// re-reads volume and brightness as fresh baselines.
		gestureMode = -1;
		brightness = -1;
		volume = -1;
		
		// A seek is applied only when the finger lifts; while dragging, only the overlay and the
		// time text move.
		if (seekPosition != -1) {
			activity.seekToPosition(seekPosition);
			seekPosition = -1;
			return true;
		}
		
		return false;
	}
	
	/**
	 * Will be called when the finger is dragged.
	 * @param e1 The first down motion event.
	 * @param e2 The move motion event that triggered the scroll.
	 * @param distanceX The traveled distance in X direction since the last scroll event.
	 * @param distanceY The traveled distance in Y direction since the last scroll event.
	 * @return True if the event was consumed, false else.
	 */
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		if (!activity.controlsLocked) {
			final float absX = Math.abs(distanceX);
			final float absY = Math.abs(distanceY);
			
			boolean volumeDrag = false;
			boolean brightnessDrag = false;
			
			// The left 15% of the width starts brightness and the right 15% starts volume, e.g. x
			// < 150 or x > 850 on a 1000 px wide view.
			if (activity.swipeVolumeBrightness) {
				// Do hit test for edge drags
				brightnessDrag = e1.getX() < activity.screenWidth * 0.15f;
				volumeDrag = e1.getX() > activity.screenWidth * 0.85f;
			}
			
			// The mode is chosen once, on the first scroll event, from the dominant axis, and kept
			// until onUp. A horizontal drag seeks even when it starts in an edge strip.
			if (gestureMode == -1) {
				if (activity.swipeEnabled && absX > absY) {
					gestureMode = 1;
				} else if (activity.swipeVolumeBrightness && volumeDrag && absY > absX) {
					gestureMode = 2;
				} else if (activity.swipeVolumeBrightness && brightnessDrag && absY > absX) {
					gestureMode = 3;
				}
			}
			
			if (gestureMode == 1) {
				// Seeking
				if (activity.mediaBarFragment.isHidden()) {
					activity.showMediaBar();
					activity.showActionBar();
					activity.updateInteractionTime();
				}
				
				// The seek starts from the playback position when the first seek scroll arrives.
				if (seekPosition == -1) {
					seekPosition = activity.videoSurface.getCurrentPosition();
				}
				
				// Reverse sign so the drag reacts like a scroll movement
				int diff = (int) (distanceX * activity.seekStep);
				// The product is cut to int after multiplying, e.g. distanceX 3.7 with
				// seekScale 100 gives 370 ms. A drag to the right gives a negative distanceX, so
				// the position grows.
				seekPosition -= diff;
				
				if (seekPosition < 0) {
					seekPosition = 0;
				} else if (seekPosition > activity.videoSurface.getDuration()) {
					seekPosition = activity.videoSurface.getDuration();
				}
				
				// The time text is refreshed only after the position has moved more than 1000 ms
				// from where it was last shown. The seek bar progress follows every event.
				diff = seekPosition - lastSeekPosition;
				
				if (diff > 1000 || diff < -1000) { // Seek interval of more than 1 second
					lastSeekPosition = seekPosition;
					
					final String time = MediaUtils.formatTime(seekPosition);
					activity.showLargeInfo(time, null, false);
					// Change time showing above seek bar
					activity.mediaBarFragment.setTitleText(time);
				}
				activity.mediaBarFragment.setProgress(seekPosition);
			} else if (gestureMode == 2) {
				// Change the audio volume
				int max = activity.audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
				
				// The baseline is the current stream volume as a fraction of max, between 0 and 1.
				// It is read once per gesture.
				if (volume == -1) {
					// Initialize
					volume = activity.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
					volume /= max;
				}
				// Dragging across 75% of the view height changes the level by 100%, e.g. 75 px up
				// on a 1000 px tall view adds 0.1. An upward drag gives a positive distanceY and
				// raises the level.
				volume += distanceY / (activity.screenHeight * 0.75f);
				
				if (volume > 1) {
					volume = 1;
				} else if (volume < 0) {
					volume = 0;
				}
				
				activity.showLargeInfo(activity.getString(R.string.video_player_activity_information_volume),
					(int) (volume * 100) + "%", false);
				
				// e.g. volume 0.5 with max 15 gives round(7.5) = 8.
				int vol = Math.round(volume * max);
				activity.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, vol, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
			} else if (gestureMode == 3) {
				// Change the window brightness.
				final WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
				
				// A negative window value means the window follows the system setting; the clamp
				// below then starts the gesture from 0.
				if (brightness == -1) {
					brightness = lp.screenBrightness;
				}
				brightness += distanceY / (activity.screenHeight * 0.75f);
				
				if (brightness > 1) {
					brightness = 1;
				} else if (brightness < 0) {
					brightness = 0;
				}
				
				activity.showLargeInfo(activity.getString(R.string.video_player_activity_information_brightness),
					(int) (brightness * 100) + "%", false);
				
				// The window itself never goes below 5%, while the shown percentage can reach 0%.
				lp.screenBrightness = brightness < 0.05f ? 0.05f : brightness;
				activity.getWindow().setAttributes(lp);
			} else {
				// No mode was picked, e.g. a vertical drag in the middle of the screen, so the
				// event is not consumed.
				return false;
			}
			
			return true;
		}
		
		// While controls are locked, every scroll is swallowed.
		return true;
	}
	
	/**
	 * Will be called when a single tap (without double tap) was recognized.
	 * @param e The event.
	 * @return True if the event was consumed, false else.
	 */
	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		// A tap closes the first open panel in this order. Only when none is open does it act on
		// the controls or playback.
		if (activity.isBrightnessVisible()) {
			activity.toggleBrightness(false);
		} else if (activity.isSubtitleSettingsVisible()) {
			activity.toggleSubtitleSettings(false);
		} else if (activity.isSubtitleOffsetVisible()) {
			activity.toggleSubtitleOffset(false);
		} else if (activity.isVolumeVisible()) {
			activity.toggleVolume(false);
		} else if (activity.pauseOnClick) {
			// With pause-on-click set, a tap toggles playback. It pauses if playing; otherwise it
			// keeps the controls up with no hide timeout and resumes.
			if (activity.videoSurface.isPlaying()) {
				activity.pausePlayer(true, true);
			} else {
				activity.showMediaBar();
				
				// Remove timeout
				activity.overlayHandler.removeCallbacksAndMessages(null);
				
				activity.startPlayer(true);
			}
		} else if (!activity.mediaBarFragment.isHidden()) {
			activity.hideMediaBar();
			activity.hideActionBar();
		} else {
			activity.showMediaBar();
			activity.showActionBar();
			activity.updateInteractionTime();
		}
		return true;
	}
	
	/**
	 * Will be called when a finger fling was detected.
	 * @param e1 The first down motion event that started the fling.
	 * @param e2 The move motion event that triggered the current onFling.
	 * @param velocityX The velocity's X component, in pixels per second.
	 * @param velocityY The velocity's Y component, in pixels per second.
	 * @return True if the event was consumed, false else.
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		if (!activity.controlsLocked) {
			// Without both events there is no distance to measure.
			if (e1 == null || e2 == null) {
				return false;
			}
			
			// "Hit testing"
			boolean volumeDrag = e1.getX() > activity.screenWidth * 0.85f;
			boolean brightnessDrag = e1.getX() < activity.screenWidth * 0.15f;
			
			if (activity.swipeVolumeBrightness && (volumeDrag || brightnessDrag)) {
				return true;
			}
			
			// Swipe down fling
			int dY = (int) e2.getY() - (int) e1.getY();
			int dX = (int) e2.getX() - (int) e1.getX();
			
			// A fling counts as a swipe down when vertical travel dominates and exceeds 20 px
			// downward, e.g. dY 30, dX 10.
			if (Math.abs(dY) > Math.abs(dX) && dY > 20) {
				if (!activity.mediaBarFragment.isHidden()) {
					activity.hideMediaBar();
					activity.hideActionBar();
				} else {
					activity.showMediaBar();
					activity.showActionBar();
					activity.updateInteractionTime();
				}
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Will be called when the finger touches the screen.
	 * @param e The motion event.
	 * @return True if the event was consumed, false else.
	 */
	@Override
	public boolean onDown(MotionEvent e) {
		// Each new touch drops any seek left from an earlier gesture. Returning true lets the rest
		// of the gesture be reported.
		seekPosition = -1;
		return true;
	}
	
	/**
	 * Will be called when a press was detected.
	 * @param e The motion event that occurred.
	 */
	@Override
	public void onShowPress(MotionEvent e) {
		// Nothing to do for now.
	}
	
	/**
	 * Will be called when a longpress occurs
	 * @param e The motion event that occurred.
	 */
	@Override
	public void onLongPress(MotionEvent e) {
		// Nothing to do for now.
	}
}
