/*
 * Wraps one MediaPlayer per opened path and keeps an int current state and a separate target
 * state, so start, pause and seekTo made before the player is ready are still recorded, while
 * position, duration and playing queries return defaults until it is. setVideoPath stores the path
 * and calls openVideo. openVideo either rebinds the holder to the running player for the same path
 * or releases the old player and builds a new one that prepares asynchronously. Player events go
 * to listener objects built around this view, and holder events go to a SurfaceCallback. onMeasure
 * sizes the view from the video dimensions and the ScaleMode.
 */
package afzkl.development.libmedia;

import android.annotation.TargetApi;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.ArrayList;
import java.util.List;

/**
 * A SurfaceView that plays one video through a MediaPlayer and sizes itself by a ScaleMode.
 * States: -1 error, 0 idle, 1 preparing, 2 prepared, 3 playing, 4 paused, 5 playback completed.
 */
public class VideoSurface extends SurfaceView {

	final Context context;
	final String logTag = "VideoSurface";

	MediaPlayer mediaPlayer;
	SurfaceHolder surfaceHolder;
	private String path;
	/** The path the current player was opened with */
	private String openedPath;

	/**
	 * targetState records what the caller last asked for: 3 after start, 4 after pause, 0 after
	 * reset and -1 after a failed open. This holds even when the player cannot act yet.
	 */
	int currentState = 0;
	int targetState = 0;
	/**
	 * seekTo stores the offset here while not in a playback state; setVideoPath sets it back to 0.
	 */
	int seekWhenPrepared;
	int videoWidth;
	int videoHeight;
	int currentBufferPercentage;
	boolean canSeek;
	boolean canPause;
	boolean suppressPreparedCallback = false;

	List<Track> tracks;
	/**
	 * Position within the tracks list, not the player's own track index.
	 */
	int selectedTrack = 0;

	private ScaleMode viewMode = ScaleMode.NORMAL;

	MediaPlayer.OnPreparedListener onPreparedListener;
	MediaPlayer.OnCompletionListener onCompletionListener;
	MediaPlayer.OnErrorListener onErrorListener;
	MediaPlayer.OnBufferingUpdateListener onBufferingUpdateListener;

	public VideoSurface(Context context) {
		this(context, null);
	}

