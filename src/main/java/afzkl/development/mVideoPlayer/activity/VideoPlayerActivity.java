/*
 * Runs a full-screen video player. It turns the launching Intent into a list of video paths, plays
 * them one at a time in a CustomVideoView, and drives the media controller, the subtitle tracks,
 * the volume and brightness overlays, and the small clock, battery and elapsed-time widgets.
 * onCreate loads preferences once before the views are looked up and again after, then starts
 * playback. onPrepared seeks to the resume point and sizes the seek bar; onCompletion records
 * watched state in VideoTable and chooses what plays next. Touches, keys and seek bars stamp
 * lastActionTime, which the once-a-second runnable uses to auto-hide the controller, while a
 * Handler runnable repeats seeks while fast-forward or rewind is held. For a single video, the
 * playback position is written to the database in onPause; playlists skip that write.
 */
package afzkl.development.mVideoPlayer.activity;

import afzkl.development.libsubtitle.SubtitleDetector;
import afzkl.development.libsubtitle.SubtitleParser;
import afzkl.development.libsubtitle.SubtitleTrack;
import afzkl.development.libsubtitle.SubtitleView;
import afzkl.development.libsubtitle.font.FontUtils;
import afzkl.development.libsubtitle.parser.MKVParser;
import afzkl.development.libsubtitle.utils.LangaugeUtils;
import afzkl.development.mVideoPlayer.GlobalApplication;
import afzkl.development.mVideoPlayer.R;
import afzkl.development.mVideoPlayer.classes.CompatibilityWrapperLev8;
import afzkl.development.mVideoPlayer.classes.GestureListener;
import afzkl.development.mVideoPlayer.classes.VideoFileUtils;
import afzkl.development.mVideoPlayer.database.VideoTable;
import afzkl.development.mVideoPlayer.provider.VideoProvider;
import afzkl.development.mVideoPlayer.view.CustomVideoView;
import afzkl.development.mVideoPlayer.view.CustomVideoView.Zoom;
import afzkl.development.mVideoPlayer.view.NumberPicker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.UriMatcher;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.SystemClock;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.MediaStore.MediaColumns;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import java.io.File;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

import org.apache.commons.io.FilenameUtils;

