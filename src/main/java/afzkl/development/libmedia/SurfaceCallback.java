/*
 * Ties the VideoSurface to its SurfaceHolder's lifecycle: creation stores the holder and opens the
 * video, a size change may start playback, and destruction clears the holder and releases the
 * player.
 */
package afzkl.development.libmedia;

import android.view.SurfaceHolder;

class SurfaceCallback implements SurfaceHolder.Callback {

	final VideoSurface videoSurface;

	SurfaceCallback(VideoSurface videoSurface) {
		this.videoSurface = videoSurface;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
		// target state: playing
		boolean isValidState = (videoSurface.targetState == 3);
		boolean hasValidSize = (videoSurface.videoWidth == w && videoSurface.videoHeight == h);
		// Starts only when playing is the target and the surface has reached the video's size,
		// which PreparedListener and VideoSizeListener request through setFixedSize.
		if (videoSurface.mediaPlayer != null && isValidState && hasValidSize) {
			if (videoSurface.seekWhenPrepared != 0) {
				videoSurface.seekTo(videoSurface.seekWhenPrepared);
			}
			videoSurface.start();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		videoSurface.surfaceHolder = holder;
		videoSurface.openVideo();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// after we return from this we can't use the surface any more
		videoSurface.surfaceHolder = null;
		videoSurface.release(true);
	}
}
