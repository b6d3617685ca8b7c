/*
 * Playback control bar for VideoPlayerActivity: its buttons call into the activity, and the seek
 * bar previews a position while dragged and seeks on release. Long presses on fast-forward and
 * rewind start ForwardRewindRunnable, which keeps running until the touch listeners clear the
 * flags. Play state and duration set before the fragment is attached or before its view exists are
 * kept in fields and applied in onActivityCreated. saveState snapshots the seek bar and play state
 * so that a view recreated in onCreateView shows the same values.
 */
package development.mVideoPlayer.fragments;

import afzkl.development.mVideoPlayer.App;
import afzkl.development.mVideoPlayer.R;
import app.development.mVideoPlayer.activities.VideoPlayerActivity;
import afzkl.development.mVideoPlayer.util.MediaUtils;

import android.app.Fragment;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

public class MediaBarFragment extends Fragment implements View.OnClickListener,
		 View.OnLongClickListener, SeekBar.OnSeekBarChangeListener {
	
	/**
	 * Package-visible flags that ForwardRewindRunnable reads and the touch listeners clear.
	 */
	boolean fastForwarding = false;
	boolean rewinding = false;
	
	private boolean playing = false;
	
	/**
	 * Play state requested while the fragment was not added: -1 means none, 0 paused, 1 playing.
	 */
	private int pendingState = -1;
	
	/**
	 * Kept so a duration set before the view exists can be reapplied in onActivityCreated.
	 */
	private int duration = 0;
	
	private Bundle savedState;
	
	/**
	 * Shared with ForwardRewindRunnable, which reposts itself on this handler.
	 */
	Handler handler = new Handler();
	
	private final Runnable seekRunnable = new ForwardRewindRunnable(this);

	private TextView titleView;
	private TextView timeView;
	private ImageView rewindButton;
	private ImageView prevButton;
	private ImageView playPauseButton;
	private ImageView nextButton;
	private ImageView forwardButton;
	private SeekBar seekBar;

	/**
	 * Assumes the host is a VideoPlayerActivity; any other host fails the cast.
	 */
	final VideoPlayerActivity getPlayerActivity() {
		return (VideoPlayerActivity)getActivity();
	}

	private boolean isMobileLayout() {
		return getResources().getBoolean(R.bool.is_mobile_layout);
	}
	
	/**
	 * Reads seekBar directly, so it works only after onCreateView has run.
	 */
	public void saveState() {
		savedState = new Bundle();
		savedState.putBoolean("is_playing", playing);
		savedState.putInt("seekbar_max", seekBar.getMax());
		savedState.putInt("seekbar_progress", seekBar.getProgress());
	}

	public void setDuration(int duration) {
		this.duration = duration;
		if (seekBar != null)
			seekBar.setMax(this.duration);
	}

	public void setTitleText(String title) {
		if (titleView != null)
			titleView.setText(title);
	}

	/**
	 * When the fragment is not added, the request is stored and onActivityCreated replays it. When
	 * added, it clears any stale pending request and picks the small or large icon to suit the
	 * layout.
	 */
	public void setPlaying(boolean playing) {
		if (this.isAdded()) {
			this.playing = playing;
			pendingState = -1;
			
			if (playing) {
				playPauseButton.setImageResource(isMobileLayout() ? R.drawable.btn_pause : R.drawable.btn_pause_large);
			} else {
				playPauseButton.setImageResource(isMobileLayout() ? R.drawable.btn_play : R.drawable.btn_play_large);
			}
		} else {
			pendingState = playing ? 1 : 0;
		}		
	}
	
	public SeekBar getSeekBar() {
		return seekBar;
	}
	
	public void setProgress(int positionMillis) {
		if (seekBar != null)
			seekBar.setProgress(positionMillis);
	}

	public void setDurationText(int text) {
		if (timeView != null)
			timeView.setText(MediaUtils.formatTime(text));
	}
	
	/**
	 * Shows the formatted position in the title view, the same view that onProgressChanged writes
	 * to while the user drags.
	 */
	public void setPositionText(int text) {
		if (titleView != null)
			titleView.setText(MediaUtils.formatTime(text));
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);		
		if (pendingState != -1)
			setPlaying(pendingState == 1 ? true : false);
		// Reapplies the stored duration to the seek bar and the time text now that the views
		// exist.
		setDuration(duration);
		setDurationText(duration);
	}

	@Override
	public void onClick(View view) {
		VideoPlayerActivity app = getPlayerActivity();
		app.updateInteractionTime();
		
		// A tap on rewind or fast-forward makes a single step; holding those buttons is handled by
		// onLongClick.
		switch (view.getId()) {
		case R.id.btn_rw:
			app.rewind();
			break;
		case R.id.btn_prev:
			app.playPrevious();
			break;
		case R.id.btn_play_pause:
			if (app.isPlaying()) {
				app.pausePlayer(false, false);
			} else {
				app.startPlayer(false);
			}				
			break;
		case R.id.btn_next:
			app.playNext();
			break;
		case R.id.btn_ff:
			app.fastForward();
			break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		App.logDebug("create fragment view");
		final View v = inflater.inflate(R.layout.fragment_media_bar, container,
				false);
		
		View bg = v.findViewById(R.id.background);
		BitmapDrawable bgDrawable = new BitmapDrawable(this.getResources(), 
				BitmapFactory.decodeResource(this.getResources(), R.drawable.background_actionbar_bitmap));
		bgDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		bgDrawable.setAlpha(200);
		bg.setBackgroundDrawable(bgDrawable);

		titleView = (TextView) v.findViewById(android.R.id.text1);
		timeView = (TextView) v.findViewById(android.R.id.text2);
		rewindButton = (ImageView) v.findViewById(R.id.btn_rw);
		prevButton = (ImageView) v.findViewById(R.id.btn_prev);
		playPauseButton = (ImageView) v.findViewById(R.id.btn_play_pause);
		nextButton = (ImageView) v.findViewById(R.id.btn_next);
		forwardButton = (ImageView) v.findViewById(R.id.btn_ff);

		rewindButton.setOnClickListener(this);
		prevButton.setOnClickListener(this);
		playPauseButton.setOnClickListener(this);
		nextButton.setOnClickListener(this);
		forwardButton.setOnClickListener(this);
		
		seekBar = (SeekBar) v.findViewById(R.id.seekbar);
		seekBar.setOnSeekBarChangeListener(this);
		
		seekBar.refreshDrawableState();
		
		forwardButton.setOnTouchListener(new FastForwardTouchListener(this));
		rewindButton.setOnTouchListener(new RewindTouchListener(this));

		forwardButton.setOnLongClickListener(this);
		rewindButton.setOnLongClickListener(this);
		
		// Restores the snapshot from saveState; the max and progress values feed both the seek bar
		// and the two time texts.
		if (savedState != null) {
			setPlaying(savedState.getBoolean("is_playing"));
			seekBar.setMax(savedState.getInt("seekbar_max"));
			seekBar.setProgress(savedState.getInt("seekbar_progress"));
			setDurationText(seekBar.getMax());
			setPositionText(seekBar.getProgress());
		}

		return v;
	}

	/**
	 * Sets the matching flag and starts the repeating seek. Returning true consumes the long press
	 * so no click follows it.
	 */
	@Override
	public boolean onLongClick(View v) {
		if (R.id.btn_ff == v.getId()) {
			fastForwarding = true;
			handler.post(seekRunnable);
		} else if (R.id.btn_rw == v.getId()) {
			rewinding = true;
			handler.post(seekRunnable);
		}

		return true;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		
		// Only user drags are previewed; progress changes set by code are ignored here.
		if (fromUser) {
			getPlayerActivity().updateInteractionTime();
			
			String time = MediaUtils.formatTime(progress);
			getPlayerActivity().showLargeInfo(time, null, false);
			setTitleText(time);
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		
	}

	/**
	 * The real seek happens once, to the final progress value, when the drag ends.
	 */
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		getPlayerActivity().seekToPosition(seekBar.getProgress());
		getPlayerActivity().hideLargeInfo();
	}
}