public class VideoPlayerActivity extends Activity implements View.OnClickListener, MediaPlayer.OnCompletionListener,
		MediaPlayer.OnPreparedListener, MediaPlayer.OnBufferingUpdateListener, ViewSwitcher.ViewFactory {

	/**
	 * Delay in milliseconds between the repeated seeks of mRunnable while a seek button is held.
	 * Each repeat jumps ffRwSpeed, so with the defaults the player moves 20000 ms every 150 ms.
	 */
	private static final int LONG_CLICK_SEEK_SPEED = 150;

	/**
	 * Intent extra keys read by extractVideoPaths. INTENT_RESUME_FROM is used only when no resume
	 * point is set yet.
	 */
	public static final String INTENT_IS_PLAYLIST = "is_playlist";
	public static final String INTENT_VIDEO_PATHS = "video_paths";
	public static final String INTENT_INDEX_START = "index_start";
	public static final String INTENT_RESUME_FROM = "resume_from";

	private static final String TAG = "mVideoPlayer";

	/**
	 * These values match the integer parsed from the "playback_complete_action" preference, and
	 * onCompletion switches on them.
	 */
	private static final int END_EXIT = 0;
	private static final int END_PLAY_NEXT = 1;
	private static final int END_REPEAT = 2;

	/**
	 * Replaced by the list from the Intent extras, or by a one-entry list built from the Intent
	 * data. mCurrentVideoIndex indexes it, and hasNext and hasPrev keep that index inside its
	 * bounds.
	 */
	ArrayList<String> mVideoPaths = new ArrayList<String>();
	int mCurrentVideoIndex = 0;
	/**
	 * When true, onPause and onCompletion skip the database writes, and completion moves to the
	 * next entry before endAction is consulted.
	 */
	boolean mIsPlaylist = false;

	TextView mElapsedTimeWidget, mBatteryWidget, mCurrentTimeWidget, mLargePositionWidget;
	/**
	 * Only the clock widget uses these formats: the 24-hour one when clockTimeFormat is 24, the
	 * 12-hour one for any other value.
	 */
	SimpleDateFormat mDateFormat24Hr = new SimpleDateFormat("HH:mm");
	SimpleDateFormat mDateFormat12Hr = new SimpleDateFormat("h:mm a");

	/**
	 * Shows short messages such as paused, locked or loading. Empty text counts as hidden, and
	 * onEverySecond clears any text 3 s after setInformationText stamped informationTextTimer.
	 */
	TextSwitcher mInformationWidget;
	SubtitleView mSubtitleView;

	LinearLayout mBrightnessController, mVolumeView;
	SeekBar mVolumeBar, mBrightnessSeekBar, mVideoSeekBar;
	RelativeLayout mMediaController;
	ImageButton mPlayPauseButton, mRewindButton, mFastForwardButton, mPreviousButton, mNextButton;
	TextView mVideoNameView, mVideoCountView;

	/**
	 * Invisible buttons over the corners of the video. They take clicks at all times;
	 * showTouchZones only gives them a background and a label.
	 */
	Button mTouchUpperLeft, mTouchUpperRight, mTouchLowerLeft;

	CustomVideoView mVideo;

	/**
	 * Tracks for the current video, sorted. currentSubtitleTrack indexes this list, and -1 means
	 * no track is selected. Both are reset whenever another video is loaded.
	 */
	ArrayList<SubtitleTrack> mSubtitleTracks = new ArrayList<SubtitleTrack>();

	/**
	 * Formatted duration set in onPrepared and shown after the elapsed time as "elapsed / length".
	 * It is reset to empty when the video changes.
	 */
	String videoLength = "";
	/**
	 * Milliseconds to seek to in onPrepared. The value -1 means none, and onPrepared clamps it to
	 * 0. onPause stores the current position here, so a restart resumes at the same place.
	 */
	int pointToStartPlayback = -1;

	private AudioManager mAudioManager;
	// Milliseconds seeked per swiped pixel
	long gestureSeekMultiplicator = 15;
	// How many pixels the screen has. (used to calculate dragdistance -> %)
	int displayWidth = 480;
	/**
	 * True from startPlayback until onPrepared. While it is set, onRestart does not reload the
	 * video.
	 */
	boolean isPreparingForPlayback = false;
	/**
	 * Time of the last user input, on the elapsedRealtime clock. onEverySecond hides the media
	 * controller 2 s after it unless the seek bar is pressed.
	 */
	long lastActionTime = 0;
	/**
	 * Time of the last volume key press. It stays 0 until a key is pressed, and the volume bar
	 * auto-hides 1 s after a press only while its tag is false.
	 */
	long lastVolumeButtonClick = 0;
	long informationTextTimer = 0;
	/**
	 * controlsLocked blocks gestures, zones and most keys. menuButtonLocked is set only when
	 * locking from the D-pad centre or camera key, and it also empties the options menu.
	 */
	boolean controlsLocked = false;
	boolean menuButtonLocked = false;
	boolean wasPaused = false;
	int currentSubtitleTrack = -1;
	/**
	 * Maximum index of the music stream. onScroll uses it to turn the volume bar percentage into a
	 * stream volume.
	 */
	int maxVolume = 0;
	/**
	 * Set by the long-click listener and cleared by the button's touch listener on ACTION_UP or
	 * ACTION_CANCEL. mRunnable stops rescheduling itself once its flag is false.
	 */
	boolean mFastForward = false;
	boolean mRewind = false;

	VideoTable mDb;
	PowerManager mPowerManager;
	PowerManager.WakeLock mWakeLock;

	/**
	 * Repeats seeks while a seek button is held. Each pass seeks by ffRwSpeed, shows the target
	 * time in the large widget and reposts itself. The first pass after release hides the widget
	 * and ends the loop.
	 */
	private final Runnable mRunnable = new Runnable() {
		public void run() {
			// Counts as user activity, so the media controller stays visible during a long hold.
			lastActionTime = SystemClock.elapsedRealtime();
			if (mFastForward) {
				seekForward();
				showPositionWidget(mVideo.getCurrentPosition());
				// Reposting on the same Handler keeps every seek on the main thread, one every
				// LONG_CLICK_SEEK_SPEED ms.
				mHandler.postDelayed(this, LONG_CLICK_SEEK_SPEED);
			} else if (mRewind) {
				seekBackward();
				showPositionWidget(mVideo.getCurrentPosition());
				mHandler.postDelayed(this, LONG_CLICK_SEEK_SPEED);
			} else {
				// Both flags are cleared, so the button was released and the loop stops here
				// without reposting.
				hidePositionWidget();
			}
		}
	};
	GestureListener mGestureDetector;
	Handler mHandler;

	private boolean swipeToSeek = true;
	private boolean touchZones = true;
	private boolean loadSubtitleByDefault = false;
	private boolean pauseOnClick = false;
	private boolean widgetClock = false;
	private boolean widgetBattery = false;
	private boolean widgetElapsedTime = false;
	private boolean autoHideWidgets = true;
	private boolean muteAllVolumes = false;
	private boolean saveBrightness = true;
	private boolean autoMarkWatched = true;
	private boolean hapticFeedback = true;
	private boolean invertVolumeButtons = false;
	/**
	 * Jump size in milliseconds for the rewind and fast-forward buttons, for the media keys, and
	 * for D-pad seeking.
	 */
	private int ffRwSpeed = 20000;
	/**
	 * Share of the video's duration covered by a swipe across the full screen width; see
	 * calculateSeekMultiplicator.
	 */
	private int swipeSpeedPercentage = 25;
	private Zoom videoZoom = Zoom.ASPECT;
	private int endAction = END_EXIT;
	/**
	 * One of the TRACKBALL_* values; it selects what D-pad left and right do when no overlay is
	 * open.
	 */
	private int trackballAction = TRACKBALL_SEEK;
	/**
	 * 0 requests landscape, 1 portrait, and any other value lets the sensor decide.
	 */
	private int screenOrientation = 0;
	private int clockTimeFormat = 24;
	/**
	 * Brightness as a slider percentage, or -1 when none has been saved; it is persisted as
	 * "brightness_value".
	 */
	private int savedBrightnessValue = -1;
	private int widgetTextColor = Color.WHITE;
	private float widgetTextSize = 0;

	/**
	 * Item ids used both when building the options menu and when handling a selection.
	 */
	private final static int OPTIONSMENU_SYNC = 0;
	private final static int OPTIONSMENU_BOOKMARKS = 1;
	private final static int OPTIONSMENU_PREFERENCES = 2;
	private final static int OPTIONSMENU_BRIGHTNESS = 3;
	private final static int OPTIONSMENU_KEYLOCK = 6;
	private final static int OPTIONSMENU_VIDEOZOOM = 7;
	private final static int OPTIONSMENU_EXIT = 8;
	private final static int OPTIONSMENU_SUBTITLETRACK = 10;
	private final static int OPTIONSMENU_VOLUME = 11;
	private final static int OPTIONSMENU_SEEK_TO = 12;

	/**
	 * Codes returned by mUriMatcher for content URIs in extractVideoPaths.
	 */
	private final static int URI_TYPE_MEDIA_PROVIDER = 1;
	private final static int URI_TYPE_MVP_PROVIDER = 2;
	/**
	 * These values match the integer parsed from the "trackball_action" preference.
	 */
	private final static int TRACKBALL_NOTHING = 0;
	private final static int TRACKBALL_SEEK = 1;
	private final static int TRACKBALL_SKIP = 2;

	private static UriMatcher mUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

	static {
		mUriMatcher.addURI("media", "*/video/media/#", URI_TYPE_MEDIA_PROVIDER);
		mUriMatcher.addURI("afzkl.development.mVideoPlayer", "videos/#/#", URI_TYPE_MVP_PROVIDER);
	}

	/**
	 * A long press on fast-forward or rewind starts the repeating seek loop. Returning true marks
	 * the long click as handled, so the release does not fire onClick for one more single seek.
	 */
	private View.OnLongClickListener mLongClickListener = new View.OnLongClickListener() {

		public boolean onLongClick(View view) {
			if (R.id.media_controller_button_fastforward == view.getId()) {
				mFastForward = true;
				mHandler.post(mRunnable);
			} else if (R.id.media_controller_button_rewind == view.getId()) {
				mRewind = true;
				mHandler.post(mRunnable);
			}
			return true;
		}
	};

	/**
	 * The order of steps matters. The first loadPreferences(false) sets only fields, because the
	 * views are not found yet. init reads the Intent, and setUpViews binds the views. The second
	 * loadPreferences(true) then applies the settings to those views.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (GlobalApplication.mPrintDebugInfo) {
			Log.i(TAG, "onCreate()");
		}

		setContentView(R.layout.activity_video_player);

		loadPreferences(false);

		// The orientation codes are those described for screenOrientation; onRestart repeats this
		// switch after reloading the preferences.
		switch (screenOrientation) {
		case 0:
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			break;
		case 1:
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			break;
		default:
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
			break;
		}

		init();
		setUpViews();

		// There is no path to play, so the user is told and the activity finishes.
		if (mVideoPaths == null || mVideoPaths.isEmpty()) {
			showToast(getString(R.string.VideoPlayerActivity_Error_BadURI), Toast.LENGTH_LONG);
			finish();
		}

		loadPreferences(true);

		startPlayback(true);
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (GlobalApplication.mPrintDebugInfo) {
			Log.i(TAG, "onStart()");
		}
	}

	/**
	 * Coming back from the background, possibly from PreferencesActivity, so the preferences and
	 * orientation are reloaded. startPlayback(false) sets the path again but leaves the video
	 * paused, and onPrepared seeks to the position saved in onPause.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (GlobalApplication.mPrintDebugInfo) {
			Log.i(TAG, "onRestart()");
		}

		loadPreferences(true);
		switch (screenOrientation) {
		case 0:
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			break;
		case 1:
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			break;
		default:
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
			break;
		}

		if (!isPreparingForPlayback)
			startPlayback(false);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (GlobalApplication.mPrintDebugInfo) {
			Log.i(TAG, "onResume()");
		}
		// Registered here and unregistered in onPause, so battery updates arrive only while the
		// activity is in the foreground. The sticky ACTION_BATTERY_CHANGED broadcast delivers the
		// current level right away.
		registerReceiver(batteryInfoReciever, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		// Removing any pending tick before posting keeps a single onEverySecond chain running
		// after repeated resumes.
		mVideo.removeCallbacks(onEverySecond);
		mVideo.postDelayed(onEverySecond, 1000);
		muteVolumes();
		// The wake lock is taken on each resume and released in onPause; failures here are ignored
		// on purpose.
		try {
			mWakeLock.acquire();
		} catch (Exception e) {

		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (GlobalApplication.mPrintDebugInfo) {
			Log.i(TAG, "onPause()");
		}
		// Both calls run before the position is read. pausePlayback(false, false) pauses without
		// the "paused" message or a vibration.
		wasPaused = !mVideo.isPlaying();
		pausePlayback(false, false);

		try {
			unregisterReceiver(batteryInfoReciever);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Only a positive position replaces the resume point, so a player that reports 0 does not
		// wipe out a resume point that is still pending.
		if (mVideo.getCurrentPosition() > 0) {
			pointToStartPlayback = mVideo.getCurrentPosition();
		}

		// Store the position in the Database.
		try {
			// The position and duration are stored under the current path only for a single video
			// with a known duration and a positive position.
			if (!mIsPlaylist && mVideo.getDuration() > 0 && mVideo.getCurrentPosition() > 0) {
				mDb.update(null, -1, mVideo.getCurrentPosition(), -1, mVideo.getDuration(), true,
						mVideoPaths.get(mCurrentVideoIndex));
				mDb.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Disable WakeLock
		try {
			// Pairs with the acquire in onResume; a failure, for example releasing a lock that is
			// not held, is ignored.
			mWakeLock.release();
		} catch (Exception e) {

		}

		// Undoes muteVolumes from onResume, so the ring stream is muted only while the player is
		// in the foreground.
		unmuteVolumes();
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (GlobalApplication.mPrintDebugInfo) {
			Log.i(TAG, "onStop()");
		}
		// Stops the once-a-second ticks, which onResume posts again, and pauses subtitle
		// rendering.
		mVideo.removeCallbacks(onEverySecond);
		mSubtitleView.pause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (GlobalApplication.mPrintDebugInfo) {
			Log.i(TAG, "onDestroy()");
		}
		mSubtitleView.stop();
	}

	/**
	 * A rotation changes the screen width, so the milliseconds per swiped pixel are recomputed for
	 * the new width.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		displayWidth = getResources().getDisplayMetrics().widthPixels;
		calculateSeekMultiplicator(mVideo.getDuration());
		mVideo.requestLayout();
	}

	/**
	 * Must run before setUpViews, because setUpViews reads mAudioManager and extractVideoPaths
	 * fills mVideoPaths here.
	 */
	private void init() {

		// Audio Manager
		mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

		// Screendimensions
		displayWidth = getResources().getDisplayMetrics().widthPixels;

		// Wraps mGestureListener; onTouchEvent feeds it raw events, and onEverySecond asks it
		// whether a touch is in progress.
		mGestureDetector = new GestureListener(this, mGestureListener);
		lastActionTime = SystemClock.elapsedRealtime();


		// The hardware button backlight stays off while the controller is hidden;
		// showMediaController turns it back on.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.FROYO) {
			// Disable Buttons Backlight
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			lp = CompatibilityWrapperLev8.disableButtonBacklight(lp);
			getWindow().setAttributes(lp);
		}

		mDb = VideoTable.getInstance(this.getApplicationContext());

		mPowerManager = (PowerManager) getSystemService(POWER_SERVICE);
		// A dim-screen wake lock keeps the display on during playback; it is acquired in onResume.
		mWakeLock = mPowerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "mVideoPlayer");
		// Created on the main thread, so mRunnable and its seeks run on the UI thread.
		mHandler = new Handler();

		// Extract and check URIs
		extractVideoPaths(getIntent());
	}

	/**
	 * Looks up every view, wires the click, seek-bar, player and touch listeners, and sets the
	 * first values of the brightness and volume bars.
	 */
	private void setUpViews() {

		// Handle Info-Widget
		mElapsedTimeWidget = (TextView) findViewById(R.id.VideoPlayerActivity_ElapsedTimeWidget);
		mBatteryWidget = (TextView) findViewById(R.id.VideoPlayerActivity_BatteryWidget);
		mInformationWidget = (TextSwitcher) findViewById(R.id.VideoPlayerActivity_InformationWidget);
		mCurrentTimeWidget = (TextView) findViewById(R.id.VideoPlayerActivity_ClockWidget);
		mLargePositionWidget = (TextView) findViewById(R.id.VideoPlayerActivity_LargePositionWidget);

		mInformationWidget.setInAnimation(getApplicationContext(), android.R.anim.fade_in);
		mInformationWidget.setOutAnimation(getApplicationContext(), android.R.anim.fade_out);
		mInformationWidget.setFactory(this);

		// SubtitleView
		mSubtitleView = (SubtitleView) findViewById(R.id.VideoPlayerActivity_SubtitleView);

		mPlayPauseButton = (ImageButton) findViewById(R.id.media_controller_button_playpause);
		mRewindButton = (ImageButton) findViewById(R.id.media_controller_button_rewind);
		mFastForwardButton = (ImageButton) findViewById(R.id.media_controller_button_fastforward);
		mPreviousButton = (ImageButton) findViewById(R.id.media_controller_button_previous);
		mNextButton = (ImageButton) findViewById(R.id.media_controller_button_next);

		mTouchUpperLeft = (Button) findViewById(R.id.VideoPlayerActivity_TouchZone_UpperLeft);
		mTouchUpperRight = (Button) findViewById(R.id.VideoPlayerActivity_TouchZone_UpperRight);
		mTouchLowerLeft = (Button) findViewById(R.id.VideoPlayerActivity_TouchZone_LowerLeft);

		mVideo = (CustomVideoView) findViewById(R.id.VideoPlayerActivity_VideoView);
		mVideoSeekBar = (SeekBar) findViewById(R.id.media_controller_seekbar);

		mBrightnessSeekBar = (SeekBar) findViewById(R.id.VideoPlayerActivity_BrightnessSeekBar);
		mVolumeView = (LinearLayout) findViewById(R.id.VideoPlayerActivity_VolumeControl);
		mVolumeBar = (SeekBar) findViewById(R.id.VideoPlayerActivity_VolumeBar);
		try {
			// Maps system brightness 30–255 onto 0–100 with integer division; for example 142
			// becomes 100 × 112 / 225 = 49. Values below 30 come out negative, and the bar clamps
			// them to 0.
			int value = (100 * (Settings.System.getInt(getContentResolver(),
					Settings.System.SCREEN_BRIGHTNESS) - 30) / 225);
			mBrightnessSeekBar.setProgress(value);
		} catch (Settings.SettingNotFoundException e) {
			e.printStackTrace();
		}

		mBrightnessController = (LinearLayout) findViewById(R.id.VideoPlayerActivity_BrightnessControl);
		mMediaController = (RelativeLayout) findViewById(R.id.media_controller);

		mVideoNameView = (TextView) findViewById(R.id.media_controller_info_name);
		mVideoCountView = (TextView) findViewById(R.id.media_controller_info_count);

		// Listeners
		mMediaController.setOnClickListener(this);
		mPlayPauseButton.setOnClickListener(this);
		mRewindButton.setOnClickListener(this);
		mFastForwardButton.setOnClickListener(this);
		mPreviousButton.setOnClickListener(this);
		mNextButton.setOnClickListener(this);
		mTouchUpperLeft.setOnClickListener(this);
		mTouchUpperRight.setOnClickListener(this);
		mTouchLowerLeft.setOnClickListener(this);

		// With a thumb offset of 0, the video bar's thumb lines up with the ends of the track.
		mVideoSeekBar.setThumbOffset(0);
		mBrightnessSeekBar.setThumbOffset(1);
		mVolumeBar.setThumbOffset(1);

		mVideoSeekBar.setOnSeekBarChangeListener(mSeekBarListener);
		mVideo.setOnCompletionListener(this);
		mVideo.setOnPreparedListener(this);
		mVideo.setOnBufferingUpdateListener(this);
		mBrightnessSeekBar.setOnSeekBarChangeListener(mSeekBarListener);
		mVolumeBar.setOnSeekBarChangeListener(mSeekBarListener);

		// The listener is attached above, so this setProgress also runs onProgressChanged, which
		// applies the saved brightness to the window.
		if (saveBrightness && savedBrightnessValue != -1)
			mBrightnessSeekBar.setProgress(savedBrightnessValue);

		// Get Maxvolume
		int max = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// Current music volume as a percentage; for example 7 of a maximum of 15 gives 700 / 15 =
		// 46.
		int percentage = (100 * mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC)) / max;
		mVolumeBar.setProgress(percentage);
		// The tag records whether the user is working the volume bar. false lets onEverySecond
		// hide it 1 s after the last key press, and true keeps it open.
		mVolumeView.setTag(false);

		// The subtitle view reads its timing from the video view.
		mSubtitleView.setMediaPlayer(mVideo);
		mSubtitleView.setListener(new SubtitleView.OnSubtitleListener() {

			@Override
			public void onParsingStarted() {
				setInformationText(getString(R.string.VideoPlayerActivity_Information_LoadingSubtitle));
			}

			@Override
			public void onParserErrorOccured(Exception e) {
				setInformationText(getString(R.string.VideoPlayerActivity_Information_ParsingFailed));
			}
		});

		// Clears the hold flag on release so mRunnable stops. Returning false lets the button
		// still handle click and long-click.
		mFastForwardButton.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View view, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP) {
					mFastForward = false;
				}
				return false;
			}
		});

		mRewindButton.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View view, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP) {
					mRewind = false;
				}
				return false;
			}
		});

		mFastForwardButton.setOnLongClickListener(mLongClickListener);
		mRewindButton.setOnLongClickListener(mLongClickListener);

		// The zones start with no background or label.
		hideTouchZones();
	}

	/**
	 * This method loads the user preferences and stores them in class
	 * variables. This avoids expensive SharedPreferences call in code.
	 * 
	 * @see android.preference.PreferenceManager
	 * @param initialized
	 */
	private void loadPreferences(boolean initialized) {

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

		swipeToSeek = prefs.getBoolean("swipe_to_seek", true);
		swipeSpeedPercentage = prefs.getInt("swipe_speed", 25);
		touchZones = prefs.getBoolean("touch_zones", true);
		// List preferences are stored as strings, so they are parsed here; the defaults match the
		// original field values.
		trackballAction = Integer.parseInt(prefs.getString("trackball_action", "1"));
		loadSubtitleByDefault = prefs.getBoolean("enable_subtitles", true);
		endAction = Integer.parseInt(prefs.getString("playback_complete_action", "0"));
		clockTimeFormat = Integer.parseInt(prefs.getString("clock_time_format", "24"));

		// 0 means follow the system 12/24-hour setting. If that setting is missing, the value
		// stays 0, which selects the 12-hour clock format.
		if (clockTimeFormat == 0) {
			try {
				clockTimeFormat = Settings.System.getInt(getContentResolver(), Settings.System.TIME_12_24);
			} catch (Settings.SettingNotFoundException e) {
				e.printStackTrace();
			}
		}

		pauseOnClick = prefs.getBoolean("pause_on_click_v2", false);
		screenOrientation = Integer.parseInt(prefs.getString("screen_orientation", "0"));
		saveBrightness = prefs.getBoolean("save_brightness", true);
		autoMarkWatched = prefs.getBoolean("auto_mark_watched", true);
		hapticFeedback = prefs.getBoolean("haptic_feedback", true);
		muteAllVolumes = prefs.getBoolean("mute_all_volumes", false);
		savedBrightnessValue = prefs.getInt("brightness_value", -1);
		ffRwSpeed = Integer.valueOf(prefs.getString("ff_rw_speed", "20000"));
		invertVolumeButtons = prefs.getBoolean("invert_volume_buttons", false);

		// A stored value other than 0, 1 or 2 leaves videoZoom unchanged.
		switch (Integer.valueOf(prefs.getString("video_zoom", "1"))) {
		case 0:
			videoZoom = Zoom.FULL;
			break;
		case 1:
			videoZoom = Zoom.ASPECT;
			break;
		case 2:
			videoZoom = Zoom.STRETCH;
			break;
		}

		// WIDGET

		widgetTextSize = Float.valueOf(prefs.getString("widget_textsize", "12"));
		widgetTextColor = prefs.getInt("widgets_color_v2", Color.WHITE);

		// This part touches views, so it runs only after setUpViews; videoZoom is pushed to the
		// video view here.
		if (initialized) {
			mVideo.setZoom(videoZoom);

			widgetClock = prefs.getBoolean("widget_clock", true);
			widgetElapsedTime = prefs.getBoolean("widget_elapsedtime", true);
			widgetBattery = prefs.getBoolean("widget_battery", true);
			autoHideWidgets = prefs.getBoolean("auto_hide_visuals", true);

			// SUBTITLES
			mSubtitleView.setForcedCharset(prefs.getString("subtitle_encoding", "Auto Detect"));
			mSubtitleView.setTextSize(prefs.getInt("subtitle_font_size", 18));
			mSubtitleView.setTextColor(prefs.getInt("subtitle_color_v2", Color.WHITE));
			mSubtitleView.setBorderEnabled(prefs.getBoolean("subtitle_border", true));
			mSubtitleView.setBorderColor(prefs.getInt("subtitle_border_color", Color.BLACK));
			String fontFolder = prefs.getString("subtitle_font_folder", "-");
			mSubtitleView.setTypeface(FontUtils.getFontByName(prefs.getString("subtitle_font", "-"), this, fontFolder)
					.getTypeface());

			// A subtitle location that is not a number is logged and leaves the bottom offset
			// unchanged.
			try {
				int locationFromBottom = Integer.parseInt(prefs.getString("subtitle_location", "16"));
				mSubtitleView.setLocationBottom(locationFromBottom);
			} catch (Exception e) {
				e.printStackTrace();
			}

			mCurrentTimeWidget.setTextSize(widgetTextSize);
			mElapsedTimeWidget.setTextSize(widgetTextSize);
			mBatteryWidget.setTextSize(widgetTextSize);
			mCurrentTimeWidget.setTextColor(widgetTextColor);
			mElapsedTimeWidget.setTextColor(widgetTextColor);
			mBatteryWidget.setTextColor(widgetTextColor);

			// With auto-hide on, each widget starts hidden and showWidgets or hideWidgets toggles
			// it together with the controller. Otherwise an enabled widget stays visible all the
			// time.
			if (widgetClock && !autoHideWidgets)
				mCurrentTimeWidget.setVisibility(View.VISIBLE);
			else
				mCurrentTimeWidget.setVisibility(View.GONE);

			if (widgetElapsedTime && !autoHideWidgets)
				mElapsedTimeWidget.setVisibility(View.VISIBLE);
			else
				mElapsedTimeWidget.setVisibility(View.GONE);

			if (widgetBattery && !autoHideWidgets)
				mBatteryWidget.setVisibility(View.VISIBLE);
			else
				mBatteryWidget.setVisibility(View.GONE);
		}
	}

	/**
	 * Builds mVideoPaths. A path list in the extras wins; when there is none, a path is derived
	 * from the Intent data by scheme. When no path can be derived, the raw data string is used.
	 */
	private void extractVideoPaths(Intent i) {

		Bundle extras = i.getExtras();
		if (extras != null) {
			// getStringArrayList returns null when the key is absent, which sends control to the
			// Intent-data fallback below.
			mVideoPaths = extras.getStringArrayList(INTENT_VIDEO_PATHS);
			mIsPlaylist = extras.getBoolean(INTENT_IS_PLAYLIST, false);
			mCurrentVideoIndex = extras.getInt(INTENT_INDEX_START);

			// An existing resume point is kept; otherwise the extra is used, and an absent extra
			// reads as 0.
			if (pointToStartPlayback == -1)
				pointToStartPlayback = extras.getInt(INTENT_RESUME_FROM);
		}

		// The fallback runs only when the extras gave no paths and the Intent carries data with a
		// scheme.
		if ((mVideoPaths == null || mVideoPaths.isEmpty()) && i.getData() != null && i.getScheme() != null) {
			if (GlobalApplication.mPrintDebugInfo)
				Log.d(TAG, "Intent Data:" + getIntent().getDataString());
			String FilePath = null;
			// http and rtsp URLs are streamed as they are.
			if (i.getScheme().equals("http")) {
				FilePath = i.getDataString();
			} else if (i.getScheme().equals("rtsp")) {
				FilePath = i.getDataString();
			} else if (i.getScheme().equals("file")) {
				// A file URI is used only when the file exists; otherwise the raw data string is
				// added below.
				if (new File(getIntent().getData().getPath()).exists())
					FilePath = getIntent().getData().getPath();
			} else if (i.getScheme().equals("content")) {
				switch (mUriMatcher.match(getIntent().getData())) {

				// MediaStore video URI: the file path is read from the DATA column of the first
				// row.
				case URI_TYPE_MEDIA_PROVIDER:
					Log.d(TAG, "Uri Type: Media Provider");
					try {
						// Define the file-name column
						String[] filePathColumn = { MediaColumns.DATA };
						// Get the cursor
						Cursor c = managedQuery(getIntent().getData(), filePathColumn, null, null, null);
						// Move to first row
						c.moveToFirst();
						int idx = c.getColumnIndex(MediaColumns.DATA);
						FilePath = c.getString(idx);
						c.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;

				case URI_TYPE_MVP_PROVIDER:
					Log.d(TAG, "Uri Type: mVideoPlayer Provider");
					try {
						// For …/videos/42/90000, the resume point becomes 90000 ms and row 42 of
						// VideoProvider's videos is queried for its "path" column.
						this.pointToStartPlayback = Integer.parseInt(getIntent().getData().getLastPathSegment());
						Uri old = getIntent().getData();
						Uri uri = ContentUris.withAppendedId(VideoProvider.Videos.CONTENT_URI,
								Long.parseLong(old.getPathSegments().get(1)));
						// Define the file-name column
						String[] filePathColumn = { "path" };
						// Get the cursor
						Cursor c = managedQuery(uri, filePathColumn, null, null, null);
						// Move to first row
						c.moveToFirst();
						int idx = c.getColumnIndex("path");
						FilePath = c.getString(idx);
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;

				default:
					Log.d(TAG, "Uri Type: Unknown");
					if (new File(getIntent().getData().getPath()).exists())
						FilePath = getIntent().getData().getPath();
					break;
				}
			}
			// Always one entry. When nothing was resolved, the raw data string is handed to the
			// player as is.
			mVideoPaths = new ArrayList<String>();

			if (FilePath != null)
				mVideoPaths.add(FilePath);
			else
				mVideoPaths.add(getIntent().getDataString());
		}
	}

	/**
	 * Points the video view at the current path and then starts it (start true) or leaves it
	 * paused (start false, used by onRestart). onPrepared finishes the job by seeking and sizing
	 * the seek bar.
	 */
	private void startPlayback(boolean start) {
		if (GlobalApplication.mPrintDebugInfo)
			Log.d(TAG, "startPlayback()");

		setResult(RESULT_OK);

		isPreparingForPlayback = true;
		if (mVideoPaths != null && mCurrentVideoIndex < mVideoPaths.size()) {

			// For network streams, a loading message is shown.
			if (mVideoPaths.get(mCurrentVideoIndex).toLowerCase().startsWith("http://")
					|| mVideoPaths.get(mCurrentVideoIndex).toLowerCase().startsWith("rtsp://")) {
				setInformationText(getString(R.string.Global_Information_Loading));
			}

			/* File needed to extract filename/position information */
			File currentVideo = new File(mVideoPaths.get(mCurrentVideoIndex));

			// The controller shows the file name. For a URL, the last path segment is URL-decoded,
			// so "My%20Clip.mp4" shows as "My Clip.mp4".
			if (currentVideo.exists()) {
				// proper URI based on File
				mVideoNameView.setText(currentVideo.getName());
			} else {
				// URI might be URL or "..."
				try {
					mVideoNameView.setText(URLDecoder.decode(currentVideo.getName()));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// For index 1 in a 5-entry list, this shows "2", the "of" string, then "5".
			mVideoCountView.setText((mCurrentVideoIndex + 1) + " " + getString(R.string.VideoPlayerActivity_Information_Of) + " " + mVideoPaths.size());
			mVideo.setVideoPath(mVideoPaths.get(mCurrentVideoIndex));
			if (start)
				resumePlayback(false);
			else
				pausePlayback(true, false);
			// Subtitles are started only after the new path is set, because detection and the
			// database offset both key on that path.
			startSubtitle();
		}
	}

	/**
	 * Does nothing unless subtitles are enabled. With no tracks yet, it starts detection; the
	 * detector's callback stores and sorts the tracks, selects the first one and calls this method
	 * again. That second pass skips detection because the list is no longer empty.
	 */
	private void startSubtitle() {
		if (loadSubtitleByDefault) {
			if (mSubtitleTracks.isEmpty()) {
				SubtitleDetector mDetector = new SubtitleDetector(new SubtitleDetector.SubtitleDetectorListener() {

					@Override
					public void onNoTracksDetected() {

					}

					@Override
					public void onTracksDetected(ArrayList<SubtitleTrack> tracks) {
						mSubtitleTracks = tracks;
						Collections.sort(mSubtitleTracks);
						if (!mSubtitleTracks.isEmpty())
							currentSubtitleTrack = 0;
						startSubtitle();
					}
				});
				mDetector.detectTracks(mVideoPaths.get(mCurrentVideoIndex));
			}

			// Set subtitle delay from DB.
			int subtitleOffset = mDb.querySubtitleOffset(mVideoPaths.get(mCurrentVideoIndex));
			mSubtitleView.setSubtitleOffset(subtitleOffset);

			// Starts the track only when currentSubtitleTrack is a valid index; -1, meaning
			// disabled, starts nothing.
			if (!mSubtitleTracks.isEmpty() && currentSubtitleTrack >= 0
					&& currentSubtitleTrack < mSubtitleTracks.size()) {
				mSubtitleView.start(mSubtitleTracks.get(currentSubtitleTrack));
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (GlobalApplication.mPrintDebugInfo)
			Log.i(TAG, "OnActivityResult()");
		// Request code 10 comes back from BookmarkActivity with a position, and 100 comes back
		// from the file browser with a subtitle path.
		if (requestCode == 10 && resultCode == RESULT_OK) {
			// Returned from the bookmarks
			int position = data.getExtras().getInt("position");
			seekTo(position);
			resumePlayback(false);
			startSubtitle();
			// The widget is refreshed at once, so the bookmark's time shows without waiting for
			// the next tick.
			if (widgetElapsedTime) {
				String elapsedTime = VideoFileUtils.formatDuration(mVideo.getCurrentPosition());
				mElapsedTimeWidget.setText(elapsedTime + " / " + videoLength);
			}
		} else if (requestCode == 100 && resultCode == RESULT_OK) {
			// Returned from the subtitle file browser
			String path = data.getStringExtra("path");
			// New tracks are appended after the existing ones, and the first of them is selected;
			// with 3 tracks already present, currentSubtitleTrack becomes 3.
			ArrayList<SubtitleTrack> tracks = SubtitleDetector.fileToSubtitleTracks(path,
					mVideoPaths.get(mCurrentVideoIndex));
			if (!tracks.isEmpty()) {
				Collections.sort(tracks);
				int index = mSubtitleTracks.size();
				mSubtitleTracks.addAll(tracks);
				currentSubtitleTrack = index;
				startSubtitle();
			} else {
				Log.d(TAG, "No new subtitle tracks identified.");
			}
		}
	}

	/**
	 * Returning true consumes a key; keys not handled here go to the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		lastActionTime = SystemClock.elapsedRealtime();

		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back is consumed while the controls are locked or when it only closes an overlay.
			// Otherwise it falls through to the default handling, which ends the activity.
			if (onBackKeyPressed())
				return true;
			break;

		case KeyEvent.KEYCODE_SEARCH:
			return true;

		case KeyEvent.KEYCODE_VOLUME_UP:
			lastVolumeButtonClick = SystemClock.elapsedRealtime();
			// A volume key sets the tag to false, so the bar opened by the key auto-hides 1 s
			// later.
			mVolumeView.setTag(false);
			if (!invertVolumeButtons)
				volumeUp();
			else
				volumeDown();
			return true;

		case KeyEvent.KEYCODE_VOLUME_DOWN:
			lastVolumeButtonClick = SystemClock.elapsedRealtime();
			mVolumeView.setTag(false);
			if (!invertVolumeButtons)
				volumeDown();
			else
				volumeUp();
			return true;

		case KeyEvent.KEYCODE_HEADSETHOOK:
		case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
			if (isLocked()) {
				return true;
			} else {
				if (mVideo.isPlaying())
					pausePlayback(true, true);
				else
					resumePlayback(true);
			}
			return true;

		// The media previous and next keys seek by ffRwSpeed instead of changing the video.
		case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
			seekBackward();
			return true;

		case KeyEvent.KEYCODE_MEDIA_NEXT:
			seekForward();
			return true;

		// While the volume bar is open, the key is swallowed. While the brightness bar is open, it
		// lowers brightness by 5 percent. Otherwise the trackball preference decides between
		// nothing, seeking and skipping.
		case KeyEvent.KEYCODE_DPAD_LEFT:
			if (mVolumeView.isShown())
				return true;
			else if (mBrightnessController.isShown())
				mBrightnessSeekBar.setProgress(mBrightnessSeekBar.getProgress() - 5);
			else {
				if (trackballAction == TRACKBALL_NOTHING)
					return true;
				if (isLocked()) {
					return true;
				} else {
					if (trackballAction == TRACKBALL_SEEK) {
						seekBackward();
					} else if (trackballAction == TRACKBALL_SKIP) {
						if (hasPrev())
							playPrev();
					}
				}
			}
			return true;

		case KeyEvent.KEYCODE_DPAD_RIGHT:
			if (mVolumeView.isShown())
				return true;
			else if (mBrightnessController.isShown())
				mBrightnessSeekBar.setProgress(mBrightnessSeekBar.getProgress() + 5);
			else {
				if (trackballAction == TRACKBALL_NOTHING)
					return true;
				if (isLocked()) {
					return true;
				} else {
					if (trackballAction == TRACKBALL_SEEK) {
						seekForward();
					} else if (trackballAction == TRACKBALL_SKIP) {
						if (hasNext())
							playNext();
					}
				}
			}
			return true;

		// These keys close the open overlay first; with no overlay open, they toggle the lock and
		// also lock the menu.
		case KeyEvent.KEYCODE_DPAD_CENTER:
		case KeyEvent.KEYCODE_CAMERA:
			// Close the open control, otherwise lock / unlock the controls
			if (mBrightnessController.isShown()) {
				hideBrightnessControl();
			} else if (mVolumeView.isShown()) {
				hideVolumeBar(true);
			} else {
				toggleKeyLock(true);
			}
			return true;

		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Returns true when the back press was used up: locked controls, or closing the controller or
	 * an overlay.
	 */
	private boolean onBackKeyPressed() {
		boolean result = false;
		if (isLocked()) {
			result = true;
		} else {
			// Nothing is open, so playback pauses, "exiting" is shown, and false lets the default
			// back handling finish the activity.
			if (!mMediaController.isShown() && !mBrightnessController.isShown() && !mVolumeView.isShown()) {
				mVideo.pause();
				result = false;
				mElapsedTimeWidget.setVisibility(View.VISIBLE);
				mElapsedTimeWidget.setText(getString(R.string.VideoPlayerActivity_Information_Exiting));
			} else {
				if (mMediaController.isShown())
					hideMediaController(true);
				if (mBrightnessController.isShown())
					hideBrightnessControl();
				if (mVolumeView.isShown())
					hideVolumeBar(true);
				result = true;
			}
		}
		return result;
	}

	/**
	 * Every click counts as activity for the controller auto-hide timer. Touch-zone clicks are
	 * ignored when zones are disabled or the controls are locked.
	 */
	public void onClick(View v) {
		lastActionTime = SystemClock.elapsedRealtime();

		switch (v.getId()) {

		// Media Controller Listeners
		case R.id.media_controller_button_rewind:
			seekBackward();
			break;

		case R.id.media_controller_button_previous:
			if (hasPrev())
				playPrev();
			break;

		case R.id.media_controller_button_playpause:
			if (mVideo.isPlaying())
				pausePlayback(true, false);
			else
				resumePlayback(false);
			break;

		case R.id.media_controller_button_next:
			if (hasNext())
				playNext();
			break;

		case R.id.media_controller_button_fastforward:
			seekForward();
			break;

		// TouchZone Listeners

		case R.id.VideoPlayerActivity_TouchZone_UpperLeft:
			if (touchZones && !isLocked()) {
				// A true tag keeps the volume bar open until it is toggled again, instead of
				// auto-hiding.
				mVolumeView.setTag(true);
				if (!mVolumeView.isShown())
					showVolumeBar(true);
				else
					hideVolumeBar(true);
			}
			break;

		case R.id.VideoPlayerActivity_TouchZone_UpperRight:
			if (touchZones && !isLocked()) {
				if (mBrightnessController.isShown())
					hideBrightnessControl();
				else
					showBrightnessControl();
			}
			break;

		// Pauses and opens the bookmarks for the current path at the current position; the result
		// returns with request code 10.
		case R.id.VideoPlayerActivity_TouchZone_LowerLeft:
			if (touchZones && !isLocked()) {
				pausePlayback(true, false);
				Intent i = new Intent(this, BookmarkActivity.class);
				i.putExtra("video_path", mVideoPaths.get(mCurrentVideoIndex));
				i.putExtra("current_position", mVideo.getCurrentPosition());
				startActivityForResult(i, 10);
			}
			break;
		}
	}

	/**
	 * Creates the TextViews used by @mInformationWidget.
	 */
	@Override
	public View makeView() {

		// The text switcher calls this for each child it needs, so its message text uses the
		// widget size and colour from the preferences.
		TextView v = new TextView(this);
		v.setGravity(Gravity.CENTER_HORIZONTAL);
		v.setTextSize(widgetTextSize);
		v.setTextColor(widgetTextColor);

		return v;
	}

	/**
	 * Sets the position of the Buffered Bar
	 */
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		if (GlobalApplication.mPrintDebugInfo)
			Log.i(TAG, "Buffering Update: " + percent + "%");
		// The secondary progress is the buffered share of the bar's maximum, which is the duration
		// in ms; 40% of 600000 gives 240000.
		float f = Float.valueOf(percent) / 100;
		mVideoSeekBar.setSecondaryProgress((int) (f * mVideoSeekBar.getMax()));
	}

	/**
	 * This is called once the VideoPlayer is prepared of Playback.
	 */
	public void onPrepared(MediaPlayer mp) {
		// Calculating how much 25% (swipeSpeedPercentage) of the screen
		// is.
		calculateSeekMultiplicator(mp.getDuration());

		if (GlobalApplication.mPrintDebugInfo)
			Log.d(TAG, "Gesture Seek Multiplicator: " + gestureSeekMultiplicator);

		videoLength = VideoFileUtils.formatDuration(mVideo.getDuration());
		mVideoSeekBar.setMax(mVideo.getDuration());
		// Seeks to the saved resume point, or to the start when there is none.
		seekTo(Math.max(0, pointToStartPlayback));
		mVideoSeekBar.setProgress(Math.max(0, pointToStartPlayback));

		isPreparingForPlayback = false;
	}

	/**
	 * When the MediaPlayer has completed playback. Stores the state and runs
	 * the chosen end action.
	 */
	public void onCompletion(MediaPlayer mp) {

		// For a single video, the database position is reset to 0. The watched flag is set to 1
		// only when auto-mark is on; otherwise that slot gets -1, like unchanged slots in the
		// other calls.
		if (!mIsPlaylist) {
			if (mp.getDuration() > 0) {
				if (autoMarkWatched) {
					mDb.update(null, 1, 0, -1, -1, true, mVideoPaths.get(mCurrentVideoIndex));
				} else {
					mDb.update(null, -1, 0, -1, -1, true, mVideoPaths.get(mCurrentVideoIndex));
				}
				mDb.close();
			}
		}

		// A single video follows endAction directly; END_PLAY_NEXT still exits when there is no
		// next entry.
		if (!mIsPlaylist) {
			switch (endAction) {
			case END_EXIT:
				mVideo.stopPlayback();
				mElapsedTimeWidget.setVisibility(View.VISIBLE);
				mElapsedTimeWidget.setText(getString(R.string.VideoPlayerActivity_Information_Exiting));
				finish();
				break;

			case END_PLAY_NEXT:
				if (hasNext())
					playNext();
				else {
					mVideo.stopPlayback();
					mElapsedTimeWidget.setVisibility(View.VISIBLE);
					mElapsedTimeWidget.setText(getString(R.string.VideoPlayerActivity_Information_Exiting));
					finish();
				}
				break;

			case END_REPEAT:
				repeatCurrent();
				break;

			default:
				break;
			}
		} else {
			// A playlist always moves on to the next entry. At the end of the list, END_EXIT
			// finishes, while both END_PLAY_NEXT and END_REPEAT restart the list from the first
			// entry.
			if (hasNext())
				playNext();
			else {
				switch (endAction) {
				case END_EXIT:
					mVideo.stopPlayback();
					mElapsedTimeWidget.setVisibility(View.VISIBLE);
					mElapsedTimeWidget.setText(getString(R.string.VideoPlayerActivity_Information_Exiting));
					finish();
					break;

				case END_PLAY_NEXT:
				case END_REPEAT:
					repeatAll();
					break;

				default:
					break;
				}
			}
		}
	}

	/**
	 * Handles OptionsMenu selections.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		switch (item.getItemId()) {

		case OPTIONSMENU_SYNC:

			// Pauses the video and opens a dialog filled with the current subtitle offset.
			pausePlayback(true, false);

			LayoutInflater inflater = getLayoutInflater();
			View layout = inflater.inflate(R.layout.dialog_subtitle_sync, (ViewGroup) findViewById(R.id.Id_Subtitle_Sync_root));

			final EditText eText = (EditText) layout.findViewById(R.id.Id_Subtitle_Sync_EditText);
			eText.setText(String.valueOf(mSubtitleView.getSubtitleOffset()));

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setView(layout);
			builder.setTitle(getString(R.string.VideoPlayerActivity_Dialog_Title_SubtitleOffset));
			builder.setIcon(R.drawable.ic_dialog_time);
			builder.setPositiveButton(getString(R.string.Global_Button_Ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					int timeToDelay;
					try {
						// A value that is not an integer shows an error toast, and the dialog
						// closes without changing the offset.
						timeToDelay = Integer.parseInt(eText.getText().toString());
					} catch (NumberFormatException e) {
						showToast(getString(R.string.VideoPlayerActivity_Error_BadNumber), Toast.LENGTH_LONG);
						return;
					}

					// The offset is applied at once and stored under the current path, and
					// startSubtitle reads it back for this video.
					mSubtitleView.setSubtitleOffset(timeToDelay);
					mDb.update(null, -1, -1, timeToDelay, -1, false, mVideoPaths.get(mCurrentVideoIndex));
					mDb.close();
				}
			});
			builder.setNeutralButton(R.string.Global_Button_Reset, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					mSubtitleView.setSubtitleOffset(0);
					mDb.update(null, -1, -1, 0, -1, false, mVideoPaths.get(mCurrentVideoIndex));
					mDb.close();
				}
			});
			builder.setNegativeButton(getString(R.string.Global_Button_Cancel), null);
			builder.show();
			result = true;
			break;

		case OPTIONSMENU_BOOKMARKS:
			pausePlayback(true, false);
			Intent i = new Intent(this, BookmarkActivity.class);
			i.putExtra("video_path", mVideoPaths.get(mCurrentVideoIndex));
			i.putExtra("current_position", mVideo.getCurrentPosition());
			startActivityForResult(i, 10);
			result = true;
			break;

		case OPTIONSMENU_VOLUME:
			mVolumeView.setTag(true);
			if (!mVolumeView.isShown())
				showVolumeBar(true);
			else
				hideVolumeBar(true);
			result = true;
			break;

		case OPTIONSMENU_SUBTITLETRACK:
			showSubtitleTrackDialog();
			result = true;
			break;

		case OPTIONSMENU_PREFERENCES:
			startActivity(new Intent(this, PreferencesActivity.class));
			result = true;
			break;

		case OPTIONSMENU_VIDEOZOOM:
			final AlertDialog.Builder zoomDialog = new AlertDialog.Builder(this);
			zoomDialog.setTitle(getString(R.string.Global_OptionsMenu_VideoZoom));
			int checkedItem = 0;

			// The order 0 FULL, 1 ASPECT, 2 STRETCH matches the string array and the mapping in
			// loadPreferences.
			switch (videoZoom) {
			case FULL:
				checkedItem = 0;
				break;
			case ASPECT:
				checkedItem = 1;
				break;
			case STRETCH:
				checkedItem = 2;
				break;
			}
			zoomDialog.setSingleChoiceItems(getResources().getStringArray(R.array.PreferencesActivity_VideoZoom_Strings),
					checkedItem, new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							switch (which) {
							case 0:
								videoZoom = Zoom.FULL;
								break;
							case 1:
								videoZoom = Zoom.ASPECT;
								break;
							case 2:
								videoZoom = Zoom.STRETCH;
								break;
							}

							mVideo.setZoom(videoZoom);

							// Update Preferences
							SharedPreferences customSharedPreference = PreferenceManager
									.getDefaultSharedPreferences(VideoPlayerActivity.this);
							SharedPreferences.Editor editor = customSharedPreference.edit();
							// The zoom is stored as a string, because loadPreferences reads
							// "video_zoom" with getString.
							editor.putString("video_zoom", String.valueOf(which));
							editor.commit();
							dialog.dismiss();
						}
					});
			zoomDialog.show();
			result = true;
			break;

		case OPTIONSMENU_BRIGHTNESS:
			if (mBrightnessController.isShown())
				hideBrightnessControl();
			else
				showBrightnessControl();
			result = true;
			break;

		case OPTIONSMENU_KEYLOCK:
			toggleKeyLock(false);
			result = true;
			break;

		case OPTIONSMENU_SEEK_TO:
			showSeekToDialog();
			result = true;
			break;

		case OPTIONSMENU_EXIT:
			finish();
			mVideo.pause();
			mElapsedTimeWidget.setVisibility(View.VISIBLE);
			mElapsedTimeWidget.setText(getString(R.string.VideoPlayerActivity_Information_Exiting));
			result = true;
			break;
		}

		return result;
	}

	/**
	 * Prepares the OptionsMenu.
	 */
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The menu is rebuilt each time it opens, so the lock label and the enabled states follow
		// the current state.
		menu.clear();

		// After a lock from the D-pad centre or camera key, the menu is closed and left empty;
		// isLocked also shows the lock message.
		if (menuButtonLocked) {
			menu.close();
			if (isLocked())
				return true;
		}

		menu.add(Menu.NONE, OPTIONSMENU_SUBTITLETRACK, 0, R.string.Global_OptionsMenu_SubtitleTrack).setIcon(
				R.drawable.ic_menu_dialog).setEnabled(loadSubtitleByDefault);
		menu.add(Menu.NONE, OPTIONSMENU_BRIGHTNESS, 0, R.string.Global_OptionsMenu_Brightness).setIcon(
				android.R.drawable.ic_menu_view);
		// Bookmarks are enabled only for a local file that exists, not for streams.
		menu.add(Menu.NONE, OPTIONSMENU_BOOKMARKS, 0, R.string.Global_OptionsMenu_Bookmarks).setIcon(
				R.drawable.ic_menu_bookmarks).setEnabled(new File(mVideoPaths.get(mCurrentVideoIndex)).exists());
		menu.add(Menu.NONE, OPTIONSMENU_VIDEOZOOM, 0, R.string.Global_OptionsMenu_VideoZoom).setIcon(
				android.R.drawable.ic_menu_zoom);
		menu.add(Menu.NONE, OPTIONSMENU_KEYLOCK, 0, !controlsLocked ? R.string.Global_OptionsMenu_LockControls : R.string.Global_OptionsMenu_UnlockControls)
				.setIcon(!controlsLocked ? R.drawable.ic_menu_keylock_lock : R.drawable.ic_menu_keylock_unlock);
		menu.add(Menu.NONE, OPTIONSMENU_EXIT, 0, R.string.Global_OptionsMenu_Exit);
		menu.add(Menu.NONE, OPTIONSMENU_PREFERENCES, 0, R.string.Global_OptionsMenu_Preferences);
		menu.add(Menu.NONE, OPTIONSMENU_SEEK_TO, 0, R.string.Global_OptionsMenu_SeekToPosition);
		menu.add(Menu.NONE, OPTIONSMENU_VOLUME, 0, R.string.Global_OptionsMenu_Volume);
		// Subtitle sync is enabled only while a subtitle track is active.
		menu.add(Menu.NONE, OPTIONSMENU_SYNC, 0, R.string.Global_OptionsMenu_SubtitleOffset).setEnabled(
				!mSubtitleTracks.isEmpty() && currentSubtitleTrack != -1 && loadSubtitleByDefault);
		return true;
	}

	@Override
	public boolean onSearchRequested() {
		return false;
	}

	/**
	 * Lifting a finger hides the large position widget. When no overlay is open, a down event
	 * while locked shows the lock message through isLocked and is swallowed; later move events are
	 * swallowed silently, so the message is not repeated.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		lastActionTime = SystemClock.elapsedRealtime();

		if (event.getAction() == (MotionEvent.ACTION_UP)) {
			hidePositionWidget();
		}

		if (!mBrightnessController.isShown() && !mVolumeView.isShown()) {
			if (event.getAction() == (MotionEvent.ACTION_DOWN)) {

				if (isLocked()) {
					return true;
				}
			} else {
				if (controlsLocked) {
					return true;
				}
			}
		}

		// With an overlay open, events reach the gestures even while locked, so the bars can still
		// be adjusted.
		return mGestureDetector.onTouchEvent(event);
	}

	/**
	 * Pauses playback and shows the play button. onPause() also calls this.
	 * 
	 * @see VideoPlayerActivity#onPause()
	 * @param message
	 */
	private void pausePlayback(boolean message, boolean HapticFeedback) {
		if (HapticFeedback)
			performHapticFeedback();

		mVideo.pause();
		if (message)
			setInformationText(getString(R.string.VideoPlayerActivity_Information_Paused));
		mPlayPauseButton.setImageResource(R.drawable.media_button_play);
	}

	private void resumePlayback(boolean HapticFeedback) {
		if (HapticFeedback)
			performHapticFeedback();

		// Starting playback also clears any information text and flips the button icon to pause.
		mVideo.start();

		if (mInformationWidget.isShown())
			hideInformationText();
		mPlayPauseButton.setImageResource(R.drawable.media_button_pause);
	}

	/**
	 * Seeks to given Position and updates SeekBar at the same time.
	 * 
	 * @param position
	 */
	private void seekTo(int position) {
		mSubtitleView.clearLines();
		mVideo.seekTo(position);
		mVideoSeekBar.setProgress(position);
		mSubtitleView.seekTo(position);
	}

	/**
	 * Unlocks / locks keys on touch.
	 */
	private void toggleKeyLock(boolean disableMenuButton) {
		if (controlsLocked) {
			controlsLocked = menuButtonLocked = false;
			setInformationText(getString(R.string.VideoPlayerActivity_Information_Unlocked));
		} else {
			controlsLocked = true;
			if (disableMenuButton)
				menuButtonLocked = true;
			setInformationText(getString(R.string.VideoPlayerActivity_Information_Locked));
			if (mMediaController.isShown())
				hideMediaController(true);
		}
	}

	/**
	 * If the controls are locked.
	 * 
	 * @return
	 */
	private boolean isLocked() {
		boolean result = false;
		if (controlsLocked) {
			result = true;
			setInformationText(getString(R.string.VideoPlayerActivity_Information_Locked));
			showWidgets();
		}
		return result;
	}

	/**
	 * Handles the touch gestures on the video.
	 */
	GestureListener.OnGestureListener mGestureListener = new GestureListener.OnGestureListener() {
		private int seekTo = -1;
		private int lastUpdateValue = 0;

		public void onShowPress(MotionEvent e) {

		}

		// A long press shows the zone labels, and onUp hides them again.
		public void onLongPress(MotionEvent e) {
			if (touchZones)
				showTouchZones(true);
		}

		// Each new touch drops any leftover seek target.
		public boolean onDown(MotionEvent e) {
			seekTo = -1;
			return true;
		}

		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			if (isLocked()) {
				return false;
			}

			// Don't respond to flings while adjusting brightness / volume
			if (mBrightnessController.isShown() || mVolumeView.isShown()) {
				return false;
			}

			if (e1 != null && e2 != null) {
				int p1y = (int) e1.getY();
				int p2y = (int) e2.getY();

				int p1x = (int) e1.getX();
				int p2x = (int) e2.getX();

				int dX = p2x - p1x;
				int dY = p2y - p1y;

				boolean result = false;

				// If Y is larger than X = Vertical Swipe & Bigger than
				// Threshhold
				if (Math.abs(dY) > Math.abs(dX) && p2y - p1y > 20) {
					if (mMediaController != null && mMediaController.isShown()) {
						hideMediaController(true);
					} else {
						showMediaController(true);
					}
					result = true;
				}
				return result;
			}
			return false;
		}

		// A swipe seek is applied only on release; while the finger moves, only the bar and the
		// widget follow.
		public boolean onUp(MotionEvent e) {
			hideTouchZones();
			if (seekTo != -1) {
				seekTo(seekTo);
				seekTo = -1;
				return true;
			}
			return false;
		}

		// Horizontal drags change whichever bar is open, or seek when none is. distanceX is the
		// previous x minus the current x, so dragging to the right gives negative values.
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

			float disX = Math.abs(distanceX);
			float disY = Math.abs(distanceY);

			// VideoPlayer swipe gestures
			if (!swipeToSeek) {
				return false;
			} else {
				if (mBrightnessController.isShown()) {
					// Each step of displayWidth / max pixels moves the bar by 1 percent. At width
					// 1200 that step is 12 px, so distanceX -24 raises brightness by 2.
					mBrightnessSeekBar.setProgress(mBrightnessSeekBar.getProgress()
							- (int) (distanceX / (displayWidth / mBrightnessSeekBar.getMax())));
				}

				else if (mVolumeView.isShown()) {
					int progress = mVolumeBar.getProgress()
							- (int) (distanceX / (displayWidth / mVolumeBar.getMax()));
					mVolumeBar.setProgress(progress);

					// Turns the bar percentage into a stream index; 50 percent of a maximum of 15
					// gives 7.
					int volume = maxVolume * progress / 100;

					// Avoid unnecessary AudioManager calls
					if (volume != mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC)) {
						mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume,
								AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
						// Once the volume has been swiped, the tag keeps the bar from auto-hiding.
						mVolumeView.setTag(true);
					}

				} else if (isLocked()) {
					return true;
				} else if (disX > disY) {
					hideVolumeBar(true);
					if (!mMediaController.isShown())
						showMediaController(false);

					// The first scroll of a gesture starts from the current playback position.
					if (seekTo == -1) {
						seekTo = mVideo.getCurrentPosition();
					}
					// distanceX is the previous X minus the current X, so a swipe to the right is
					// negative and moves seekTo forward. The product is cut to int, so fractional
					// pixels count. Example: distanceX -3.7 at 1875 ms per pixel adds 6937 ms.
					seekTo -= (int) (distanceX * gestureSeekMultiplicator);

					// The target is kept between 0 and the duration.
					if (seekTo < 0)
						seekTo = 0;
					else if (seekTo > mVideo.getDuration())
						seekTo = mVideo.getDuration();

					int delta = seekTo - lastUpdateValue;

					// Only update the position widget when it moved more than
					// a second, to avoid artifacts on fast devices.
					if (delta > 1000 || delta < -1000) {
						lastUpdateValue = seekTo;
						showPositionWidget(seekTo);
					}
					mVideoSeekBar.setProgress(seekTo);
				}

				return true;
			}
		}
	};

	/**
	 * When the SeekBar gets touched. Fires many times if you just drag but not
	 * when the touch is only 1 frame ! 1 Frame touches are handled in onTouch
	 * onScroll() etc.
	 */
	SeekBar.OnSeekBarChangeListener mSeekBarListener = new SeekBar.OnSeekBarChangeListener() {

		public void onStopTrackingTouch(SeekBar seekBar) {
			switch (seekBar.getId()) {
			case R.id.media_controller_seekbar:
				seekTo(seekBar.getProgress());
				hidePositionWidget();
				break;
			}
		}

		public void onStartTrackingTouch(SeekBar seekBar) {
			switch (seekBar.getId()) {
			case R.id.VideoPlayerActivity_VolumeBar:
				mVolumeView.setTag(true); // Ignore the timer
				break;
			}
		}

		/**
		 * When the seekbar has changed. Fires on dragging and on 1 Frame
		 * touches.
		 */
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			switch (seekBar.getId()) {
			case R.id.media_controller_seekbar:
				if (fromUser) {
					lastActionTime = SystemClock.elapsedRealtime(); // Keep the
																	// controller
																	// alive
					showPositionWidget(progress);
				}
				break;
			case R.id.VideoPlayerActivity_BrightnessSeekBar:
				// Brightness never goes below 5 percent, so the screen is not blacked out; a
				// progress of 2 is applied as 0.05.
				savedBrightnessValue = progress;
				if (savedBrightnessValue < 5)
					savedBrightnessValue = 5;
				setBrightness(savedBrightnessValue);
				break;
			case R.id.VideoPlayerActivity_VolumeBar:
				// This avoids Calls on every progress change, even if not
				// changed by user, resulting in
				// un-necessary calls
				if (fromUser) {
					int max = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
					// Maps the percentage onto the stream; 60 percent of 15 is 900 / 100 = 9.
					int p = (progress * max) / 100;
					mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, p,
							AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
				}
				break;
			}
		}
	};

	/**
	 * Does the periodic work: auto-hides the controller, volume bar and message, refreshes the
	 * widgets, and moves the seek bar with playback. It reposts itself on the video view until
	 * onStop removes it.
	 */
	private Runnable onEverySecond = new Runnable() {
		public void run() {
			long realTime = SystemClock.elapsedRealtime();

			// Hide Media Controller after 2 Seconds!
			if (mMediaController.isShown() && !mVideoSeekBar.isPressed() && realTime - lastActionTime > 2000) {
				hideMediaController(true);
			}

			// Hide the VolumeBar after 1 Second, so user has time to touch
			// it
			if (mVolumeView.isShown() && !(Boolean) mVolumeView.getTag()) {
				if (lastVolumeButtonClick > 0 && realTime - lastVolumeButtonClick > 1000)
					hideVolumeBar(true);
			}

			// Hide InfoText Widgets after 3 Seconds
			TextView textSwitcher = (TextView) mInformationWidget.getCurrentView();
			boolean isInformationWidgetVisible = !textSwitcher.getText().equals("");
			if (isInformationWidgetVisible && SystemClock.elapsedRealtime() - informationTextTimer > 3000)
				hideInformationText();

			if (widgetElapsedTime) {
				String elapsedTime = VideoFileUtils.formatDuration(mVideo.getCurrentPosition());
				mElapsedTimeWidget.setText(elapsedTime + " / " + videoLength);
			}

			// CLOCK WIDGET UPDATE TIME
			if (widgetClock) {
				if (clockTimeFormat == 24)
					mCurrentTimeWidget.setText(mDateFormat24Hr.format(new Date()));
				else
					mCurrentTimeWidget.setText(mDateFormat12Hr.format(new Date()));
			}

			// Playback does not move the bar while the user drags it or swipes on the video.
			if (mVideo.isPlaying() && !mVideoSeekBar.isPressed() && !mGestureDetector.isTouching()) {
				mVideoSeekBar.setProgress(mVideo.getCurrentPosition());
			}

			mVideo.postDelayed(onEverySecond, 1000);
		}
	};

	/**
	 * The pattern waits 0 ms and then vibrates 30 ms; -1 means no repeat.
	 */
	private void performHapticFeedback() {
		if (hapticFeedback) {
			try {
				Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
				long pattern[] = { 0, 30 };
				vibrator.vibrate(pattern, -1);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Posts the toast to the UI thread, so it is correct to call from any thread.
	 */
	private void showToast(final String Message, final int Length) {
		runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(VideoPlayerActivity.this, Message, Length).show();
			}
		});
	}

	/**
	 * Mutes the ring stream if wanted by user.
	 */
	private void muteVolumes() {
		// Mutes the ring stream only, and only when the preference asks for it.
		if (muteAllVolumes) {
			if (GlobalApplication.mPrintDebugInfo)
				Log.d(TAG, "Mute Volumes");
			mAudioManager.setStreamMute(AudioManager.STREAM_RING, true);
		}
	}

	private void unmuteVolumes() {
		if (muteAllVolumes) {
			if (GlobalApplication.mPrintDebugInfo)
				Log.d(TAG, "Unmute Volumes");
			mAudioManager.setStreamMute(AudioManager.STREAM_RING, false);
		}
	}

	/**
	 * Restarts the 3-second timer after which onEverySecond clears the text.
	 */
	private void setInformationText(String text) {
		informationTextTimer = SystemClock.elapsedRealtime();
		mInformationWidget.setText(text);
	}

	/**
	 * Clears the information text and hides the widgets.
	 */
	private void hideInformationText() {
		mInformationWidget.setText("");
		hideWidgets();
	}

	/**
	 * The controller is set GONE before hideWidgets runs, because hideWidgets does nothing while
	 * the controller is visible.
	 */
	private void hideMediaController(boolean Animation) {
		if (Animation)
			mMediaController.startAnimation(AnimationUtils.loadAnimation(this, R.anim.media_controller_out));

		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.FROYO) {
			// Disable Buttons Backlight
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			lp = CompatibilityWrapperLev8.disableButtonBacklight(lp);
			getWindow().setAttributes(lp);
		}

		mMediaController.setVisibility(View.GONE);
		hideWidgets();
	}

	/**
	 * Turns the button backlight back on and fades the widgets in together with the controller.
	 */
	private void showMediaController(boolean Animation) {
		if (Animation)
			mMediaController.startAnimation(AnimationUtils.loadAnimation(this, R.anim.media_controller_in));

		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.FROYO) {
			// Enable Buttons Backlight
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			lp = CompatibilityWrapperLev8.enableButtonBacklight(lp);
			getWindow().setAttributes(lp);
		}

		mMediaController.setVisibility(View.VISIBLE);
		showWidgets();
	}

	private void showPositionWidget(String position) {
		if (!mLargePositionWidget.isShown())
			mLargePositionWidget.setVisibility(View.VISIBLE);
		mLargePositionWidget.setText(position);
	}

	private void showPositionWidget(int position) {
		String p = VideoFileUtils.formatDuration(position);
		showPositionWidget(p);
	}

	private void hidePositionWidget() {
		if (mLargePositionWidget.isShown())
			mLargePositionWidget.setVisibility(View.GONE);
	}

	/**
	 * Has an effect only with auto-hide on; each enabled widget that is hidden fades in.
	 */
	private void showWidgets() {
		if (autoHideWidgets) {
			if (widgetClock && !mCurrentTimeWidget.isShown()) {
				mCurrentTimeWidget.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));
				mCurrentTimeWidget.setVisibility(View.VISIBLE);
			}
			if (widgetElapsedTime && !mElapsedTimeWidget.isShown()) {
				mElapsedTimeWidget.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));
				mElapsedTimeWidget.setVisibility(View.VISIBLE);
			}
			if (widgetBattery && !mBatteryWidget.isShown()) {
				mBatteryWidget.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));
				mBatteryWidget.setVisibility(View.VISIBLE);
			}
		}
	}

	private void hideWidgets() {
		// The widgets stay while the controller is visible, so they come and go together with it.
		if (autoHideWidgets && !mMediaController.isShown()) {
			if (widgetClock && mCurrentTimeWidget.isShown()) {
				mCurrentTimeWidget.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_out));
				mCurrentTimeWidget.setVisibility(View.GONE);
			}
			if (widgetElapsedTime && mElapsedTimeWidget.isShown()) {
				mElapsedTimeWidget.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_out));
				mElapsedTimeWidget.setVisibility(View.GONE);
			}
			if (widgetBattery && mBatteryWidget.isShown()) {
				mBatteryWidget.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_out));
				mBatteryWidget.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Only one overlay is open at a time, so the volume bar closes first.
	 */
	private void showBrightnessControl() {
		if (mVolumeView.isShown())
			hideVolumeBar(true);

		mBrightnessController.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_in_top));
		mBrightnessController.setVisibility(View.VISIBLE);

	}

	/**
	 * Saves the slider value as "brightness_value" before closing; loadPreferences reads it back
	 * as savedBrightnessValue.
	 */
	private void hideBrightnessControl() {
		SharedPreferences customSharedPreference = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		SharedPreferences.Editor editor = customSharedPreference.edit();
		editor.putInt("brightness_value", mBrightnessSeekBar.getProgress());
		editor.commit();

		mBrightnessController.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_out_top));
		mBrightnessController.setVisibility(View.GONE);
	}

	private void showVolumeBar(boolean animation) {
		if (mBrightnessController.isShown())
			hideBrightnessControl();

		if (!mVolumeView.isShown()) {
			if (animation)
				mVolumeView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_in_top));
			mVolumeView.setVisibility(View.VISIBLE);
		}
	}

	private void hideVolumeBar(boolean animation) {
		if (mVolumeView.isShown()) {
			if (animation)
				mVolumeView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_out_top));
			mVolumeView.setVisibility(View.GONE);
		}
	}

	/**
	 * Only the look changes here; the zone buttons take clicks even when they are not drawn.
	 */
	private void showTouchZones(boolean animation) {

		mTouchUpperLeft.setBackgroundResource(R.drawable.touch_zone_button);
		mTouchUpperLeft.setText(R.string.Global_OptionsMenu_Volume);

		mTouchUpperRight.setBackgroundResource(R.drawable.touch_zone_button);
		mTouchUpperRight.setText(R.string.Global_OptionsMenu_Brightness);

		mTouchLowerLeft.setBackgroundResource(R.drawable.touch_zone_button);
		mTouchLowerLeft.setText(R.string.Global_OptionsMenu_Bookmarks);

		if (animation) {
			mTouchUpperLeft.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));
			mTouchUpperRight.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));
			mTouchLowerLeft.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));
		}
	}

	private void hideTouchZones() {
		mTouchUpperLeft.setBackgroundDrawable(null);
		mTouchUpperLeft.setText("");

		mTouchUpperRight.setBackgroundDrawable(null);
		mTouchUpperRight.setText("");

		mTouchLowerLeft.setBackgroundDrawable(null);
		mTouchLowerLeft.setText("");
	}

	/**
	 * Jumps ffRwSpeed ms ahead of the current position and shows the controller without animation.
	 */
	private void seekForward() {
		if (!mMediaController.isShown())
			showMediaController(false);
		int cPosition = mVideo.getCurrentPosition();
		seekTo(cPosition + ffRwSpeed);
	}

	private void seekBackward() {
		if (!mMediaController.isShown())
			showMediaController(false);
		int cPosition = mVideo.getCurrentPosition();
		seekTo(cPosition - ffRwSpeed);
	}

	/**
	 * Lowers the volume by one step and then reads it back to set the bar; 6 of 15 gives 40.
	 */
	private void volumeDown() {
		mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER,
				AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
		int max = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		int current = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		int p = (current * 100) / max;
		mVolumeBar.setProgress(p);
		showVolumeBar(true);
	}

	private void volumeUp() {
		mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE,
				AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
		int max = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		int current = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		int p = (current * 100) / max;
		mVolumeBar.setProgress(p);
		showVolumeBar(true);
	}

	/**
	 * Clears the per-video state (seek bar, resume point, length and subtitle tracks) before
	 * moving the index, so startPlayback runs subtitle detection again for the new file.
	 */
	private void playNext() {
		if (hasNext()) {
			mVideo.stopPlayback();
			mVideoSeekBar.setProgress(0);
			mElapsedTimeWidget.setText("00:00");
			pointToStartPlayback = -1;
			videoLength = "";
			mSubtitleView.stop();
			currentSubtitleTrack = -1;
			mSubtitleTracks.clear();
			mCurrentVideoIndex++;
			startPlayback(true);
		}
	}

	private void playPrev() {
		if (hasPrev()) {
			mVideo.stopPlayback();
			mVideoSeekBar.setProgress(0);
			mElapsedTimeWidget.setText("00:00");
			pointToStartPlayback = -1;
			mSubtitleView.stop();
			currentSubtitleTrack = -1;
			mSubtitleTracks.clear();
			videoLength = "";
			mCurrentVideoIndex--;
			startPlayback(true);
		}
	}

	/**
	 * Resets like playNext, but back to the first entry of the list.
	 */
	private void repeatAll() {
		mVideo.stopPlayback();
		mVideoSeekBar.setProgress(0);
		mElapsedTimeWidget.setText("00:00");
		pointToStartPlayback = -1;
		mSubtitleView.stop();
		currentSubtitleTrack = -1;
		mSubtitleTracks.clear();
		videoLength = "";
		mCurrentVideoIndex = 0;
		seekTo(0);
		startPlayback(true);
	}

	/**
	 * Restarts the same video without reloading it, so the subtitles and length stay as they are.
	 */
	private void repeatCurrent() {
		mVideo.pause();
		seekTo(0);
		mElapsedTimeWidget.setText("00:00");
		mVideo.start();
	}

	/**
	 * For a 3-entry list, indices 0 and 1 have a next entry and index 2 does not.
	 */
	private boolean hasNext() {
		return mCurrentVideoIndex < (mVideoPaths.size() - 1);
	}

	private boolean hasPrev() {
		return mCurrentVideoIndex > 0;
	}

	/** SUBTITLE DIALOG */
	private void showSubtitleTrackDialog() {
		// The list opens with two fixed rows, "open file" and "disable", so row n + 2 stands for
		// track n.
		ArrayList<String> mTracks = new ArrayList<String>();
		mTracks.add(getString(R.string.VideoPlayerActivity_SubtitleTrack_OpenFile));
		mTracks.add(getString(R.string.VideoPlayerActivity_SubtitleTrack_Disable));

		for (int i = 0; i < mSubtitleTracks.size(); i++) {
			SubtitleTrack t = mSubtitleTracks.get(i);

			String title = "";
			title += getString(R.string.VideoPlayerActivity_SubtitleTrack_Track) + " ";
			title += String.valueOf(i + 1) + " - ";

			// MKV and VobSub tracks show their language; external files show their extension in
			// upper case.
			if (t.subtitleFormat == SubtitleParser.SubtitleFormat.InternalMKV) {
				title += "[" + LangaugeUtils.languageCodeToName(t.languageCode) + "]";
				title += " (" + MKVParser.subCodecToString(t.codecID) + ")";
			} else if (t.subtitleFormat == SubtitleParser.SubtitleFormat.VobSub) {
				title += "[" + LangaugeUtils.languageCodeToName(t.languageCode) + "]";
				title += " (SUB/IDX)";
			} else if (t.subtitlePath != null) {
				title += "[External]";
				title += " (" + FilenameUtils.getExtension(t.subtitlePath).toUpperCase() + ")";
			}

			mTracks.add(title);
		}

		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle(R.string.VideoPlayerActivity_Dialog_SubtitleTrack_Title);
		// With no track selected, the "disable" row is checked.
		dialog.setSingleChoiceItems(mTracks.toArray(new String[mTracks.size()]),
				currentSubtitleTrack == -1 ? 1 : (currentSubtitleTrack + 2), new DialogInterface.OnClickListener() {

					public void onClick(final DialogInterface dialog, int which) {
						// Row 0 opens the subtitle file browser, row 1 disables subtitles, and
						// rows from 2 on select the track which - 2. Choosing the track already
						// active does nothing.
						int subTrack = which - 2;
						if (which == 0) {
							// Open Filebrowser
							Intent browser = new Intent(VideoPlayerActivity.this, FileBrowserActivity.class);

							// Intent Extras
							browser.putExtra("mode", 1);
							browser.putExtra("filter", SubtitleDetector.SUB_EXTENSIONS);
							browser.putExtra("home_dir",
									new File(mVideoPaths.get(mCurrentVideoIndex)).getParent());
							startActivityForResult(browser, 100);
						} else if (currentSubtitleTrack != subTrack) {

							if (which < 2) {
								// Disable Subs
								mSubtitleView.stop();
								currentSubtitleTrack = -1;
							} else {
								currentSubtitleTrack = subTrack;
							}

							startSubtitle();
						}
						dialog.dismiss();
					}
				});

		dialog.show();
	}

	/**
	 * SEEK TO DIALOG
	 */
	private void showSeekToDialog() {
		LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate(R.layout.dialog_seek_to, (ViewGroup) findViewById(R.id.SeekToDialog_Root));

		final NumberPicker mHourPicker = (NumberPicker) layout.findViewById(R.id.SeekToDialog_NumberPicker_Hour);
		final NumberPicker mMinutePicker = (NumberPicker) layout.findViewById(R.id.SeekToDialog_NumberPicker_Minute);
		final NumberPicker mSecondPicker = (NumberPicker) layout.findViewById(R.id.SeekToDialog_NumberPicker_Second);

		int duration = mVideo.getDuration();
		int hr = 0;

		if (duration < 3600000)
			mHourPicker.setVisibility(View.GONE);
		else
			hr = duration / 3600000;

		int min = 0;
		if (hr < 1)
			min = duration / 60000;
		else
			min = 59;

		int sec = 0;
		if (min < 1)
			sec = duration / 1000;
		else
			sec = 59;

		mHourPicker.setRange(0, hr);
		mMinutePicker.setRange(0, min);
		mSecondPicker.setRange(0, sec);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(layout);
		builder.setTitle(getString(R.string.SeekToDialog_Title));
		builder.setIcon(R.drawable.ic_dialog_time);
		builder.setPositiveButton(getString(R.string.Global_Button_Ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// Converts the picked time to ms; 1:02:03 gives 3723000.
				int position = mHourPicker.getCurrent() * 3600 * 1000;
				position += mMinutePicker.getCurrent() * 60 * 1000;
				position += mSecondPicker.getCurrent() * 1000;
				mVideoSeekBar.setProgress(position);
				seekTo(position);
			}
		});
		builder.setNegativeButton(getString(R.string.Global_Button_Cancel), null);
		builder.show();
	}

	/** Applies the given brightness (in percent) to the window. */
	private void setBrightness(int brightness) {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.screenBrightness = (float) brightness / 100;
		getWindow().setAttributes(lp);
	}

	/** Calculates how much millisecond seek per pixel that is needed. */
	private final long calculateSeekMultiplicator(long duration) {
		float p = (int) ((float) duration / displayWidth);
		gestureSeekMultiplicator = (long) ((float) (((float) swipeSpeedPercentage / 100)) * p);
		if ((gestureSeekMultiplicator) < 1) {
			gestureSeekMultiplicator = 2;
		}
		return gestureSeekMultiplicator;
	}

	/** Receives battery information */
	private BroadcastReceiver batteryInfoReciever = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
				int level = intent.getIntExtra("level", 0);
				int scale = intent.getIntExtra("scale", 100);
				if (widgetBattery)
					mBatteryWidget.setText(String.valueOf((int) (level * 100 / scale)) + "%");
			}
		}
	};

}