	public VideoSurface(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public VideoSurface(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		getHolder().addCallback(new SurfaceCallback(this));
		setFocusable(true);
		setFocusableInTouchMode(true);
	}

	public void setVideoPath(String path) {
		this.path = path;
		seekWhenPrepared = 0;
		openVideo();
		requestLayout();
		invalidate();
	}

	/**
	 * Prepares the player for the current path. The surface is attached when it exists; a surface
	 * created later is attached to the running player.
	 */
	void openVideo() {
		if (path == null)
			return;
		// For the same path with a live, non-error player and an existing holder, only the display
		// is rebound, so the player is not prepared again.
		if (mediaPlayer != null && currentState != -1 && surfaceHolder != null
				&& path.equals(openedPath)) {
			mediaPlayer.setDisplay(surfaceHolder);
			return;
		}
		// False keeps targetState, so a start requested before this open stays recorded.
		release(false);
		try {
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setOnPreparedListener(new PreparedListener(this));
			mediaPlayer.setOnVideoSizeChangedListener(new VideoSizeListener(this));
			mediaPlayer.setOnCompletionListener(new CompletionListener(this));
			mediaPlayer.setOnErrorListener(new ErrorListener(this));
			mediaPlayer.setOnBufferingUpdateListener(new BufferingListener(this));
			mediaPlayer.setDataSource(path);
			// openedPath is set only after setDataSource succeeds, so a path that failed never
			// matches the reuse check above.
			openedPath = path;
			if (surfaceHolder != null)
				mediaPlayer.setDisplay(surfaceHolder);
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setScreenOnWhilePlaying(true);
			mediaPlayer.prepareAsync();
			// While in state 1, isInPlaybackState is false, so start and pause only change
			// targetState.
			currentState = 1;
		} catch (Exception ex) {
			Log.w(logTag, "Unable to open content: " + path, ex);
			currentState = -1;
			targetState = -1;
			// On failure the player object is not released here; it stays in mediaPlayer until the
			// next release.
			if (mediaPlayer != null && onErrorListener != null)
				onErrorListener.onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		}
	}

	/**
	 * Releases the player. With clearTargetState the wish to play is dropped too.
	 */
	void release(boolean clearTargetState) {
		// With no player nothing changes, so reset on an empty view leaves targetState as it was.
		if (mediaPlayer != null) {
			mediaPlayer.reset();
			mediaPlayer.release();
			mediaPlayer = null;
			openedPath = null;
			tracks = null;
			currentState = 0;
			if (clearTargetState)
				targetState = 0;
		}
	}

	/**
	 * Collects the audio tracks of the prepared player.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	void loadTracks() {
		List<Track> list = new ArrayList<Track>();
		try {
			// getTrackInfo needs API 16. Any exception leaves the list empty, and each Track keeps
			// i, the player's own index.
			MediaPlayer.TrackInfo[] infos = mediaPlayer.getTrackInfo();
			if (infos != null) {
				for (int i = 0; i < infos.length; i++) {
					if (infos[i] != null
							&& infos[i].getTrackType() == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO)
						list.add(new Track(this, i, infos[i]));
				}
			}
		} catch (Exception e) {
			Log.w(logTag, "No track info", e);
		}
		tracks = list;
		// For example, selectedTrack 2 with two audio tracks falls back to 0.
		if (selectedTrack < 0 || selectedTrack >= tracks.size())
			selectedTrack = 0;
	}

	/**
	 * Only states 2, 3, 4 and 5 count, so the player is prepared and not in error.
	 */
	private boolean isInPlaybackState() {
		return mediaPlayer != null && currentState != -1 && currentState != 0
				&& currentState != 1;
	}

	public void start() {
		if (isInPlaybackState()) {
			mediaPlayer.start();
			currentState = 3;
		}
		targetState = 3;
	}

	public void pause() {
		// If the player is not playing, only targetState changes.
		if (isInPlaybackState() && mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
			currentState = 4;
		}
		targetState = 4;
	}

	public void seekTo(int msec) {
		if (msec < 0)
			msec = 0;
		if (isInPlaybackState()) {
			mediaPlayer.seekTo(msec);
			seekWhenPrepared = 0;
		} else {
			seekWhenPrepared = msec;
		}
	}

	public int getCurrentPosition() {
		// Returns 0 before preparation or after an error.
		return isInPlaybackState() ? mediaPlayer.getCurrentPosition() : 0;
	}

	public int getDuration() {
		return isInPlaybackState() ? mediaPlayer.getDuration() : -1;
	}

	public boolean isPlaying() {
		return isInPlaybackState() && mediaPlayer.isPlaying();
	}

	/**
	 * Stops playback and frees the player; a later setVideoPath opens the next video.
	 */
	public void reset() {
		release(true);
	}

	public void setOnPreparedListener(MediaPlayer.OnPreparedListener l) {
		onPreparedListener = l;
	}

	public void setOnCompletionListener(MediaPlayer.OnCompletionListener l) {
		onCompletionListener = l;
	}

	public void setViewMode(ScaleMode mode) {
		viewMode = mode;
		requestLayout();
		invalidate();
	}

	public ScaleMode getViewMode() {
		return viewMode;
	}

	public List<Track> getAudioTracks() {
		return tracks;
	}

	public int getSelectedAudioTrack() {
		return selectedTrack;
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public void selectAudioTrack(Track track) {
		if (tracks == null || !tracks.contains(track))
			return;
		// The list position is stored, while selectTrack receives the player's index from
		// getIndex.
		selectedTrack = tracks.indexOf(track);
		if (mediaPlayer != null)
			mediaPlayer.selectTrack(track.getIndex());
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// getDefaultSize takes the video size as the preferred size and follows the spec's limits.
		int width = getDefaultSize(videoWidth, widthMeasureSpec);
		int height = getDefaultSize(videoHeight, heightMeasureSpec);
		if (videoWidth > 0 && videoHeight > 0) {
			switch (viewMode) {
			case NORMAL:
				// Fit inside the view, keeping the aspect ratio
				if (videoWidth * height > width * videoHeight)
					height = width * videoHeight / videoWidth;
				else
					width = height * videoWidth / videoHeight;
				break;
			case ZOOM:
				// Fill the view, keeping the aspect ratio; the rest is cropped
				if (videoWidth * height > width * videoHeight)
					width = height * videoWidth / videoHeight;
				else
					height = width * videoHeight / videoWidth;
				break;
			case ORIGINAL_SIZE:
				// The measure spec is ignored, so the view may be larger than its parent allows.
				width = videoWidth;
				height = videoHeight;
				break;
			case STRETCH:
			// The default sizes stay as they are, so the video is stretched to fill them.
			default:
				break;
			}
		}
		setMeasuredDimension(width, height);
	}
}
