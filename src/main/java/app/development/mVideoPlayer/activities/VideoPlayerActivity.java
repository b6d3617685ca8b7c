/*
 * Plays one video or a list of video paths full screen, driving a VideoSurface with an attached
 * SubtitleView, a media bar fragment and four overlay fragments that can be toggled. Startup runs
 * onCreate, then loadPreferences(false), then initialize, which reads the intent, finds the views
 * and loads the view-dependent preferences, then startPlayback. startPlayback sets the path,
 * starts the title and offset tasks and begins a subtitle scan. onPrepared then seeks to the
 * resume position and sizes the gesture seek step. The shared fields videoPaths, currentIndex,
 * subtitleTracks, subtitleTrackIndex and resumePosition link playlist navigation, the options menu
 * and the saved instance state. onCompletion uses the repeat, shuffle and completion settings to
 * pick what plays next.
 */
package app.development.mVideoPlayer.activities;

import afzkl.development.libmedia.ScaleMode;
import afzkl.development.libmedia.Track;
import afzkl.development.libmedia.VideoSurface;
import afzkl.development.libmedia.subtitle.LanguageNames;
import afzkl.development.libmedia.subtitle.SubtitleScanner;
import afzkl.development.libmedia.subtitle.SubtitleTrack;
import afzkl.development.libmedia.subtitle.SubtitleView;
import afzkl.development.libmedia.subtitle.font.FontLoader;
import afzkl.development.libmedia.subtitle.format.MkvParser;
import afzkl.development.mVideoPlayer.App;
import afzkl.development.mVideoPlayer.R;
import afzkl.development.mVideoPlayer.database.VideoDatabase;
import afzkl.development.mVideoPlayer.dialogs.GetProDialog;
import development.mVideoPlayer.fragments.BookmarksDialogFragment;
import development.mVideoPlayer.fragments.BrightnessFragment;
import development.mVideoPlayer.fragments.FileBrowserDialog;
import development.mVideoPlayer.fragments.MediaBarFragment;
import development.mVideoPlayer.fragments.OnFileSelectedListener;
import development.mVideoPlayer.fragments.OnTimeSelectedListener;
import development.mVideoPlayer.fragments.SubtitleOffsetFragment;
import development.mVideoPlayer.fragments.SubtitleSettingsFragment;
import development.mVideoPlayer.fragments.VolumeFragment;
import afzkl.development.mVideoPlayer.util.SnapshotTask;
import afzkl.development.mVideoPlayer.util.Directories;
import afzkl.development.mVideoPlayer.util.GestureDetector;
import afzkl.development.mVideoPlayer.util.GestureListener;
import afzkl.development.mVideoPlayer.util.OverlayController;
import afzkl.development.mVideoPlayer.views.SizeRelativeLayout;
import org.apache.commons.io.FilenameUtils;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.UriMatcher;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SubMenu;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * The activity is its own listener for chosen times and files and for the player's prepared and
 * completion events; findViews registers it for the last two on videoSurface.
 */
