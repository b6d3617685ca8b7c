package afzkl.development.libmedia;

import android.app.AlertDialog;
import android.media.MediaPlayer;
import android.util.Log;

class ErrorListener implements MediaPlayer.OnErrorListener {
	final VideoSurface videoSurface;

	ErrorListener(VideoSurface videoSurface) {
		this.videoSurface = videoSurface;
	}

	@Override
	public boolean onError(MediaPlayer mp, int framework_err,
			int impl_err) {
		Log.d(videoSurface.logTag, "Error: " + framework_err + ","
				+ impl_err);

		// error state
		videoSurface.currentState = -1;
		// Both states become -1, so later prepare or surface callbacks do not start playback.
		videoSurface.targetState = -1;

		/* If an error handler has been supplied, use it and finish. */
		if (videoSurface.onErrorListener != null) {
			// A client returning true handles the error itself; false falls through to the dialog.
			if (videoSurface.onErrorListener.onError(videoSurface.mediaPlayer,
					framework_err, impl_err)) {
				return true;
			}
		}

		/* Otherwise, pop up an error dialog so the user knows that */
		/* something bad has happened. Only try and pop up the dialog if we're
		 * attached to a window. When we're going away and no longer have a
		 * window, don't bother showing the user an error. */
		if (videoSurface.getWindowToken() != null) {
			int message = (framework_err == MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK) ?
					android.R.string.VideoView_error_text_invalid_progressive_playback
					: android.R.string.VideoView_error_text_unknown;

			// Needs a window token, otherwise showing the dialog has nothing to attach to.
			new AlertDialog.Builder(videoSurface.context)
					.setTitle(
							android.R.string.VideoView_error_title)
					.setMessage(message)
					.setPositiveButton(
							android.R.string.VideoView_error_button,
							new ErrorDialogListener(this))
					.setCancelable(false).show();
		}
		// Returning true means MediaPlayer does not go on to call the completion listener.
		return true;
	}
}