public class VideoPlayerActivity extends Activity implements
		OnTimeSelectedListener, OnFileSelectedListener, MediaPlayer.OnCompletionListener,
		MediaPlayer.OnPreparedListener {

	// ===== FRAGMENTS ====
	MediaBarFragment mediaBarFragment;
	/**
	 * Each overlay field is non-null only while its fragment is added: the toggle methods create
	 * it on show and set it to null right after removal.
	 */
	private SubtitleSettingsFragment subtitleSettingsFragment;
	private SubtitleOffsetFragment subtitleOffsetFragment;
	private BrightnessFragment brightnessFragment;
	private VolumeFragment volumeFragment;

	// ===== VIEWS ======
	// Media surface
	private SizeRelativeLayout rootLayout;
	/**
	 * Bound from the layout in findViews, so it stays null until initialize has run; nearly every
	 * playback call goes through it.
	 */
	VideoSurface videoSurface;
	SubtitleView subtitleView;
	// TextViews
	private TextView largeInfoView1, largeInfoView2;
	/**
	 * Their visibility is set in loadPreferences from infoElapsedTime, infoBattery and infoClock,
	 * and only when the player is initialized.
	 */
	TextView infoView1, infoView2, infoView3;
	private TextSwitcher centerInfoSwitcher;

	/**
	 * Kept from onCreateOptionsMenu so that onOptionsItemSelected can find the view mode items 1
	 * to 4 and onKeyUp can open item 22; it is null until the menu is first built.
	 */
	Menu optionsMenu;

	// ===== OTHER ======
	GestureDetector gestureHandler;
	VideoDatabase mediaLibrary;
	AudioManager audioManager;
	Handler mainHandler;
	/**
	 * Shared by showCenterInfo and showLargeInfo, and each of them clears every pending callback
	 * before it posts its own hide, so a new message cancels the other's pending hide.
	 */
	Handler overlayHandler;
	private OverlayController overlayController;

	/**
	 * Play order for the session; replaced by readIntent and by restoreState.
	 */
	ArrayList<String> videoPaths = new ArrayList<String>();
	/**
	 * Index into videoPaths of the current video; the navigation methods move it by one, jump to 0
	 * or pick a random index.
	 */
	int currentIndex = 0;
	/**
	 * Read from the "is_playlist" extra; when true, completion moves to the next video whatever
	 * playbackCompleteAction says, and position and watch state are not saved.
	 */
	boolean isPlaylist = false;

	/**
	 * Tracks for the current video only; cleared whenever the video changes and filled again by
	 * the scanner listener or by onFileSelected.
	 */
	ArrayList<SubtitleTrack> subtitleTracks = new ArrayList<SubtitleTrack>();

	Random random = new Random();

	/**
	 * Pattern "HH:mm" formats a quarter past nine in the evening as 21:15, and "h:mm a" below
	 * formats it as 9:15 PM.
	 */
	SimpleDateFormat clockFormat24h = new SimpleDateFormat("HH:mm");
	SimpleDateFormat clockFormat12h = new SimpleDateFormat("h:mm a");

	/**
	 * Set at the start of startPlayback; onRestart calls startPlayback again only while this is
	 * still false.
	 */
	boolean playbackStarted = false;

	// Resume playback position
	int resumePosition = -1;
	/**
	 * -1 means no subtitle track is selected; the "disable" menu item 8 is checked in that case,
	 * and menu item 21 is disabled.
	 */
	int subtitleTrackIndex = -1;

	// Screen Locked
	boolean controlsLocked = false;

	// Playback options
	int repeatMode = 0;
	/**
	 * Toggled by menu item 17; when true it takes priority over repeatMode both in onCompletion
	 * and in playNext.
	 */
	boolean shuffle = false;

	// Interaction timing
	long lastInteractionTime = 0L;

	boolean optionsMenuShowing = false;

	// Gesture variables
	long seekStep = 15;
	/**
	 * Set in onPause to whether the surface was already stopped before the activity paused it.
	 */
	boolean wasPaused = false;

	/**
	 * Only set to true at its declaration in the code shown here.
	 */
	boolean showOptionsFlag = true;
	/**
	 * True only around the first of the two invalidateOptionsMenu calls in onConfigurationChanged;
	 * onCreateOptionsMenu leaves SHOW_AS_ACTION_ALWAYS off items 0, 6 and 22 while it is set.
	 */
	boolean menuInvalidating = false;

	// Screen width in pixels
	int screenWidth = 0;
	int screenHeight = 0;
	boolean systemUiVisible = true;
	int swipeOrigin = 0;

	// Preference variables
	boolean pauseOnClick = false;
	boolean swipeEnabled = true;
	/**
	 * Percentage applied in computeSeekStep; 25 scales the milliseconds-per-pixel value by 0.25.
	 */
	private int swipeSpeed = 25; // In % of default "seekStep"
	boolean swipeVolumeBrightness = true;
	boolean autoMarkWatched = true;

	/**
	 * Parsed from a string preference; only the value 1 makes onCompletion go on to the next video
	 * outside a playlist, and any other value finishes the activity at the end.
	 */
	private int playbackCompleteAction = 0;
	private boolean forceFullscreen = true;
	private boolean disableBacklight = false;
	private boolean invertVolumeButtons = false;
	private boolean volumeScreenLockToggle = false;
	/**
	 * Values 0 to 4 select an orientation in onCreate and onRestart; any other value falls back to
	 * landscape.
	 */
	private int screenOrientation = 0;
	/**
	 * Milliseconds jumped by fastForward and rewind; the default of 20000 is 20 seconds.
	 */
	private int ffRwSpeed = 20000;
	boolean infoElapsedTime = true;
	boolean infoBattery = true;
	boolean infoClock = true;

	// Subtitle preferences
	private boolean subtitleFlag = false;
	private String subtitleFont = null, fontFolder = null;
	private int subtitleSize = 17, subtitleColor = 0xFFFFFFFF;
	private boolean subtitleShadow = true, subtitleBorder = true;
	/**
	 * Passed to subtitleView.setLocationBottomPx, so it is a distance in pixels from the bottom.
	 */
	private int subtitleBorderThickness = 40, subtitleBorderColor = 0xFF000000,
			subtitleLocation = 40;

	// ===== RUNNABLES ======

	Runnable progressUpdater = new PlaybackUpdater(this);

	// ===== LISTENERS ======

	private GestureListener gestureCallback = new VideoGestureListener(this);

	/**
	 * Installed on centerInfoSwitcher in findViews, which needs it to create the two child views
	 * it switches between.
	 */
	private ViewSwitcher.ViewFactory textViewFactory = new TextViewFactory(this);

	/**
	 * Registered in onResume and unregistered in onPause, so it receives battery updates only
	 * while the activity is in the foreground.
	 */
	private BroadcastReceiver batteryReceiver = new BatteryReceiver(this);

	/**
	 * Lowers the music stream by one step without sound or vibration, then shows the new level as
	 * a percentage that hides again after one second.
	 */
	private void volumeDown() {
		audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
				AudioManager.ADJUST_LOWER, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
		int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		int current = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		// Integer division truncates: a current level of 7 with a maximum of 15 gives 700 / 15 =
		// 46, shown as "46%".
		int percent = (100 * current) / max;

		showLargeInfo(getString(R.string.video_player_activity_information_volume), percent
				+ "%", true);
	}

	/**
	 * Mirror of volumeDown; at the maximum level the stream stays where it is and the overlay
	 * reads "100%".
	 */
	private void volumeUp() {
		audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
				AudioManager.ADJUST_RAISE, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
		int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		int current = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		int percent = (100 * current) / max;

		showLargeInfo(getString(R.string.video_player_activity_information_volume), percent
				+ "%", true);
	}

	/**
	 * The null check comes first because the field is cleared after every close; isVisible alone
	 * would throw once the fragment has been removed.
	 */
	final boolean isSubtitleOffsetVisible() {
		return subtitleOffsetFragment != null
				&& subtitleOffsetFragment.isVisible();
	}

	final boolean isSubtitleSettingsVisible() {
		return subtitleSettingsFragment != null
				&& subtitleSettingsFragment.isVisible();
	}

	final boolean isBrightnessVisible() {
		return brightnessFragment != null && brightnessFragment.isVisible();
	}

	final boolean isVolumeVisible() {
		return volumeFragment != null && volumeFragment.isVisible();
	}

	/**
	 * Casts the application object, so it relies on the manifest declaring App as this app's
	 * Application class.
	 */
	final App getAppInstance() {
		return (App) getApplication();
	}

	private boolean isMobileLayout() {
		return getResources().getBoolean(R.bool.is_mobile_layout);
	}

	/**
	 * Turns the video length into milliseconds of seek per pixel of horizontal swipe, stores it in
	 * seekStep and returns it. For example, a 1,200,000 ms video on a 1920 px wide screen gives
	 * 625 ms per pixel after the int cast, and at a swipe speed of 25 that becomes 156 ms per
	 * pixel.
	 */
	private final long computeSeekStep(long totalLength) {

		seekStep = (long) ((int) ((float) totalLength / (float) screenWidth) * (swipeSpeed / 100f));
		// The per-pixel value truncates to 0 for short clips on wide screens, so any result below
		// 1 is replaced with 2.
		if (seekStep < 1)
			seekStep = 2;

		App.logDebug("Gesture seek multiplicator: " + seekStep);

		return seekStep;
	}

	// ===== STATIC METHODS ======

	public static void start(final Context context,
			ArrayList<String> videoPaths, int startIndex, boolean reset,
			int resume) {
		// Check if there's any media to play
		if (videoPaths == null || videoPaths.isEmpty())
			return;

		// Static entry point used by other screens: it either hands the start video to a chosen
		// external app or starts this activity with the whole list.
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);

		boolean useOtherPlayer = prefs.getBoolean(
				"media_browser_use_other_player", false);
		String otherPlayer = prefs.getString("media_browser_other_player", null);

		// An external player is used only when the option is on and a non-empty package name is
		// stored; otherwise this activity is used.
		if (useOtherPlayer && otherPlayer != null && !otherPlayer.equals("")) {
			// Open file in other app
			Intent intent = new Intent(Intent.ACTION_VIEW);
			// Restricting the intent to the stored package means the query below finds activities
			// of that app only; only the video at startIndex is sent, as a file URI with type
			// video/mp4.
			intent.setPackage(otherPlayer);
			intent.setDataAndType(
					Uri.parse("file://" + videoPaths.get(startIndex)),
					"video/mp4");
			List<ResolveInfo> list = (List<ResolveInfo>) context
					.getPackageManager().queryIntentActivities(intent,
							PackageManager.MATCH_DEFAULT_ONLY);
			// When no matching activity is found, nothing is started and no message is shown; the
			// toast appears only if startActivity itself fails.
			if (list != null && list.size() > 0) {
				try {
					context.startActivity(intent);
				} catch (ActivityNotFoundException e) {
					Toast.makeText(
							context,
							context.getString(R.string.info_sidepanel_play_video_app_not_found)
									+ "\n" + otherPlayer, Toast.LENGTH_LONG)
							.show();
				}
			}
		} else {
			// Always passes the whole list and the start index; readIntent reads these back under
			// the same keys.
			Intent intent = new Intent(context, VideoPlayerActivity.class);
			intent.putStringArrayListExtra("video_paths", videoPaths);
			intent.putExtra("index_start", startIndex);
			// With reset true the "resume_from" key is left out, and Bundle.getInt then yields 0
			// in readIntent, so playback starts at the beginning.
			if (!reset)
				intent.putExtra("resume_from", resume);
			context.startActivity(intent);
		}

	}

	// ===== METHODS ======
	private void readIntent(Intent intent) {
		// Check for arguments in intent
		Bundle args = intent.getExtras();
		// Extras win over the data URI: the URI is consulted only when no non-empty "video_paths"
		// list arrived.
		if (args != null) {
			videoPaths = args.getStringArrayList("video_paths");
			// Check if the activity was started in the context of a playlist
			isPlaylist = args.getBoolean("is_playlist", false);
			// Get index for starting playback
			currentIndex = args.getInt("index_start");
			// Resume from exact position in last video
			if (resumePosition == -1
					&& PreferenceManager.getDefaultSharedPreferences(this)
							.getBoolean("media_browser_resume", true)) {
				// Read only while no resume position is set and the "media_browser_resume"
				// preference is on; a missing key reads as 0.
				resumePosition = args.getInt("resume_from");
			}
		}
		// Fall back to the data Uri when no paths were passed
		if (videoPaths == null || videoPaths.isEmpty()) {
			// Resolves the single data URI into one path: http and rtsp URIs are kept whole, file
			// URIs are used only when the file exists, and content URIs go through the matcher
			// below.
			String path = null;
			if (intent.getData() != null && intent.getScheme() != null) {
				if (intent.getScheme().equals("http")) {
					path = intent.getDataString();
				} else if (intent.getScheme().equals("rtsp")) {
					path = intent.getDataString();
				} else if (intent.getScheme().equals("file")) {
					if (new File(getIntent().getData().getPath()).exists())
						path = getIntent().getData().getPath();
				} else if (intent.getScheme().equals("content")) {
					UriMatcher uriMatcher = new UriMatcher(
							UriMatcher.NO_MATCH);
					uriMatcher.addURI("media", "*/video/media/#", 1);
					switch (uriMatcher.match(getIntent().getData())) {
					case 1:
						App.logDebug(getIntent().getDataString());
						try {
							Cursor c = getContentResolver().query(
									getIntent().getData(),
									new String[] { MediaStore.Video.Media.DATA },
									null, null, null);
							// The cursor is closed in the finally block even when the read fails;
							// any exception, a null cursor included, is caught below and leaves
							// path null.
							try {
								c.moveToFirst();
								path = c.getString(c
										.getColumnIndex(MediaStore.Video.Media.DATA));
							} finally {
								c.close();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						break;

					// For unmatched content URIs, the URI's path is used only when a file exists
					// at it.
					default:
						App.logDebug("Uri Type: Unknown");
						if (new File(getIntent().getData().getPath())
								.exists())
							path = getIntent().getData().getPath();
						break;
					}
				}
				// Runs only when the intent had both data and a scheme; without them videoPaths
				// stays null or empty and onCreate finishes the activity.
				videoPaths = new ArrayList<String>();
				if (path != null) {
					videoPaths.add(path);
				}
				else {
					// When no path could be resolved, the raw URI string becomes the only entry
					// and is passed to the surface as it is.
					videoPaths.add(getIntent().getDataString());
				}
			}
		}
	}

	/**
	 * Restores the saved playback state.
	 */
	private void restoreState(Bundle state) {
		// Keys mirror onSaveInstanceState. onCreate calls this after initialize, so these values
		// replace whatever readIntent set.
		resumePosition = state.getInt("resume_position");
		subtitleTracks = state.getParcelableArrayList("subtitle_tracks");
		subtitleTrackIndex = state.getInt("subtitle_track_nr");
		videoPaths = state.getStringArrayList("video_paths");
		currentIndex = state.getInt("current_video");
		controlsLocked = state.getBoolean("controls_locked");
		repeatMode = state.getInt("repeat_mode");
		shuffle = state.getBoolean("shuffle");
	}

	/**
	 * Shows a short message in the center switcher and clears it after 2.5 seconds through
	 * ClearCenterInfoRunnable.
	 */
	private void showCenterInfo(String message) {
		// Clear hide callbacks
		overlayHandler.removeCallbacksAndMessages(null);
		centerInfoSwitcher.setText(message);
		// Post hide message
		overlayHandler.postDelayed(new ClearCenterInfoRunnable(this), 2500);
	}

	/**
	 * Reads every player preference into fields. With playerInitialized false, as in onCreate
	 * before the views are found, only the fields and the window brightness are set; with true it
	 * also applies view mode, subtitle style and info view visibility to the views, which must
	 * already be bound.
	 */
	private void loadPreferences(boolean playerInitialized) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());

		autoMarkWatched = prefs.getBoolean("media_browser_auto_mark_watched",
				true);
		swipeEnabled = prefs.getBoolean("video_player_swipe", true);
		swipeSpeed = prefs.getInt("video_player_swipe_speed", 25);
		swipeVolumeBrightness = prefs
				.getBoolean("video_player_swipe_volume_brightness", true);
		// Stored as strings, so they are parsed here; a value that is not a number would throw
		// NumberFormatException.
		playbackCompleteAction = Integer.parseInt(prefs.getString(
				"video_player_playback_complete_action", "0"));
		forceFullscreen = prefs
				.getBoolean("video_player_force_fullscreen", true);
		screenOrientation = Integer.parseInt(prefs.getString(
				"video_player_screen_orientation", "0"));
		disableBacklight = prefs
				.getBoolean("video_player_disable_backlight", false);
		pauseOnClick = prefs.getBoolean("video_player_pause_on_click", false);
		ffRwSpeed = Integer.valueOf(prefs.getString(
				"video_player_ff_rw_speed", "20000"));
		invertVolumeButtons = prefs.getBoolean(
				"video_player_invert_volume_buttons", false);
		volumeScreenLockToggle = prefs.getBoolean(
				"video_player_volume_screen_lock_toggle", false);
		infoElapsedTime = prefs.getBoolean("video_player_info_elapsed_time",
				false);
		infoBattery = prefs.getBoolean("video_player_info_battery", false);
		infoClock = prefs.getBoolean("video_player_info_clock", false);

		// A stored value from 0 to 100 becomes a window brightness from 0.0 to 1.0, so 60 gives
		// 0.6; when the system default is kept, the window attributes are left alone.
		if (!prefs.getBoolean(
				"fragment_adjust_brightness_use_system_default", true)) {
			float currentBrightness = Float.valueOf(prefs.getInt(
					"fragment_adjust_brightness_value", 100)) / 100f;
			// Adjust activity brightness level
			WindowManager.LayoutParams layout = getWindow().getAttributes();
			layout.screenBrightness = currentBrightness;
			getWindow().setAttributes(layout);
		}

		if (playerInitialized) {
			// Find playback preferences
			String viewMode = prefs.getString("video_view_mode",
					ScaleMode.NORMAL.toString());
			// The stored string is compared with each ScaleMode's toString; a string that matches
			// none of them leaves the current view mode unchanged.
			if (viewMode.equals(ScaleMode.NORMAL.toString()))
				videoSurface.setViewMode(ScaleMode.NORMAL);
			else if (viewMode.equals(ScaleMode.ZOOM.toString()))
				videoSurface.setViewMode(ScaleMode.ZOOM);
			else if (viewMode.equals(ScaleMode.STRETCH.toString()))
				videoSurface.setViewMode(ScaleMode.STRETCH);
			else if (viewMode.equals(ScaleMode.ORIGINAL_SIZE.toString()))
				videoSurface.setViewMode(ScaleMode.ORIGINAL_SIZE);

			// Find subtitle preferences
			String subtitleCharset = prefs.getString(
					"video_player_subtitle_encoding", "Auto Detect");

			subtitleFont = prefs.getString("video_player_subtitle_font", null);
			fontFolder = prefs.getString("video_player_font_folder", null);
			// The default size depends on the layout resource: 17 for the mobile layout and 35
			// otherwise.
			subtitleSize = prefs.getInt("video_player_subtitle_size",
					isMobileLayout() ? 17 : 35);
			subtitleColor = prefs.getInt("video_player_subtitle_color",
					0xFFFFFFFF);
			subtitleShadow = prefs.getBoolean("video_player_subtitle_shadow",
					true);
			subtitleBorder = prefs.getBoolean("video_player_subtitle_border",
					true);
			subtitleBorderThickness = prefs.getInt(
					"video_player_subtitle_border_thickness", 40);
			subtitleBorderColor = prefs.getInt(
					"video_player_subtitle_border_color", 0xFF000000);
			subtitleLocation = prefs.getInt(
					"video_player_subtitle_location", 40);

			// Apply subtitle appearance
			subtitleView.setTypeface(FontLoader.findFont(subtitleFont, this,
					fontFolder).getTypeface());
			// Each appearance setting is applied again on every initialized load, so returning
			// from the preferences screen through onRestart shows the changes.
			subtitleView.setTextColor(subtitleColor);
			subtitleView.setShadowEnabled(subtitleShadow);
			subtitleView.setBorderEnabled(subtitleBorder);
			subtitleView.setBorderThickness(subtitleBorderThickness);
			subtitleView.setBorderColor(subtitleBorderColor);
			subtitleView.setLocationBottomPx(subtitleLocation);
			subtitleView.setTextSize(subtitleSize);
			// "Auto Detect" is passed on too, so a charset forced before is dropped on reload; the
			// parser detects the charset for it
			subtitleView.setForcedCharset(subtitleCharset);
			// Apply infoView appearance
			infoView1
					.setVisibility(infoElapsedTime ? View.VISIBLE : View.GONE);
			// Each info view is GONE rather than INVISIBLE when disabled, so it takes up no layout
			// space.
			infoView2.setVisibility(infoBattery ? View.VISIBLE : View.GONE);
			infoView3.setVisibility(infoClock ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * Loads the current video and either starts playback or keeps it paused.
	 * 
	 * @param resetIndexes true to start playing right away
	 */
	private void startPlayback(boolean resetIndexes) {
		// Starts loading the video at currentIndex: title and subtitle offset load in async tasks,
		// the path goes to the surface, the last-played mark is written on a new thread, and the
		// subtitle scan starts last.
		App.logDebug("startPlayback(" + resetIndexes + ")");
		playbackStarted = true;
		// playbackStarted is set before this guard, so an index out of range still counts as
		// started and onRestart will not try again.
		if (videoPaths == null || currentIndex >= videoPaths.size())
			return;

		// Load file info
		new TitleLoadTask(this).execute(videoPaths.get(currentIndex));

		// Load the subtitle offset
		new SubtitleOffsetTask(this).execute(videoPaths.get(currentIndex));

		// Setting the path makes the surface prepare the video, and onPrepared later seeks to
		// resumePosition.
		videoSurface.setVideoPath(videoPaths.get(currentIndex));

		// Marks the video as the last played
		new Thread(new UpdateLastPlayedRunnable(this)).start();

		// onCreate passes true on a fresh start; after a restore, and from onRestart, false keeps
		// the player paused.
		if (resetIndexes) {
			// Automatically just start playing if the user just started the
			// video
			startPlayer(false);
		} else {
			// Keep paused
			pausePlayer(false, false);
		}

		// Load subtitles
		loadSubtitles();

	}

	/**
	 * Callers pass the negated visibility, so each call opens or closes the panel; opening also
	 * pauses playback, and closing does not resume it.
	 */
	final void toggleSubtitleSettings(boolean show) {
		if (show && !isSubtitleSettingsVisible()) {
			// ...subtitle settings should be shown
			pausePlayer(false, false);
			subtitleSettingsFragment = new SubtitleSettingsFragment();
			getFragmentManager()
					.beginTransaction()
					.setCustomAnimations(R.animator.grow_fade_in,
							R.animator.shrink_fade_out)
					.add(R.id.video_player_root, subtitleSettingsFragment)
					.commit();
		} else {
			// ...subtitle settings should be closed
			getFragmentManager()
					.beginTransaction()
					.setCustomAnimations(R.animator.grow_fade_in,
							R.animator.shrink_fade_out)
					.remove(subtitleSettingsFragment).commit();
			// Clearing the field makes isSubtitleSettingsVisible false at once, even while the
			// removal animation is still running.
			subtitleSettingsFragment = null;
		}
	}

	/**
	 * Opening seeds the fragment with the subtitle view's current offset and a listener; closing
	 * reads the chosen offset and saves it on a background thread before the fragment is removed.
	 */
	final void toggleSubtitleOffset(boolean show) {
		if (show && !isSubtitleOffsetVisible()) {
			// ...subtitle offset chooser should be shown
			subtitleOffsetFragment = new SubtitleOffsetFragment();
			// Closing also reads subtitleOffsetFragment, so this field must be set whenever the
			// close branch runs; the callers check visibility first.
			subtitleOffsetFragment.setOffsetMillis(subtitleView
					.getSubtitleOffset());
			subtitleOffsetFragment
					.setOffsetListener(new SubtitleOffsetListener(this));
			getFragmentManager()
					.beginTransaction()
					.setCustomAnimations(R.animator.grow_fade_in,
							R.animator.shrink_fade_out)
					.add(R.id.video_player_root, subtitleOffsetFragment)
					.commit();
		} else {
			// ...subtitle offset chooser should be closed
			int offsetMillis = subtitleOffsetFragment.getOffsetMillis();
			// The value is read before the removal is committed and before the field is cleared,
			// because it is needed after the fragment is gone.
			new Thread(new SaveSubtitleOffsetRunnable(this, offsetMillis)).start();
			getFragmentManager()
					.beginTransaction()
					.setCustomAnimations(R.animator.grow_fade_in,
							R.animator.shrink_fade_out)
					.remove(subtitleOffsetFragment).commit();
			subtitleOffsetFragment = null;
		}
	}

	/**
	 * Same open and close pattern as the subtitle panels, without pausing playback.
	 */
	final void toggleBrightness(boolean show) {
		if (show && !isBrightnessVisible()) {
			// ...brightness adjust view should be shown
			brightnessFragment = new BrightnessFragment();
			getFragmentManager().beginTransaction()
					.setCustomAnimations(R.animator.grow_fade_in, R.animator.shrink_fade_out)
					.add(R.id.video_player_root, brightnessFragment).commit();
		} else {
			// ...brightness adjust view should be hidden
			getFragmentManager().beginTransaction()
					.setCustomAnimations(R.animator.grow_fade_in, R.animator.shrink_fade_out)
					.remove(brightnessFragment).commit();
			// Cleared so that isBrightnessVisible is false right away.
			brightnessFragment = null;
		}
	}
	
	/**
	 * Opens or closes the volume panel in the same way; menu item 20, which uses it, exists only
	 * when swipe volume and brightness are off.
	 */
	final void toggleVolume(boolean show) {
		if (show && !isVolumeVisible()) {
			// ...volume adjust view should be shown
			volumeFragment = new VolumeFragment();
			getFragmentManager().beginTransaction()
					.setCustomAnimations(R.animator.grow_fade_in, R.animator.shrink_fade_out)
					.add(R.id.video_player_root, volumeFragment).commit();
		} else {
			// ...volume adjust view should be hidden
			getFragmentManager().beginTransaction()
					.setCustomAnimations(R.animator.grow_fade_in, R.animator.shrink_fade_out)
					.remove(volumeFragment).commit();
			volumeFragment = null;
		}
	}

	/**
	 * The order matters: findViews must come before loadPreferences(true) and
	 * OverlayController.create, because both dereference videoSurface and the other views;
	 * readIntent must come before onCreate checks videoPaths.
	 */
	private void initialize() {
		// Make sure we control music volume
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		// Make bottom bar
		addMediaBar();
		// Get parameters from the intent passing this activity
		readIntent(getIntent());
		// Record current time for overlay hiding
		updateInteractionTime();
		// Get media library reference
		mediaLibrary = VideoDatabase.getInstance(getApplicationContext());
		// Initialize gesture detector
		gestureHandler = new GestureDetector(this, gestureCallback);
		// Prepare audio manager
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// Initialize handler
		mainHandler = new Handler();
		// This handler will be used to hide the overlays in the view
		overlayHandler = new Handler();
		// Set up action bar
		setupActionBar();
		// Find views
		findViews();
		// Load preferences
		loadPreferences(true);

		// Initialize overlay controller
		overlayController = OverlayController.create(this, videoSurface, 6);
		// Start checking for the overlays to be hidden
		overlayController.start();
		// The listener is attached after start, so any change the controller reports during start
		// is not delivered to it.
		overlayController
				.setListener(new ControlsVisibilityListener(this));
	}

	/**
	 * Adds the media bar into its frame; the commit is asynchronous, so the fragment's own views
	 * are not ready right after this returns.
	 */
	private void addMediaBar() {
		mediaBarFragment = new MediaBarFragment();
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		ft.add(R.id.media_bar_frame, mediaBarFragment);
		ft.commit();
	}

	/**
	 * Tiles the action bar background bitmap in both directions at alpha 200 of 255, about 78
	 * percent opaque, and turns on the home-as-up arrow that onOptionsItemSelected handles as
	 * android.R.id.home.
	 */
	private void setupActionBar() {
		// Apply ActionBar image background
		ActionBar actionBar = getActionBar();
		BitmapDrawable d = new BitmapDrawable(getResources(),
				BitmapFactory.decodeResource(getResources(),
						R.drawable.background_actionbar_bitmap));
		d.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		// Alpha runs from 0 to 255, so 200 lets some of the video show through the bar.
		d.setAlpha(200);
		actionBar.setBackgroundDrawable(d);
		// Enable go home
		actionBar.setDisplayHomeAsUpEnabled(true);
	}

	/**
	 * Binds every view field and wires the surface callbacks; until it has run, the view fields
	 * are null and any preference or playback call that uses them would throw.
	 */
	private void findViews() {
		rootLayout = (SizeRelativeLayout) findViewById(R.id.video_player_root);
		// The size listener lets layout changes reach the activity, such as rotation or a system
		// bar appearing.
		rootLayout.setOnSizeChangedListener(new VideoSizeListener(this));

		// Get  video surface and subtitle view reference
		videoSurface = (VideoSurface) findViewById(R.id.videoview);
		subtitleView = (SubtitleView) findViewById(R.id.subtitleview);
		
		// Get info view reference
		infoView1 = (TextView) findViewById(R.id.video_player_info_view_1);
		infoView2 = (TextView) findViewById(R.id.video_player_info_view_2);
		infoView3 = (TextView) findViewById(R.id.video_player_info_view_3);
		centerInfoSwitcher = (TextSwitcher) findViewById(R.id.video_player_info_center);
		largeInfoView1 = (TextView) findViewById(R.id.video_player_large_info_view_1);
		largeInfoView2 = (TextView) findViewById(R.id.video_player_large_info_view_2);

		// Prepare animations & content for center info switcher
		centerInfoSwitcher.setInAnimation(getApplicationContext(),
				android.R.anim.fade_in);
		centerInfoSwitcher.setOutAnimation(getApplicationContext(),
				android.R.anim.fade_out);
		centerInfoSwitcher.setFactory(textViewFactory);

		// Apply fonts
		largeInfoView1.setTypeface(App.museoSans700);
		largeInfoView2.setTypeface(App.museoSans700);
		// Attach the subtitle view to the player
		subtitleView.setMediaPlayer(videoSurface);
		// Render the subtitle view with a software layer
		subtitleView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

		// Player callbacks
		videoSurface.setOnPreparedListener(this);
		// The activity becomes the surface's prepared and completion listener, which makes
		// onPrepared and onCompletion below run.
		videoSurface.setOnCompletionListener(this);
		// Hide system UI immersive mode handler
		videoSurface
				.setOnSystemUiVisibilityChangeListener(new SystemUiVisibilityListener(
						this));
	}

	/**
	 * Starts an async scan of the video's folder and the subtitles directory only when no tracks
	 * are known yet; the load below runs only when tracks exist and subtitleTrackIndex is in
	 * range. On a new video the first call therefore only scans; with 3 tracks and index 2 it
	 * loads the third track, and with index -1 it loads nothing.
	 */
	final void loadSubtitles() {
		if (subtitleTracks.isEmpty()) {
			// Perform subtitle scanning
			SubtitleScanner scanner = new SubtitleScanner(
					new SubtitleChangeListener(this));
			// Scan results come back through SubtitleChangeListener, not through this method.
			String subtitleDirectory = Directories.getExternalDir(
					getApplicationContext(), Directories.subtitlesDir)
					.getPath();
			scanner.scanAsync(videoPaths.get(currentIndex), subtitleDirectory);
		}
		// The range check guards against an index that no longer fits, such as one restored from a
		// saved state.
		if (!subtitleTracks.isEmpty() && subtitleTrackIndex >= 0
				&& subtitleTrackIndex < subtitleTracks.size()) {
			// Load subtitle tracking
			subtitleView.loadTrack(subtitleTracks.get(subtitleTrackIndex));
		}
	}

	/**
	 * Any failure, for example a missing vibrator service, is caught and only logged, so callers
	 * never see an exception.
	 */
	private void vibrate() {
		try {
			Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
			// The pattern is 0 ms delay and then 30 ms of vibration; a repeat index of -1 plays it
			// once.
			vibrator.vibrate(new long[] { 0, 30 }, -1);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Hides the bar with its animation only when it is showing; with disableBacklight on it also
	 * sets the button backlight to 0. Exceptions are swallowed, so this is a no-op if the bar is
	 * not ready yet.
	 */
	final void hideMediaBar() {
		try {
			if (!mediaBarFragment.isHidden()) {
				FragmentTransaction ft = getFragmentManager()
						.beginTransaction();
				ft.setCustomAnimations(R.animator.media_bar_show,
						R.animator.media_bar_hide);
				ft.hide(mediaBarFragment);
				ft.commit();
				// Button brightness is a window attribute, so it applies only while this window is
				// in front.
				if (disableBacklight) {
					// Decrease activity brightness level
					WindowManager.LayoutParams layout = getWindow()
							.getAttributes();
					layout.buttonBrightness = 0.0f;
					getWindow().setAttributes(layout);
				}
			}
		} catch (Exception e) {
			// Ignored
		}
	}

	/**
	 * Refreshes the position text before showing the bar so that it never shows a stale time; it
	 * restores button brightness to full when disableBacklight is on.
	 */
	final void showMediaBar() {
		try {
			if (mediaBarFragment.isHidden()) {
				// Update position text
				mediaBarFragment.setPositionText(videoSurface
						.getCurrentPosition());
				// Show the bar again
				FragmentTransaction ft = getFragmentManager()
						.beginTransaction();
				ft.setCustomAnimations(R.animator.media_bar_show,
						R.animator.media_bar_hide);
				ft.show(mediaBarFragment);
				ft.commit();
				if (disableBacklight) {
					// Restore activity brightness level
					WindowManager.LayoutParams layout = getWindow()
							.getAttributes();
					layout.buttonBrightness = 1.0f;
					getWindow().setAttributes(layout);
				}
			}
		} catch (Exception e) {
			// Ignored
		}
	}

	/**
	 * Shows and hides the bar only on a state change; the overlay controller follows the bar only
	 * when fullscreen is not forced.
	 */
	final void hideActionBar() {
		ActionBar bar = getActionBar();
		if (bar.isShowing()) {
			bar.hide();
			// When forceFullscreen is on, the system bars are managed in onWindowFocusChanged
			// instead.
			if (!forceFullscreen)
				overlayController.hide();
		}
	}

	final void showActionBar() {
		ActionBar bar = getActionBar();
		if (!bar.isShowing()) {
			bar.show();
			if (!forceFullscreen)
				overlayController.show();

		}
	}

	final void clearCenterInfo() {
		centerInfoSwitcher.setText("");
	}

	/**
	 * Pauses playback and replaces any open bookmarks dialog with a new one built for the current
	 * path and position.
	 */
	private void showBookmarks() {
		pausePlayer(false, false);
		// Open bookmark dialog
		FragmentTransaction fragmentTransaction = getFragmentManager()
				.beginTransaction();
		// Removing a previous dialog under the same tag in the same transaction keeps only one
		// bookmarks dialog open.
		Fragment previousDialog = getFragmentManager().findFragmentByTag(
				"bookmarks_dialog");
		if (previousDialog != null)
			fragmentTransaction.remove(previousDialog);
		DialogFragment bookmarksDialogFragment = BookmarksDialogFragment
				.newInstance(videoPaths.get(currentIndex),
						videoSurface.getCurrentPosition());
		bookmarksDialogFragment
				.show(fragmentTransaction, "bookmarks_dialog");
	}

	/**
	 * For a list of 3 this is true at indexes 0 and 1 and false at 2; for an empty list, size
	 * minus 1 is -1, so it is false.
	 */
	private boolean hasNextVideo() {
		return currentIndex < videoPaths.size() - 1;
	}

	/**
	 * True for every index after the first; playPrevious relies on it to keep currentIndex at 0 or
	 * above.
	 */
	private boolean hasPreviousVideo() {
		return currentIndex > 0;
	}

	/**
	 * Used for repeat-all: when a later video exists it simply plays the next one, and only at the
	 * end does it reset everything and start again at index 0.
	 */
	private void playFirstOrStop() {
		if (hasNextVideo())
			playNext();
		else {
			// Start over from the first video
			videoSurface.reset();
			mediaBarFragment.setProgress(0);
			resumePosition = -1;
			subtitleView.reset();
			subtitleTrackIndex = -1;
			subtitleTracks.clear();
			currentIndex = 0;
			startPlayback(true);
		}
	}

	/**
	 * Pausing before the seek keeps the surface from playing on from the old spot before it jumps
	 * to 0; seekToPosition also resets the subtitles.
	 */
	private void replayCurrent() {
		// Replays currently playing video
		videoSurface.pause();
		seekToPosition(0);
		videoSurface.start();
	}

	/**
	 * Picks a random index that differs from the current one whenever the list has more than one
	 * entry; a single-video list skips the loop and replays the current video.
	 */
	private void playRandom() {
		int random = currentIndex;
		// The size check stops the loop from spinning forever when only one index is possible.
		while (random == currentIndex && videoPaths.size() > 1)
			random = this.random.nextInt(videoPaths.size());
		// Equal only when the list holds one video, or is empty, since the loop always finds
		// another index otherwise.
		if (random == currentIndex) {
			replayCurrent();
		} else {
			videoSurface.reset();
			mediaBarFragment.setProgress(0);
			resumePosition = -1;
			subtitleView.reset();
			subtitleTrackIndex = -1;
			subtitleTracks.clear();
			currentIndex = random;
			startPlayback(true);
		}
	}

	// ===== INTERFACE METHODS ======

	@Override
	public void onTimeSelected(int timeStampMillis) {
		// User selected a new playback position
		seekToPosition(timeStampMillis);
		// Seeking alone would leave a paused video paused, so playback is started right away.
		startPlayer(false);
	}

	/**
	 * Handles files chosen in the browser opened by menu item 7, which uses request code 10; all
	 * other codes are ignored.
	 */
	@Override
	public void onFileSelected(int requestCode, File selectedFile) {
		if (requestCode == 10) {
			// Someone wants us to load a new subtitle file
			ArrayList<SubtitleTrack> tr = SubtitleScanner.parseSubtitles(
					selectedFile.getPath(), videoPaths.get(currentIndex));
			if (!tr.isEmpty()) {
				// New tracks are sorted among themselves and then appended, so the indexes of
				// earlier tracks and of their menu ids stay the same.
				Collections.sort(tr);
				// The first new track gets the old size as its index: with 2 existing tracks and 1
				// new one, the new track is index 2 and is selected.
				int newIndex = subtitleTracks.size();
				subtitleTracks.addAll(tr);
				subtitleTrackIndex = newIndex;
				loadSubtitles();
				invalidateOptionsMenu();
			} else
				App.logDebug("No new subtitle tracks identified.");
		}
	}

	// ---- VideoController ----

	public void showLargeInfo(String info1, String info2, boolean postHide) {
		// A null argument leaves that line as it was, so callers can update just one of the two
		// lines.
		if (info1 != null) {
			if (!largeInfoView1.isShown())
				largeInfoView1.setVisibility(View.VISIBLE);
			largeInfoView1.setText(info1);
		}
		if (info2 != null) {
			if (!largeInfoView2.isShown())
				largeInfoView2.setVisibility(View.VISIBLE);
			largeInfoView2.setText(info2);
		}
		// Clearing all callbacks first cancels both an earlier large-info hide and a pending
		// center-info clear before the new 1 second hide is posted.
		if (postHide) {
			overlayHandler.removeCallbacksAndMessages(null);
			overlayHandler.postDelayed(new HideLargeInfoRunnable(this), 1000);
		}
	}

	/**
	 * showMessage only makes the device vibrate; no text is shown when playback starts.
	 */
	public void startPlayer(boolean showMessage) {
		if (showMessage)
			vibrate();
		// Make sure we're actually playing
		videoSurface.start();
		mediaBarFragment.setPlaying(true);
	}

	/**
	 * Stores the lock flag, optionally shows the locked or unlocked message, and rebuilds the menu
	 * so that items reflect the new state.
	 */
	public void setControlsLocked(boolean controlsLocked, boolean showMessage) {
		this.controlsLocked = controlsLocked;

		if (showMessage) {
			showCenterInfo(getString(this.controlsLocked ? R.string.video_player_activity_information_locked
					: R.string.video_player_activity_information_unlocked));
		}

		// The rebuilt menu disables items that read !controlsLocked, and the lock item in the
		// overflow shows the new checked state.
		invalidateOptionsMenu();
	}

	public boolean isPlaying() {
		return videoSurface.isPlaying();
	}

	public void updateInteractionTime() {
		lastInteractionTime = SystemClock.elapsedRealtime();
	}

	/**
	 * Clears the shown subtitle first so old text does not linger, then seeks the surface, the
	 * progress bar and the subtitle timeline to the same millisecond.
	 */
	public void seekToPosition(int positionMillis) {
		subtitleView.clearText();
		videoSurface.seekTo(positionMillis);
		mediaBarFragment.setProgress(positionMillis);
		subtitleView.seekTo(positionMillis);
	}

	/**
	 * Vibration and the "paused" message are optional and independent; the surface is always
	 * paused and the bar is switched to not playing.
	 */
	public void pausePlayer(boolean showMessage, boolean vibrate) {
		if (vibrate)
			vibrate();
		if (showMessage)
			showCenterInfo(getString(R.string.video_player_activity_information_paused));
		videoSurface.pause();
		mediaBarFragment.setPlaying(false);
	}

	/**
	 * Hides only lines that are shown; each fades out, and its visibility becomes GONE
	 * immediately.
	 */
	public void hideLargeInfo() {
		if (largeInfoView1.isShown()) {
			largeInfoView1.startAnimation(AnimationUtils.loadAnimation(this,
					android.R.anim.fade_out));
			largeInfoView1.setVisibility(View.GONE);
		}
		if (largeInfoView2.isShown()) {
			largeInfoView2.startAnimation(AnimationUtils.loadAnimation(this,
					android.R.anim.fade_out));
			largeInfoView2.setVisibility(View.GONE);
		}
	}

	/**
	 * With shuffle on, any random video plays; otherwise it advances one step and does nothing at
	 * the last video.
	 */
	public void playNext() {
		// Shuffle is checked before the end-of-list test, so shuffle keeps playing even at the
		// last index.
		if (shuffle)
			playRandom();
		else if (hasNextVideo()) {
			videoSurface.reset();
			mediaBarFragment.setProgress(0);
			resumePosition = -1;
			subtitleView.reset();
			subtitleTrackIndex = -1;
			subtitleTracks.clear();
			currentIndex++;
			startPlayback(true);
		}
	}

	/**
	 * Resets the surface, progress, resume position and subtitles just as playNext does, then
	 * moves back one video and starts it.
	 */
	public void playPrevious() {
		if (hasPreviousVideo()) {
			videoSurface.reset();
			mediaBarFragment.setProgress(0);
			resumePosition = -1;
			subtitleView.reset();
			subtitleTrackIndex = -1;
			subtitleTracks.clear();
			currentIndex--;
			startPlayback(true);
		}
	}

	/**
	 * Shows the bars when hidden, jumps ahead by ffRwSpeed and returns the position before the
	 * jump. At 60000 ms with a speed of 20000 it seeks to 80000 and returns 60000.
	 */
	public int fastForward() {
		if (mediaBarFragment.isHidden()) {
			showMediaBar();
			showActionBar();
		}
		// The value is read before the seek, so callers get the starting point, not the target.
		int round = videoSurface.getCurrentPosition();
		int newPosition = round + ffRwSpeed;
		seekToPosition(newPosition);
		return round;

	}

	/**
	 * Same as fastForward in the other direction: at 60000 ms with a speed of 20000 it seeks to
	 * 40000 and returns 60000.
	 */
	public int rewind() {
		if (mediaBarFragment.isHidden()) {
			showMediaBar();
			showActionBar();
		}
		int round = videoSurface.getCurrentPosition();
		// No lower bound is applied here; near the start the target can be below 0.
		int newPosition = round - ffRwSpeed;
		seekToPosition(newPosition);
		return round;
	}

	public int getCurrentPosition() {
		return videoSurface.getCurrentPosition();
	}

	public SubtitleView getSubtitleView() {
		return subtitleView;
	}

	// ===== OVERRIDDEN METHODS ======

	@Override
	public void onBackPressed() {
		// Do not close when the screen is locked
		if (controlsLocked)
			return;
		// Back is ignored while locked; otherwise each press closes one open overlay in the order
		// brightness, offset, settings, volume, and the activity finishes only when none is open.
		if (isBrightnessVisible())
			toggleBrightness(false);
		else if (isSubtitleOffsetVisible())
			toggleSubtitleOffset(false);
		else if (isSubtitleSettingsVisible())
			toggleSubtitleSettings(false);
		else if (isVolumeVisible())
			toggleVolume(false);
		else
			finish();
	}

	/**
	 * Picks what happens after a video ends, in priority order: shuffle, then the repeat mode,
	 * then moving to the next video or finishing.
	 */
	@Override
	public void onCompletion(MediaPlayer mediaPlayer) {
		// Watch state is saved on a background thread only outside playlists and only when the
		// player reports a positive duration.
		if (!isPlaylist && mediaPlayer.getDuration() > 0)
			new Thread(new SaveWatchStateRunnable(this)).start();
		// Shuffle takes priority, so repeat modes have no effect while it is on.
		if (shuffle)
			playRandom();
		else if (repeatMode != 0) {
			// Apply the repeat mode
			switch (repeatMode) {
			case 1:
				playFirstOrStop();
				break;
			case 2:
				replayCurrent();
				break;
			}
		} else {
			// Outside a playlist, moving on needs playbackCompleteAction 1; otherwise, and after
			// the last video, the surface is reset and the activity closes.
			if (hasNextVideo()
					&& (isPlaylist || playbackCompleteAction == 1))
				playNext();
			else {
				// Reset the player/surface before closing
				videoSurface.reset();
				finish();
			}
		}
	}

	/**
	 * Relays out the surface after a display change, closes every overlay and rebuilds the media
	 * bar and the menu for the new configuration.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Make sure the media is resized when the display changes
		rootLayout.requestLayout();
		videoSurface.requestLayout();
		// Close all fragments except the MediaBar
		if (isSubtitleOffsetVisible())
			toggleSubtitleOffset(false);
		if (isSubtitleSettingsVisible())
			toggleSubtitleSettings(false);
		if (isBrightnessVisible())
			toggleBrightness(false);
		if (isVolumeVisible())
			toggleVolume(false);
		// Re-attach the MediaBar so its layout is rebuilt
		mediaBarFragment.saveState();
		// Detaching and then attaching rebuilds the bar's views; saveState just before keeps its
		// values across the rebuild. commitAllowingStateLoss lets the commit go through even after
		// the state has been saved.
		getFragmentManager().beginTransaction().detach(mediaBarFragment)
				.attach(mediaBarFragment).commitAllowingStateLoss();
		// Reset the menu button icons
		menuInvalidating = true;
		// The first rebuild runs with the flag set and the second without it, so
		// onCreateOptionsMenu builds the action items once without and once with
		// SHOW_AS_ACTION_ALWAYS.
		invalidateOptionsMenu();
		menuInvalidating = false;
		invalidateOptionsMenu();
	}

	/**
	 * loadPreferences(false) comes before initialize so the orientation is requested before the
	 * views are bound; the full preference load happens inside initialize.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_player);

		// Load preferences
		loadPreferences(false);
		// Apply preferred screen orientation
		switch (screenOrientation) {
		// Orientation codes: 0 landscape, 1 reverse landscape, 2 sensor landscape, 3 portrait, 4
		// full sensor.
		case 0:
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			break;
		case 1:
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
			break;
		case 2:
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
			break;
		case 3:
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			break;
		case 4:
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
			break;
		default:
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			break;
		}

		// Reads the intent and binds the views; videoPaths is checked only after this call.
		initialize();

		// Check if there's any media to play
		if (videoPaths == null || videoPaths.isEmpty()) {
			// Nothing to play
			finish();
		} else {
			// A recreated activity restores its fields and starts paused; a fresh start begins
			// playing at once.
			if (savedInstanceState != null) {
				restoreState(savedInstanceState);
				startPlayback(false);
			} else {
				// Normal startup
				startPlayback(true);
			}
		}
	}

	/**
	 * Builds the whole menu from current state. Ids: 0 view mode with 1 to 4, 6 subtitles with 21
	 * options (12 offset, 18 settings), 7 open file, 8 disable and 1000 plus the index per track,
	 * 22 overflow with 14 lock, 15 playback (16 repeat, 17 shuffle, 20 volume, 19 brightness), 11
	 * audio with 2000 plus the index per track, and 9, 10, 13.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		this.optionsMenu = menu;
		
		// Add child items programatically so we can check them when they're
		// added
		SubMenu viewModeSubMenu = menu
				.addSubMenu(0, 0, 0, R.string.action_view_mode);
		viewModeSubMenu.setIcon(R.drawable.ic_action_full_screen);
		// View mode submenu
		viewModeSubMenu.add(0, 1, 0, R.string.action_view_mode_normal)
				.setCheckable(true)
				.setChecked(videoSurface.getViewMode() == ScaleMode.NORMAL);
		viewModeSubMenu.add(0, 2, 0, R.string.action_view_mode_zoom)
				.setCheckable(true)
				.setChecked(videoSurface.getViewMode() == ScaleMode.ZOOM);
		viewModeSubMenu.add(0, 3, 0, R.string.action_view_mode_stretch)
				.setCheckable(true)
				.setChecked(videoSurface.getViewMode() == ScaleMode.STRETCH);
		viewModeSubMenu
				.add(0, 4, 0, R.string.action_view_mode_original_size)
				.setCheckable(true)
				.setChecked(
						videoSurface.getViewMode() == ScaleMode.ORIGINAL_SIZE);
		// findItem(0) returns the submenu's own item, which is the one shown in the action bar.
		MenuItem viewModeItem = menu.findItem(0);
		viewModeItem
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT
						| (menuInvalidating ? 0 : MenuItem.SHOW_AS_ACTION_ALWAYS));
		viewModeItem.setEnabled(!controlsLocked);
		SubMenu subtitleSubMenu = menu.addSubMenu(0, 6, 0,
				R.string.action_subtitle);
		subtitleSubMenu.setIcon(R.drawable.ic_action_chat);
		SubMenu subtitleOptionsMenu = subtitleSubMenu.addSubMenu(0, 21, 0, R.string.action_subtitle_options);
		subtitleOptionsMenu.add(0, 12, 0, R.string.action_subtitle_offset);
		subtitleOptionsMenu.add(0, 18, 0, R.string.action_subtitle_settings);
		// Subtitle submenu
		subtitleSubMenu.add(0, 7, 0,
						R.string.video_player_activity_subtitle_track_open_file)
				.setCheckable(false);
		subtitleSubMenu
				.add(0, 8, 0,
						R.string.video_player_activity_subtitle_track_disable)
				.setCheckable(true).setChecked(subtitleTrackIndex == -1);
		// A track number is the list index plus 1, so the first track is labelled 1 while its id
		// is 1000.
		if (subtitleTracks != null && !subtitleTracks.isEmpty()) {
			for (int i = 0; i < subtitleTracks.size(); i++) {
				// Ids are 1000 plus the track index, e.g. 1000, 1001, 1002. Audio ids start at
				// 2000, so onOptionsItemSelected can tell the two apart for any index.
				int submenuId = 1000 + i;
				// Track label format: "Track [NUMBER]"
				SubtitleTrack subtitleTrack = subtitleTracks.get(i);
				String trackLabel = "";
				trackLabel += getString(R.string.video_player_activity_subtitle_track_track)
						+ " ";
				
				// Add original track index (including external subtitles)
				trackLabel += (i + 1) + " - ";
				// Type 10 labels use the language name and the codec format from MkvParser, type 9
				// labels use the language name and "(SUB/IDX)", and other tracks with a path are
				// marked external.
				if (subtitleTrack.trackType == 10) {
					trackLabel += "[" + LanguageNames.getLanguageName(subtitleTrack.langCode) + "]";
					trackLabel += " ("
							+ MkvParser.codecToFormat(subtitleTrack.codecId) + ")";
				} else if (subtitleTrack.trackType == 9) {
					trackLabel += "[" + LanguageNames.getLanguageName(subtitleTrack.langCode) + "]";
					trackLabel +=  " (SUB/IDX)";
				} else if (subtitleTrack.path != null) {
					// External text based subtitle file
					trackLabel += "[External]";
					// The extension is upper-cased, so a track from a file ending in .srt is
					// labelled "[External] (SRT)"; a track that matches no branch gets only the
					// number.
					trackLabel += " (" + FilenameUtils.getExtension(subtitleTrack.path).toUpperCase() + ")";
				}
				// Only the item whose index equals subtitleTrackIndex is checked.
				subtitleSubMenu.add(0, submenuId, 0,
						trackLabel).setCheckable(true)
						.setChecked(subtitleTrackIndex == i);
			}
		}
		
		MenuItem subtitleTracksItem = menu.findItem(6);
		subtitleTracksItem
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT
						| (menuInvalidating ? 0 : MenuItem.SHOW_AS_ACTION_ALWAYS));
		// Locking disables the view mode and subtitle menus while keeping them visible.
		subtitleTracksItem.setEnabled(!controlsLocked);

		// Overflow submenu
		SubMenu overflowMenu = menu.addSubMenu(0, 22, 0, "");
		// The overflow submenu has an empty title and shows only its icon; onKeyUp opens it by id
		// 22 for the menu key.
		overflowMenu.setIcon(R.drawable.ic_action_overflow);
		MenuItem overflowItem = menu.findItem(22);
		overflowItem
				.setShowAsAction(menuInvalidating ? 0
								: MenuItem.SHOW_AS_ACTION_ALWAYS);
		// Screenlock option
		overflowMenu
				.add(0, 14, 0, R.string.action_screen_lock)
				.setCheckable(true).setChecked(controlsLocked);
		// Playback options submenu
		SubMenu playbackSubmenu = overflowMenu.addSubMenu(0, 15, 0,
				R.string.action_playback_options);
		// The repeat item's text names the current mode; it is checked for modes 1 and 2 and
		// unchecked for 0.
		switch (repeatMode) {
		case 0:
			playbackSubmenu
					.add(0, 16, 0, R.string.action_playback_options_repeat)
					.setCheckable(true).setChecked(false);
			break;
		case 1:
			playbackSubmenu
					.add(0, 16, 0,
							R.string.action_playback_options_repeat_all)
					.setCheckable(true).setChecked(true);
			break;
		case 2:
			playbackSubmenu
					.add(0, 16, 0,
							R.string.action_playback_options_repeat_current)
					.setCheckable(true).setChecked(true);
			break;
		}
		playbackSubmenu
				.add(0, 17, 0, R.string.action_playback_options_shuffle)
				.setCheckable(true).setChecked(shuffle);

		// The volume panel item exists only when swipe gestures do not handle volume and
		// brightness.
		if (!swipeVolumeBrightness)
			playbackSubmenu.add(0, 20, 0, R.string.action_volume).setEnabled(!controlsLocked);
		playbackSubmenu.add(0, 19, 0, R.string.action_adjust_brightness).setEnabled(!controlsLocked);
		
		menu.findItem(15).setEnabled(!controlsLocked);

		List<Track> audioTracks = videoSurface.getAudioTracks();

		// An audio submenu appears only with two or more tracks; the item of the track the surface
		// reports as selected is checked.
		if (audioTracks != null && audioTracks.size() > 1) {
			SubMenu audioTrackSubmenu = overflowMenu.addSubMenu(0, 11, 0,
					R.string.action_audio_track);
			for (int i = 0; i < audioTracks.size(); i++) {
				// Audio ids start at 2000, kept apart from subtitle ids, which start at 1000.
				audioTrackSubmenu.add(
						0,
						2000 + i,
						0,
						getString(R.string.video_player_activity_subtitle_track_track)
								+ " "
								+ (i + 1)
								+ " - "
								+ "["
								+ audioTracks.get(i).getLanguage()
								+ "]").setCheckable(true)
						.setChecked(videoSurface.getSelectedAudioTrack() == i);
			}
			menu.findItem(11).setEnabled(!controlsLocked);
		}
		// These three items are always added; lock mode disables them.
		overflowMenu.add(0, 9, 0, R.string.action_bookmarks).setEnabled(!controlsLocked);
		overflowMenu.add(0, 10, 0, R.string.action_snapshot).setEnabled(!controlsLocked);
		overflowMenu.add(0, 13, 0, R.string.action_preferences).setEnabled(
				!controlsLocked);
		return true;
	}

	/**
	 * Adds nothing to the base class behavior.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Center, camera, and volume up when the lock-toggle preference is on all toggle the lock;
	 * when an overlay is open these keys fall through to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Volume up counts here only with volumeScreenLockToggle on; otherwise the next branch
		// adjusts the volume.
		if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER
				|| keyCode == KeyEvent.KEYCODE_CAMERA
				|| (keyCode == KeyEvent.KEYCODE_VOLUME_UP && volumeScreenLockToggle)) {
			// Toggle the screen lock when no overlay is open
			if (!isBrightnessVisible() && !isSubtitleOffsetVisible()
					&& !isSubtitleSettingsVisible() && !isVolumeVisible()) {
				// Passing true shows the locked or unlocked message in the center of the screen.
				setControlsLocked(!controlsLocked, true);
				return true;
			}
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			// With invertVolumeButtons on, the two volume keys swap directions; the key event is
			// consumed either way.
			if (invertVolumeButtons)
				volumeDown();
			else
				volumeUp();
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			// Volume down is consumed but ignored while it is used for the lock toggle
			if (!volumeScreenLockToggle) {
				if (invertVolumeButtons)
					volumeUp();
				else
					volumeDown();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * The menu key opens the overflow submenu while the action bar is showing; otherwise the
	 * default handling applies.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// The optionsMenu check is needed because the menu does not exist until
		// onCreateOptionsMenu has run.
		if (keyCode == KeyEvent.KEYCODE_MENU && optionsMenu != null && getActionBar().isShowing()) {
		    optionsMenu.performIdentifierAction(22, 0);
		    return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	/**
	 * Every selection records an interaction time, hides the media bar and closes all overlays
	 * before the chosen action runs.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		updateInteractionTime();

		// These ids are the submenu parents, so opening a submenu marks the menu as showing; the
		// next touch-down in onTouchEvent clears the flag.
		if (item.getItemId() == 22 || item.getItemId() == 15
				|| item.getItemId() == 6
				|| item.getItemId() == 0
				|| item.getItemId() == 21
				|| item.getItemId() == 11) {
			optionsMenuShowing = true;
		} else {
			optionsMenuShowing = false;
		}

		// Make sure no visible video overlays exist
		hideMediaBar();
		// Close all fragments
		if (isSubtitleOffsetVisible())
			toggleSubtitleOffset(false);
		// Because every overlay is closed at this point, cases 12, 18, 19 and 20 find it not
		// visible and always open their overlay.
		if (isSubtitleSettingsVisible())
			toggleSubtitleSettings(false);
		if (isBrightnessVisible())
			toggleBrightness(false);
		if (isVolumeVisible())
			toggleVolume(false);

		// Check toggleable items
		MenuItem viewItem1 = optionsMenu.findItem(1);
		// These lookups need optionsMenu to be built, which it is once any item can be selected.
		MenuItem viewItem2 = optionsMenu.findItem(2);
		MenuItem viewItem3 = optionsMenu.findItem(3);
		MenuItem viewItem4 = optionsMenu.findItem(4);

		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		// A single editor is shared by the view mode cases, each of which commits its change
		// synchronously.
		SharedPreferences.Editor editor = prefs.edit();
		// Handled cases end in break and return true; the default case returns false.
		switch (item.getItemId()) {
		case android.R.id.home:
			if (!controlsLocked)
				finish();
			break;
		case 9:
			showBookmarks();
			break;
		// Snapshots run only in the pro version; the others see GetProDialog instead.
		case 10:
			// Pro feature
			if (App.isProVersion()) {
				// Do this in the background
				SnapshotTask task = new SnapshotTask();
				task.setResultListener(new SnapshotListener(this));
				// A snapshot is taken only for a valid current index, at the surface's current
				// position.
				if (currentIndex != -1 && currentIndex < videoPaths.size()) {
					Toast.makeText(getApplicationContext(),
							R.string.toast_snapshot_in_progress,
							Toast.LENGTH_SHORT).show();
					task.takeSnapshot(getApplicationContext(),
							videoPaths.get(currentIndex),
							videoSurface.getCurrentPosition());
				}
			} else {
				// Show dialog telling the user about the pro features
				GetProDialog proDialog = new GetProDialog(this, 1);
				proDialog.show();
			}

			break;
		// View mode
		case 1:
			// Exactly one view mode item is checked; the choice is stored under "video_view_mode"
			// so that loadPreferences applies it next time.
			viewItem1.setChecked(true);
			viewItem2.setChecked(false);
			viewItem3.setChecked(false);
			viewItem4.setChecked(false);
			// Update user settings
			editor.putString("video_view_mode", ScaleMode.NORMAL.toString());
			editor.commit();
			videoSurface.setViewMode(ScaleMode.NORMAL);
			break;
		case 2:
			viewItem1.setChecked(false);
			viewItem2.setChecked(true);
			viewItem3.setChecked(false);
			viewItem4.setChecked(false);
			// Update user settings
			editor.putString("video_view_mode", ScaleMode.ZOOM.toString());
			editor.commit();
			videoSurface.setViewMode(ScaleMode.ZOOM);
			break;
		case 3:
			viewItem1.setChecked(false);
			viewItem2.setChecked(false);
			viewItem3.setChecked(true);
			viewItem4.setChecked(false);
			// Update user settings
			editor.putString("video_view_mode", ScaleMode.STRETCH.toString());
			editor.commit();
			videoSurface.setViewMode(ScaleMode.STRETCH);
			break;
		case 4:
			viewItem1.setChecked(false);
			viewItem2.setChecked(false);
			viewItem3.setChecked(false);
			viewItem4.setChecked(true);
			// Update user settings
			editor.putString("video_view_mode",
					ScaleMode.ORIGINAL_SIZE.toString());
			editor.commit();
			videoSurface.setViewMode(ScaleMode.ORIGINAL_SIZE);
			break;
		// Subtitle options
		case 7:
			// Let user select his own subtitle file
			pausePlayer(false, false);
			// Pauses playback and opens a file browser in the current video's folder, filtered to
			// SubtitleScanner.EXTENSIONS; request code 10 routes the result to onFileSelected.
			FragmentTransaction fragmentTransaction = getFragmentManager()
					.beginTransaction();
			Fragment previousDialog = getFragmentManager().findFragmentByTag(
					"file_dialog");
			if (previousDialog != null)
				fragmentTransaction.remove(previousDialog);
			DialogFragment fileDialog;
			String defaultPath = null;
			if (currentIndex != -1 && currentIndex < videoPaths.size())
				defaultPath = new File(videoPaths.get(currentIndex))
						.getParent();
			// The default path is null when the index is invalid, and the browser then starts at
			// its own default location.
			fileDialog = FileBrowserDialog.newInstance(10, 1, defaultPath, SubtitleScanner.EXTENSIONS);
			fileDialog.show(fragmentTransaction, "file_dialog");
			break;
		case 8:
			// Disabling only clears the selection; the track list is kept, so a track can be
			// chosen again without rescanning.
			subtitleView.reset();
			subtitleTrackIndex = -1;
			invalidateOptionsMenu();
			break;
		case 12:
			// Always opens here, because the overlay was already closed above.
			toggleSubtitleOffset(!isSubtitleOffsetVisible());
			break;
		case 13:
			// Preferences
			Intent settingsIntent = new Intent(this,
					PreferencesActivity.class);
			startActivity(settingsIntent);
			break;
		case 14:
			// Toggle the screen lock
			item.setChecked(!item.isChecked());
			// The lock follows the item's new checked state; no message is shown because the menu
			// gives the feedback.
			setControlsLocked(item.isChecked(), false);
			break;
		case 16:
			// Cycle repeat modes
			int repeatString = -1;
			// Cycles 0 to 1 to 2 and back to 0 with a toast for each step; any other value leaves
			// the mode unchanged and shows no toast.
			switch (repeatMode) {
			case 0:
				repeatMode = 1;
				repeatString = R.string.toast_playback_options_repeat_all;
				break;
			case 1:
				repeatMode = 2;
				repeatString = R.string.toast_playback_options_repeat_current;
				break;
			case 2:
				repeatMode = 0;
				repeatString = R.string.toast_playback_options_repeat_disabled;
				break;
			}
			// -1 stays only when repeatMode held an unknown value.
			if (repeatString != -1)
				Toast.makeText(this, repeatString, Toast.LENGTH_SHORT).show();
			// Update the menu item text
			invalidateOptionsMenu();
			break;
		case 17:
			// Toggles shuffle
			item.setChecked(!item.isChecked());
			// Shuffle follows the toggled check mark and is not stored in preferences; it survives
			// recreation only through the saved state.
			shuffle = item.isChecked();
			break;
		case 18:
			toggleSubtitleSettings(!isSubtitleSettingsVisible());
			break;
		case 19: // Adjust brightness
			toggleBrightness(!isBrightnessVisible());
			break;
		case 20:
			toggleVolume(!isVolumeVisible());
			break;
		default:
			// Audio ids are 2000 + index, which also satisfy the >= 1000 test below, so this
			// branch has to be checked first. For example, id 2002 gives track 2.
			if (item.getItemId() >= 2000) {
				// Audio track selection
				int trackIndex = item.getItemId() - 2000;
				// Selecting the already active audio track does nothing; an index beyond the track
				// list is ignored.
				if (trackIndex != videoSurface.getSelectedAudioTrack()) {
					List<Track> audioTracks = videoSurface.getAudioTracks();
					if (audioTracks != null && trackIndex < audioTracks.size()) {
						videoSurface.selectAudioTrack(audioTracks
								.get(trackIndex));
						invalidateOptionsMenu();
					}
				}
			} else if (item.getItemId() >= 1000) {
				// Subtitle selection
				int subTrackIndex = item.getItemId() - 1000;
				// Picking the already selected subtitle does nothing; otherwise the chosen track
				// is loaded if the list has it, and the menu is rebuilt.
				if (subtitleTrackIndex != subTrackIndex) {
					// Track was changed, load new
					subtitleTrackIndex = subTrackIndex;
					loadSubtitles();
					invalidateOptionsMenu();
				}
			}
			// The track and submenu ids handled here report false, unlike the named cases.
			return false;
		}
		return true;
	}

	/**
	 * Pauses the video and saves its position when the activity goes to the background, and closes
	 * all overlays.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		// Remember the playback state and pause
		wasPaused = !videoSurface.isPlaying();
		// The playing state is read into wasPaused before pausing, since pausing would make it
		// always false.
		pausePlayer(false, false);
		try {
			unregisterReceiver(batteryReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Remember the position for resuming
		if (videoSurface.getCurrentPosition() > 0)
			resumePosition = videoSurface.getCurrentPosition();
		// Outside playlists, the position is saved on a background thread only when both the
		// duration and the position are positive.
		if (!isPlaylist && videoSurface.getDuration() > 0 && videoSurface.getCurrentPosition() > 0) {
			new Thread(new SavePositionRunnable(this)).start();
		}
		
		// Close opened video overlays
		if (isSubtitleOffsetVisible())
			toggleSubtitleOffset(false);
		// Each overlay is closed here so that none is open when the activity returns.
		if (isSubtitleSettingsVisible())
			toggleSubtitleSettings(false);
		if (isBrightnessVisible())
			toggleBrightness(false);
		if (isVolumeVisible())
			toggleVolume(false);
		
	}

	/**
	 * The subtitle options submenu, offset and settings, is usable only while a track is selected.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// findItem(21) finds the nested item because Menu.findItem also searches submenus.
		menu.findItem(21).setEnabled(subtitleTrackIndex != -1);
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Runs once the surface has loaded the video: sets the bar's duration, moves to resumePosition
	 * and computes the swipe seek step from the real duration.
	 */
	@Override
	public void onPrepared(MediaPlayer mp) {
		mediaBarFragment.setDurationText(videoSurface.getDuration());
		mediaBarFragment.setDuration(videoSurface.getDuration());
		mediaBarFragment.setProgress(resumePosition);
		mediaBarFragment.setPositionText(resumePosition);
		// seekToPosition also aligns the subtitle timeline with the resume point.
		seekToPosition(resumePosition);
		// Setup gesture seek step
		computeSeekStep(mp.getDuration());
		// Update the options menu
		invalidateOptionsMenu();
	}

	/**
	 * Reloads all preferences so changes made in PreferencesActivity, opened by menu item 13, take
	 * effect when returning.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		// Reload preferences
		loadPreferences(true);

		// Set screen orientation here as well
		switch (screenOrientation) {
		// Same mapping as in onCreate, so an orientation change in the preferences takes effect on
		// return.
		case 0:
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			break;
		case 1:
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
			break;
		case 2:
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
			break;
		case 3:
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			break;
		case 4:
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
			break;
		default:
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			break;
		}

		// Covers the case where startPlayback has not run yet; playback then starts paused.
		if (!playbackStarted) {
			// Playback was not started yet
			startPlayback(false);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The battery broadcast is sticky, so the receiver is called with the current level right
		// after registering.
		registerReceiver(this.batteryReceiver, new IntentFilter(
				Intent.ACTION_BATTERY_CHANGED));

		// Button brightness is reset on every resume, because window attributes can change while
		// the activity is away.
		if (disableBacklight) {
			// Turn the button backlight off
			WindowManager.LayoutParams layout = getWindow().getAttributes();
			layout.buttonBrightness = 0f;
			getWindow().setAttributes(layout);
		}
	}

	/**
	 * Saves the state that restoreState reads under the same keys, so a recreated activity reopens
	 * the same video, track, lock and playback modes.
	 */
	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		// Recording current position for instance state
		int position = videoSurface.getCurrentPosition();
		// Preventing removal of resume position when not yet reloaded/started
		if (position < 1 && resumePosition > -1) {
			// Before preparation finishes the surface can report 0; with a pending resumePosition
			// of 90000, 90000 is saved instead of 0.
			position = resumePosition;
		}
		// The subtitle track list is saved too, so a recreated activity can reload the selected
		// track without rescanning.
		savedInstanceState.putInt("resume_position", position);
		savedInstanceState.putParcelableArrayList("subtitle_tracks",
				subtitleTracks);
		savedInstanceState.putInt("subtitle_track_nr", subtitleTrackIndex);
		savedInstanceState.putStringArrayList("video_paths", videoPaths);
		savedInstanceState.putInt("current_video", currentIndex);
		savedInstanceState.putBoolean("controls_locked", controlsLocked);
		savedInstanceState.putInt("repeat_mode", repeatMode);
		savedInstanceState.putBoolean("shuffle", shuffle);
		// Call super last
		super.onSaveInstanceState(savedInstanceState);
	}

	/**
	 * Restarts the progress updates that onStop stopped.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		// Start updating the progress bar
		videoSurface.removeCallbacks(progressUpdater);
		// Removing any pending instance before posting keeps a single updater running.
		videoSurface.postDelayed(progressUpdater, 1000);
	}

	/**
	 * Stops the updater that onStart posted on the surface.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		// Stop updating the progress bar
		videoSurface.removeCallbacks(progressUpdater);
	}

	/**
	 * Each touch refreshes the interaction time, clears the menu-showing flag on touch-down and
	 * hides the large info on release; when locked, touches only show the action bar and are
	 * consumed.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		updateInteractionTime();

		// The flag set in onOptionsItemSelected is cleared on the first touch-down after a submenu
		// opens.
		if (event.getAction() == MotionEvent.ACTION_DOWN && optionsMenuShowing) {
			Log.d("mVideoPlayer", "optionsMenuShowing = false");
			optionsMenuShowing = false;
		}

		// If a message was shown from the rapid change of playback positions,
		// make sure to remove it now
		if (event.getAction() == MotionEvent.ACTION_UP)
			hideLargeInfo();

		// While locked, gestures never reach gestureHandler, so swipes and taps cannot seek, pause
		// or change volume.
		if (controlsLocked) {
			showActionBar();
			return true;
		} else {
			// Forward the event to the gesture handler
			return gestureHandler.onTouchEvent(event);
		}
	}

	/**
	 * SYSTEM_UI_FLAG_IMMERSIVE_STICKY needs API level 19 or higher, which the InlinedApi
	 * suppression acknowledges.
	 */
	@SuppressLint("InlinedApi")
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		// The flags are reapplied each time the window regains focus, since the system clears them
		// when focus moves to a dialog or another window.
		if (hasFocus && forceFullscreen) {
			videoSurface.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
					| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
		}
	}


}
