/*
 * Plays one local video in a full-screen VideoView with touch, trackball and key controls,
 * optional .srt subtitles, and small clock, battery and elapsed-time overlays. onCreate resolves
 * the path from the intent extras or the data URI, restores any state handed over across a
 * configuration change, and looks for a subtitle file with the same name. onResume reloads
 * preferences, starts a once-a-second UI refresh and sets the video path; onPrepared then sizes
 * the view and seeks to the saved position. The inner SubtitleParser parses subtitles on one
 * background thread while a second thread matches the parsed blocks to the playback position, and
 * both share subtitleData, CurrentSubtitleBlockIndex and the enable flags with the UI thread.
 * onPause writes the position to a per-video file so a later launch can resume there.
 */
package afzkl.development.mVideoPlayer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.SystemClock;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;

public class Activity_VideoPlayer extends Activity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, 
							GestureDetector.OnGestureListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener {
    
	/**
	 * Item ids for the options menu, matched in onOptionsItemSelected.
	 */
	private static final int OPTIONMENU_SYNC = 0;
    private static final int OPTIONMENU_BOOKMARKS = 1;
    private static final int OPTIONMENU_PREFERENCES = 2;
    
	Class_ReadWrite RW = new Class_ReadWrite();
    SubtitleParser subParser = new SubtitleParser();
    /**
     * Parsed subtitle blocks in file order; parseSubtitle replaces the whole list, and the
     * displayer thread and the rotation dump read it.
     */
    ArrayList<Object_SubtitleHolder> subtitleData = new ArrayList<Object_SubtitleHolder>();
	PowerManager pm;
    PowerManager.WakeLock wl;
    String videoPath = "", subtitlePath = "";
    /**
     * SubtitleIsEnabled keeps the displayer thread's loop running; AppStartedForFirstTime decides
     * in onPrepared whether playback starts or stays paused.
     */
    boolean ControlsLocked = false, SubtitleAvailable = false, SubtitleIsEnabled = false,
    		VideoCompletedPlayback = false, AppStartedForFirstTime = false;
    /**
     * Uptime of the last touch, key or click, used for the controller's auto-hide; 0 means no
     * action yet.
     */
    long LastActionTime = 0;
    /**
     * PointToStartPlaybackAt stays -1 until a resume position is known. The displayer only moves
     * CurrentSubtitleBlockIndex forward, so backward seeks reset it to 0. SubtitleSyncDelay is in
     * milliseconds and is added to every block's times.
     */
    int ApiLevel = 0, PointToStartPlaybackAt = -1, CurrentSubtitleBlockIndex = 0, SubtitleSyncDelay = 0;
    /**
     * Milliseconds of seek per pixel of horizontal scroll; onPrepared recomputes it from the
     * duration.
     */
    long GestureSeekMultiplicator = 15;    
    /**
     * Uptime at which the information text was last set, used for its 3 s auto-hide.
     */
    long informationWidgetSecondsSinceTextWasSet = 0;    
    
    VideoView mVideo;
    RelativeLayout mediaController, parent;
    ImageButton pausePlayButton;         
    SeekBar seekBar;
    TextView subtitleTextView, elapsedTimeMediaController, InformationWidget, 
    		ElapsedTimeWidget, BatteryWidget, CurrentTimeWidget, totalDuarationMediaController;     
    ImageView PauseIndicatorImage;
    String VideoLength = "";
    GestureDetector gestureScanner = new GestureDetector(this);         
    SimpleDateFormat format24HR = new SimpleDateFormat("HH:mm"), format12HR = new SimpleDateFormat("h:mm a");
    /**
     * Created on the main thread while the activity is constructed, so runnables the displayer
     * thread posts to it run on the UI thread.
     */
    private Handler SubtitleDisplayerHandler = new Handler();
    
    //Preferences
    boolean ExitOnFinish = false, UseGestures = false, UseTrackball = false, 
    		LoadSubtitleByDefault = false,
    		PauseOnClick = true,
    		WidgetClock = false, WidgetBattery = false, WidgetElapsedTime = false,
        	WidgetsOnlyWhenPaused = false, PauseIndicator = false;
    /**
     * ScreenOrientation 1 means portrait and any other value landscape; ClockTimeFormat 24 selects
     * the 24-hour clock and any other value the 12-hour one; TrackballSeekRate is milliseconds per
     * trackball step.
     */
    int ScreenOrientation = 0, ClockTimeFormat = 24, TrackballSeekRate = 10000;
    
    /**
     * A long press toggles isZoomed between filling the parent and the aspect-fitted size.
     * VideoWidth and VideoHeight come from onPrepared and stay 0 until then.
     */
    boolean isZoomed = false;
    int VideoHeight = 0, VideoWidth = 0;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	Log.i("mVideoPlayer", "onCreate()");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player);
        
        Class_GlobalExceptionHandler.getInstance(getApplicationContext());          
        
        // Runs before the extras are read: a restored position is no longer -1, so after a
        // rotation the intent's ResumePosition is ignored.
        RestoreState();
                
        // Orientation is requested here as well as in onResume because loadSettings has not run
        // yet.
        ScreenOrientation = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(this)
	    		.getString("screen_orientation", "0"));
        
        /* ScreenOrientation : 0 = Landscape , 1 = Portrait */
	    if(ScreenOrientation == 1) {
	    	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);	    	
	    } else {	    	
	    	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	    }
    	
    	// SDK holds the API level as a string.
    	ApiLevel = Integer.parseInt(Build.VERSION.SDK);
    	
    	//Get the video path
    	Bundle extras = getIntent().getExtras();
    	if (extras != null){
            videoPath = extras.getString("VideoPath");            
            //If no resume position is set, Use the value passed here
            if(PointToStartPlaybackAt == -1) {
            	// Bundle.getInt yields 0 when the extra is missing, so playback then starts at the
            	// beginning.
            	PointToStartPlaybackAt = extras.getInt("ResumePosition");            	
            }
        }
    	
    	if (videoPath == null || videoPath.length() < 1) {
    		//get the intent
    		videoPath = Uri.decode(getIntent().getDataString());
    		Log.d("mVideoPlayer", "URI: " + videoPath);
    		if (videoPath != null && videoPath.length() > 0) {				
				if (!videoPath.startsWith("sdcard") && videoPath.contains("sdcard")) {
					videoPath = videoPath.substring(videoPath.indexOf("sdcard"));
				}
			}
    	}
    	
    	// Neither source gave a path, so the activity closes before any view is set up.
    	if (videoPath == null || videoPath.length() < 1) {
    		Toast.makeText(this, "Bad Intent URI!", Toast.LENGTH_LONG).show();
    		finish();
    		return;
    	}
    	
    	setUpViews();
    	
    	//check if a subtitle exists or not
    	if (subtitleData.isEmpty()) {
    		SubtitleAvailable = checkForSubtitle();    		
    	} else {
    		//Data was restored
    		SubtitleAvailable = true;
    	}
    	
    	pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // The dim wake lock is held from onResume to onPause so the screen does not turn off
        // during playback.
        wl = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "mVideoPlayer");
        
        // Set on every creation, rotation included, so the first prepare of a new instance starts
        // playing; onPause clears it.
        AppStartedForFirstTime = true;
        
        Log.d("mVideoPlayer", "Video Path: " + videoPath);
        Log.d("mVideoPlayer", "Subtitle Path: " + subtitlePath);
        
    }
    
    @Override
    protected void onResume() {
    	super.onResume();    	
    	Log.i("mVideoPlayer", "onResume()");
    	
    	// Preferences are reread on each resume, so changes made in the preferences screen apply
    	// on return.
    	loadSettings();
    	    	
    	// ACTION_BATTERY_CHANGED is a sticky broadcast, so the current level arrives right after
    	// registering; onPause unregisters.
    	registerReceiver(this.mBatteryInfoReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    	
    	/* ScreenOrientation : 0 = Landscape , 1 = Portrait */
	    if(ScreenOrientation == 1) {
	    	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);	    	
	    } else {	    	
	    	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	    }
	    
	    // Removing first leaves a single once-a-second chain even if one is still pending.
	    mVideo.removeCallbacks(onEverySecond);
        mVideo.postDelayed(onEverySecond, 1000);
        
        prepareForVideoPlayback();        
        
        wl.acquire();
    	
    }
    
    @Override
    protected void onPause() {
    	super.onPause();
    	Log.i("mVideoPlayer", "onPause()");
    	
    	// Hiding the text and clearing SubtitleIsEnabled ends the displayer loop on its next pass.
    	hideSubtitle();
    	pausePlayback(false, false);
    	AppStartedForFirstTime = false;
    	
    	try {    		
    		// Wrapped because unregistering throws when the receiver is not registered.
    		unregisterReceiver(this.mBatteryInfoReceiver);
    	} catch (Exception e) {    	
			e.printStackTrace();
		}
    	    	
    	mVideo.removeCallbacks(onEverySecond);
    	
    	SubtitleIsEnabled = false;
    	
    	// A position of 0 is not stored, so a start point still pending from before playback began
    	// is kept.
    	if(mVideo.getCurrentPosition() != 0 ) {
    		PointToStartPlaybackAt = mVideo.getCurrentPosition();    		
    	}
    	
    	// A running parse is cancelled; the parser clears its data when it sees the flag.
    	if (subParser.isLoading() ) {
    		subParser.Cancel();
    	}
    	
    	try {
    		// Named by the video list's row name (a leading dot dropped), which is the name the list
    		// reads it back under.
    		String fileName = new Object_VideoListRow(videoPath).getName() + ".loc";    		
    		// A finished video stores 0 in "<row name>.loc" so it starts from the beginning next
    		// time.
    		if (VideoCompletedPlayback) {
    			RW.WriteToData(this, fileName, Integer.toString(0));    			
    		} else {
    			RW.WriteToData(this, fileName, Integer.toString(mVideo.getCurrentPosition()) );
    		}    		
		} catch (Exception e) {
			e.printStackTrace();
		}
    	
    	wl.release();
    	
    }
    
    @Override
    public Object onRetainNonConfigurationInstance() {
    	 
        // Carries state across a configuration change to the next instance's RestoreState.
        Object_VideoPlayerRotationDump dump = new Object_VideoPlayerRotationDump();
        
        //if for any reason the subtitle parser is not finished, don't save the data
        if (!subParser.isLoading() && !subtitleData.isEmpty() ) {
        	dump.setSubtitleData(subtitleData);        	
        }
        
        dump.setSubtitleSyncDelay(SubtitleSyncDelay);
        dump.setStartedForFirstTime(AppStartedForFirstTime);
        dump.setIsLocked(ControlsLocked);
        
        // Before the player has a position, the pending start point is passed on instead, so it
        // survives repeated rotations.
        if(mVideo.getCurrentPosition() > 0) {        	
        	dump.setResumePosition(mVideo.getCurrentPosition());
        } else {        	
        	dump.setResumePosition(PointToStartPlaybackAt);
        }
        
        Log.d("mVideoPlayer", "Location Saved: " + dump.getResumePosition());        
        return dump;
        
    }
    
    /**
     * Copies the dump from a configuration change, if there is one, into the fields. Subtitle data
     * is taken only when non-empty; otherwise the list stays empty and onCreate checks the disk
     * again.
     */
    private void RestoreState() {    	
    	
    	Object data = getLastNonConfigurationInstance();
    	if (data != null) {
            Object_VideoPlayerRotationDump dump = (Object_VideoPlayerRotationDump) data;
            
            if (dump.getSubtitleData() != null && dump.getSubtitleData().size() != 0) {
            	subtitleData = dump.getSubtitleData();	
            }
            
            PointToStartPlaybackAt = dump.getResumePosition();
            AppStartedForFirstTime = dump.getStartedForFirstTime();
            SubtitleSyncDelay = dump.getSubtitleSyncDelay();
            ControlsLocked = dump.getIsLocked();
            
        }
    	
    }

    /**
     * Binds the views and registers this activity as listener for the controller, the seek bar and
     * the player; onPrepared and onCompletion are only called because of these registrations.
     */
    private void setUpViews(){    	
    	
    	ElapsedTimeWidget = (TextView) findViewById(R.id.elapsedTime);
    	BatteryWidget = (TextView) findViewById(R.id.battery);	
    	InformationWidget = (TextView) findViewById(R.id.locked);
    	CurrentTimeWidget = (TextView) findViewById(R.id.time);
    	subtitleTextView = (TextView) findViewById(R.id.tw);
    	
    	pausePlayButton = (ImageButton) findViewById(R.id.pausePlay);
    	mVideo = (VideoView) findViewById(R.id.videoView);
    	// The layout is shared with the newer player; this screen's views sit in one group.
    	((View) mVideo.getParent()).setVisibility(View.VISIBLE);
    	PauseIndicatorImage = (ImageView) findViewById(R.id.PuasedImageText);
    	
    	elapsedTimeMediaController = (TextView) findViewById(R.id.elapsedTime2);
    	mediaController = (RelativeLayout) findViewById(R.id.mediaController);    	
    	totalDuarationMediaController = (TextView) findViewById(R.id.totalDuartion);
    	
    	mediaController.setOnClickListener(this);
    	pausePlayButton.setOnClickListener(this);
    	  
    	seekBar = (SeekBar) findViewById(R.id.seekBar);
    	seekBar.setThumbOffset(1);
    	seekBar.setOnSeekBarChangeListener(this);
    	
    	mVideo.setOnCompletionListener(this);
    	mVideo.setOnPreparedListener(this);
    	    	    	
    }

    /**
     * Looks in the video's folder for an .srt with the video's base name and stores its path in
     * subtitlePath when the file exists and can be read. For sdcard/movies/a.mp4 it checks
     * sdcard/movies/a.srt; a folder path that contains sdcard later on is cut to start there, as
     * in onCreate.
     */
    private boolean checkForSubtitle() {
    	if (videoPath.length() == 0) {
    		return false;    		
    	} else {    		
    		String filePath = FilenameUtils.getFullPath(videoPath);    		
    		if (!filePath.startsWith("sdcard") && filePath.contains("sdcard")) {
				filePath = filePath.substring(filePath.indexOf("sdcard"));
			}
    		String subName = FilenameUtils.getBaseName(videoPath);    		
    		File subtitle = new File(filePath + "/" + subName + ".srt");    		
    		if (!subtitle.exists()){
    			return false;
    		}
    		if (!subtitle.canRead()){
    			return false;
    		}
    		subtitlePath = subtitle.getPath();    		
    		return true;    		
    	}    	
    }
    
    private void adjustVideoViewSize() {

       RelativeLayout parent = (RelativeLayout) mVideo.getParent();
       int videoHeight = VideoHeight;
       int videoWidth = VideoWidth;
       int screenHeight = parent.getHeight();
       int screenWidth = parent.getWidth();

       android.view.ViewGroup.LayoutParams params = mVideo.getLayoutParams();
       
       // Fits the video inside the parent at its aspect ratio by comparing cross products, which
       // avoids division. A 1280x720 video in an 800x600 parent gives 768000 > 576000, so height =
       // 720*800/1280 = 450. Only one dimension is set, and the other keeps its current layout
       // value. At the parent's own aspect ratio the video fills it. Callers ensure both video
       // sizes are above 0.
       if (videoWidth * screenHeight > videoHeight * screenWidth) {
          params.height = videoHeight * screenWidth / videoWidth;
       } else if (videoWidth * screenHeight < videoHeight * screenWidth) {
          params.width = screenHeight * videoWidth / videoHeight;
       } else {
          params.height = screenHeight;
          params.width = screenWidth;
       }
       
       mVideo.setLayoutParams(params);

    }
    
    /**
     * Reads every player preference and applies text sizes, colours and visibility to the
     * overlays. Numbers are stored as strings and parsed. Colours are signed ARGB ints, so -1 is
     * opaque white.
     */
    private void loadSettings(){
    	 
    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
	    ExitOnFinish = prefs.getBoolean("exit_finish", true);
	    UseGestures = prefs.getBoolean("use_gestures", true);
	    UseTrackball = prefs.getBoolean("use_trackball", true);
	    LoadSubtitleByDefault = prefs.getBoolean("enable_subtitles", true);
	    ClockTimeFormat = Integer.parseInt(prefs.getString("clock_time_format", "24"));
	    PauseOnClick = prefs.getBoolean("pause_on_click", true);
	    PauseIndicator = prefs.getBoolean("pause_indicator", true);
	    ScreenOrientation = Integer.parseInt(prefs.getString("screen_orientation", "0"));
	    TrackballSeekRate = Integer.valueOf(prefs.getString("trackball_seek_rate", "10000"));
	    
	    WidgetClock = prefs.getBoolean("widget_clock", true);
	    WidgetElapsedTime = prefs.getBoolean("widget_elapsedtime", true);
	    WidgetBattery = prefs.getBoolean("widget_battery", true);
	    WidgetsOnlyWhenPaused = prefs.getBoolean("widgets_only_when_paused", false);
	    
	    // Widget and subtitle sizes are applied in scaled pixels.
	    float WidgetsTextSize = Float.parseFloat(prefs.getString("widget_textsize", "12"));
    	subtitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, Integer.parseInt(prefs.getString("subtitle_textsize", "18")));
    	subtitleTextView.setTextColor(Integer.valueOf(prefs.getString("subtitle_color", "-1")));
    	subtitleTextView.setShadowLayer(3, 0, 0, Integer.valueOf(prefs.getString("subtitle_shadow_color", "-9342607")));
    	
    	InformationWidget.setTextSize(TypedValue.COMPLEX_UNIT_SP, WidgetsTextSize);
    	InformationWidget.setTextColor(Integer.valueOf(prefs.getString("widgets_color", "-1")));
    	
    	CurrentTimeWidget.setTextSize(TypedValue.COMPLEX_UNIT_SP, WidgetsTextSize);
    	CurrentTimeWidget.setTextColor(Integer.valueOf(prefs.getString("widgets_color", "-1")));
    	ElapsedTimeWidget.setTextSize(TypedValue.COMPLEX_UNIT_SP, WidgetsTextSize);
    	ElapsedTimeWidget.setTextColor(Integer.valueOf(prefs.getString("widgets_color", "-1")));
    	BatteryWidget.setTextSize(TypedValue.COMPLEX_UNIT_SP, WidgetsTextSize);
    	BatteryWidget.setTextColor(Integer.valueOf(prefs.getString("widgets_color", "-1")));
	    
    	//Show/hide widgets
	    if (WidgetClock && !WidgetsOnlyWhenPaused) {
	    	CurrentTimeWidget.setVisibility(View.VISIBLE);	    		
	    } else {
	    	CurrentTimeWidget.setVisibility(View.GONE);
	    }
	    
	    if (WidgetElapsedTime && !WidgetsOnlyWhenPaused) {
	    	ElapsedTimeWidget.setVisibility(View.VISIBLE);
	    } else {
	    	ElapsedTimeWidget.setVisibility(View.GONE);
	    }
	    
	    if (WidgetBattery && !WidgetsOnlyWhenPaused) {
	    	BatteryWidget.setVisibility(View.VISIBLE);
	    } else {
	    	BatteryWidget.setVisibility(View.GONE);
	    }
	    
	}
    
    /**
     * Formats milliseconds as mm:ss, or as HH:mm:ss from one hour up, by formatting them as a date
     * in GMT so no zone offset is added. 75000 gives 01:15 and 3723000 gives 01:02:03.
     */
    private String formatDuration(int MilliSeconds){
    	
    	SimpleDateFormat timeFormat;
    	
    	if ( MilliSeconds >= 3600000) {
    		timeFormat = new SimpleDateFormat("HH:mm:ss");
    	} else {
    		timeFormat = new SimpleDateFormat("mm:ss");
    	}
    	
		timeFormat.setTimeZone(TimeZone.getTimeZone("GMT+0"));
		return timeFormat.format(new Date(MilliSeconds));
		
	}
    
    /**
     * The pattern waits 0 ms and then vibrates for 30 ms; -1 plays it once without repeating.
     */
    private void performHapticFeedback() {
		Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		long[] pattern = {0,30};
		vibrator.vibrate(pattern, -1);
	}
    
    /**
     * Posts to the UI thread, so callers on any thread can show a toast.
     */
    private void showToast(final String Message, final int Length) {
    	runOnUiThread(new Runnable() {
    		@Override
		    public void run() {
		    	Toast.makeText(Activity_VideoPlayer.this, Message, Length).show();	    	
		    }
    	});
    }
    
    /**
     * The path is set only while the view reports no duration (-1), so a resume with a video
     * already open does not open it again.
     */
    private void prepareForVideoPlayback(){
    	Log.i("mVideoPlayer", "Prepareing for Video Playback");
    	if(mVideo.getDuration() == -1) {
    		mVideo.setVideoPath(videoPath);    		
    	}     	
    	if(SubtitleAvailable  && LoadSubtitleByDefault) {    
    		LoadSubtitle();
		}
    }
    
    /**
     * Starts a parse only when no blocks are held. isLoading is set before the thread starts so
     * that the displayer, which starts at once, waits for data instead of finding the list empty
     * and stopping.
     */
    private void LoadSubtitle() {
    	Log.i("mVideoPlayer", "Load Subtitle Called");
    	if ( subtitleData.isEmpty() ){
    		Log.v("mVideoPlayer", "No Subtitle Data Loaded. Start Loading Subtitle.");
    		subParser.isLoading = true;
    		new Thread(LoadSubtitleOnNewThread).start();
    	}
    	startSubtitleDisplayerThread();
    }
    
	/**
	 * Shows a fading information line on the UI thread. It redraws only when the text changes or
	 * the line is hidden, so repeated calls such as Locked! do not restart the fade. The timestamp
	 * is taken on the calling thread and drives the 3 s hide in onEverySecond.
	 */
	private void setInformationText(final String text) {
     	
    	this.runOnUiThread(new Runnable() {
			@Override
            public void run() {
				
				if( ! InformationWidget.getText().toString().equals(text) || ! InformationWidget.isShown() ) {
					InformationWidget.setText(text);
					InformationWidget.startAnimation(AnimationUtils.loadAnimation(Activity_VideoPlayer.this, android.R.anim.fade_in));					
					InformationWidget.setVisibility(View.VISIBLE);					
				}
            }
		});
    	informationWidgetSecondsSinceTextWasSet = SystemClock.elapsedRealtime();
	}
    
    private void hideInformationText() {
		
    	this.runOnUiThread(new Runnable() {
            public void run() {
            	 InformationWidget.startAnimation(AnimationUtils.loadAnimation(Activity_VideoPlayer.this, android.R.anim.fade_out));
			     InformationWidget.setVisibility(View.GONE);
            }
		});
    	
	}
    
    /**
     * Pauses, and when Animation is set also shows the pause image and a Paused line. When widgets
     * are limited to pause time, each enabled widget fades in here; resumePlayback does the
     * reverse.
     */
    private void pausePlayback(boolean Animation, boolean HapticFeedback) {
    	if(HapticFeedback) {
    		performHapticFeedback();
    	}
    	mVideo.pause();        
        if(Animation) {
        	if(PauseIndicator) {
        		showPauseIndicatorImage();
        	}        	
        	setInformationText("Paused");
    	}        
        if(WidgetsOnlyWhenPaused){
        	if(WidgetClock) {
        		CurrentTimeWidget.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));
        		CurrentTimeWidget.setVisibility(View.VISIBLE);
	        }
	        
	        if(WidgetElapsedTime) {
	        	ElapsedTimeWidget.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));
		        ElapsedTimeWidget.setVisibility(View.VISIBLE);
	        }
	        
	        if(WidgetBattery) {
	        	BatteryWidget.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));
		        BatteryWidget.setVisibility(View.VISIBLE);
	        }
        }
    }

	/**
	 * Starts playback, removes the pause image when Animation is set, and hides any information
	 * line.
	 */
	private void resumePlayback(boolean Animation, boolean HapticFeedback) {
		if(HapticFeedback) {
    		performHapticFeedback();
    	}
		mVideo.start();
		if(Animation){
        	hidePauseIndicatorImage();        	
        }
		if(InformationWidget.isShown()) {
        	hideInformationText();
        }        
        if(WidgetsOnlyWhenPaused){
        	if(WidgetClock) {
        		CurrentTimeWidget.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_out));
	        	CurrentTimeWidget.setVisibility(View.GONE);
	        }
	        
	        if(WidgetElapsedTime) {
	        	ElapsedTimeWidget.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_out));
	        	ElapsedTimeWidget.setVisibility(View.GONE);
	        }
        
	        if(WidgetBattery) {
	        	BatteryWidget.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_out));
	        	BatteryWidget.setVisibility(View.GONE);
	        }
        }
	}    
    
	/**
	 * Sets the enable flag before starting the thread, because the new thread's loop only runs
	 * while the flag is true.
	 */
	private void startSubtitleDisplayerThread(){
		SubtitleIsEnabled = true;
		new Thread(SubtitleDisplayer).start(); 
	}
	
	/**
	 * Posted to the UI thread because the displayer thread also calls it.
	 */
	private void hideSubtitle() {
    	this.runOnUiThread(new Runnable() {
            public void run() {
        		subtitleTextView.setVisibility(View.INVISIBLE);
            }
		});        
	}
	
	/**
	 * Touches the view directly, so it must run on the UI thread; the displayer reaches it through
	 * SubtitleDisplayerHandler.
	 */
	private void showSubtitle() {		
        subtitleTextView.setVisibility(View.VISIBLE);        
	}
	
    private void hideMediaController(boolean Animation) {
    	if(Animation){
    		mediaController.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_out));   
    	}
        mediaController.setVisibility(View.GONE);
	}
    
    private void showMediaController(boolean Animation) {
    	if(Animation){
    		mediaController.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));
    	}
        mediaController.setVisibility(View.VISIBLE);
	}
    
    private void hidePauseIndicatorImage() {
    	if(PauseIndicatorImage.isShown()) {
    		PauseIndicatorImage.startAnimation(AnimationUtils.loadAnimation(this, R.anim.rotate_out));
        	PauseIndicatorImage.setVisibility(View.GONE);
    	}
    }
    
    private void showPauseIndicatorImage() {
    	if( ! PauseIndicatorImage.isShown()) {
    		PauseIndicatorImage.startAnimation(AnimationUtils.loadAnimation(this, R.anim.rotate_in));
        	PauseIndicatorImage.setVisibility(View.VISIBLE);
    	}
    }
    
    /**
     * Once-a-second UI refresh on the main thread, kept going by reposting itself through mVideo.
     * onResume starts it and onPause removes it.
     */
    private Runnable onEverySecond = new Runnable() {
		@Override
		public void run() {
			
			// The controller auto-hides 2 s after the last action.
			if (LastActionTime > 0 && (SystemClock.elapsedRealtime() - LastActionTime) > 2000 ) {
        		if (mediaController.isShown()) {
        			hideMediaController(true);	
				}            	
        	}
			
			// The information line hides 3 s after it was set, but stays up while the parser runs
			// so Loading Subtitle... remains visible.
			if( SystemClock.elapsedRealtime() - informationWidgetSecondsSinceTextWasSet > 3000 && InformationWidget.isShown() 
					&& ! subParser.isLoading() ) {
				hideInformationText();
			}
			
			if (WidgetClock) {
				Date current = new Date();            
				if (ClockTimeFormat == 24){
					CurrentTimeWidget.setText(format24HR.format(current));
				}else{
					CurrentTimeWidget.setText(format12HR.format(current));
				}
			}
			
			String elapsedTime = formatDuration(mVideo.getCurrentPosition());
			
			if(WidgetElapsedTime) {
				ElapsedTimeWidget.setText(elapsedTime + " / " + VideoLength);
			}
			
			elapsedTimeMediaController.setText(elapsedTime);
			
			// The bar follows playback only while playing, so a position chosen while paused is
			// not overwritten.
			if( mVideo.isPlaying() ) {
				seekBar.setProgress(mVideo.getCurrentPosition());				
			}			
			
			//Run again in one second
			mVideo.postDelayed(onEverySecond, 1000);
			
		}
	};
	
	/**
	 * Background loop that shows each subtitle block during its time window. It first waits while
	 * the parser is loading and fewer than 50 blocks exist. It then compares the player position
	 * with the block at CurrentSubtitleBlockIndex, moving the index forward only.
	 */
	private Runnable SubtitleDisplayer = new Runnable() {
		@Override
		public void run() {
			
			try {
				String msg;
				Log.v("mVideoPlayer", "SubtitleDisplayer is Starting");
				while (subParser.isLoading() && subtitleData.size() < 50) {
					msg =  "Waiting For Subtitle Parser: Subtitle Blocks Loaded: " + subtitleData.size();
					Log.v("mVideoPlayer", msg);
					try {
						Thread.sleep(100);  //Sleep for 100 mSec, check again if subtitle already have data preloaded
					} catch (InterruptedException e) {
					}
				}
				
				while (SubtitleIsEnabled) {
										
					int StartTime, EndTime, CurrentPosition;
					
					// No blocks means the parse failed or found nothing, so the loop ends.
					if( subtitleData.isEmpty() ) {								
						SubtitleIsEnabled = false;					
						hideSubtitle();
						return;
					} else {					
						
						try {
							// The sync delay shifts both ends: a block at 10000-12000 ms with a
							// delay of 500 is shown from 10500 to 12500.
							StartTime = subtitleData.get(CurrentSubtitleBlockIndex).getStartTime() + SubtitleSyncDelay;
							EndTime = subtitleData.get(CurrentSubtitleBlockIndex).getEndTime() + SubtitleSyncDelay;	
						} catch (NullPointerException e) {
							try {
								Thread.sleep(1000);
							} catch (InterruptedException e1) { }
							continue;
						}
						
						CurrentPosition = mVideo.getCurrentPosition();					
						
						if (CurrentPosition >= StartTime && CurrentPosition < EndTime){
							// The text is set only while the view is hidden, so a block is drawn
							// once per window.
							if ( ! subtitleTextView.isShown() ){
								SubtitleDisplayerHandler.post(new Runnable() {
									@Override
									public void run() {
										subtitleTextView.setText(Html.fromHtml(subtitleData.get(CurrentSubtitleBlockIndex).getSubText()));
										showSubtitle();										
									}						
								});
							}	
							try {
								// Sleeps until the block ends, so it stays on screen for its
								// remaining time without polling.
								Thread.sleep(EndTime - CurrentPosition);
							} catch (InterruptedException e) { }
						} else if (CurrentPosition > EndTime) {
							if (subtitleTextView.isShown()) {
								hideSubtitle();
							}
							if( CurrentSubtitleBlockIndex < subtitleData.size() - 1 ) {
								CurrentSubtitleBlockIndex++;
							}
							try {
								Thread.sleep(2);
							} catch (InterruptedException e) { }
						} else {
							//wait
							try {
								// Before the block's start, the position is checked again every 45
								// ms.
								Thread.sleep(45);
							} catch (InterruptedException e) { }							
						}
						
					}
									
				}
				
				return;
				
			}catch(Exception e){
				SubtitleIsEnabled = false;
				e.printStackTrace();
			}			
		}		
		
	};
	/**
	 * Parser thread body; the information text stays up until the parse ends because onEverySecond
	 * keeps it visible while loading.
	 */
	private Runnable LoadSubtitleOnNewThread = new Runnable() {		
		@Override
		public void run() {
			Log.v("mVideoPlayer", "Subtitle Parser is Starting");
			setInformationText("Loading Subtitle...");
			subParser.parseSubtitle(subtitlePath);			
			Log.v("mVideoPlayer", "Subtitle Parser has Finished Work.");
		}
	};
	
	@Override
	public void onPrepared(MediaPlayer mp) {
		
		VideoWidth = mp.getVideoWidth();
	    VideoHeight = mp.getVideoHeight();
	    
		Log.d("mVideoPlayer", "Video Width: " + VideoWidth + " Video Height: " + VideoHeight);
				
	    // Videos with no picture size report 0, so the view keeps its layout.
	    if(VideoWidth > 0 && VideoHeight > 0 ) {
	         adjustVideoViewSize();
	        
	    }
		
		long duration = mp.getDuration();
		// Scroll seek scales with length as 350 * duration / 1000000: a one-hour video of 3600000
		// ms gives 1260 ms per pixel. Videos shorter than about 2.86 s give 0, which is raised to
		// 2.
		GestureSeekMultiplicator = 350 * duration / 1000000;		
		if (GestureSeekMultiplicator < 1) {
			GestureSeekMultiplicator = 2;
		}		
		
		Log.d("mVideoPlayer", "Gesture Seek Multiplicator: " + GestureSeekMultiplicator);
		
		VideoLength = formatDuration(mVideo.getDuration());
		totalDuarationMediaController.setText(VideoLength);
		
		//setup seek bar
		seekBar.setMax(mVideo.getDuration());
		
		//Resume playback
		mp.seekTo(Math.max(0, PointToStartPlaybackAt));
		
		// The bar mirrors the seek; a start point still at -1 becomes 0 for both.
		seekBar.setProgress(Math.max(0, PointToStartPlaybackAt));
		
		// A new instance starts playing. Once onPause has cleared the flag, the video is left
		// paused at the restored position.
		if ( ! mp.isPlaying() && ! AppStartedForFirstTime) {			
			pausePlayback(true, false);
			pausePlayButton.setBackgroundResource(R.drawable.play_bg);
		} else {
			mp.start();
		}
		
	}
	
	/**
	 * With exit-on-finish, the completed flag makes onPause store 0 for this video. Otherwise the
	 * video rewinds and pauses, and the subtitle index restarts at 0.
	 */
	@Override
	public void onCompletion(MediaPlayer mp) {
		
		if (ExitOnFinish) {
			mVideo.pause();
			ElapsedTimeWidget.setVisibility(View.VISIBLE);
			ElapsedTimeWidget.setText("Exiting...");
			VideoCompletedPlayback = true;
			finish();
		} else {
			mVideo.seekTo(0);
			seekBar.setProgress(0);
			pausePlayback(true, false);
			elapsedTimeMediaController.setText("00:00");
			ElapsedTimeWidget.setText("00:00");
			pausePlayButton.setBackgroundResource(R.drawable.play_bg);
			CurrentSubtitleBlockIndex = 0;
			hideSubtitle();
		}
		
	}
	
	/**
	 * Only user drags update the label and the action time; the refresh loop's own setProgress
	 * calls are ignored.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		if (fromUser) { 
			LastActionTime = SystemClock.elapsedRealtime();
			elapsedTimeMediaController.setText(formatDuration(progress));
		}		
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// The current subtitle is hidden while the user drags.
		hideSubtitle();		
	}
	
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// A backward seek resets the index to 0 because the displayer only steps forward; from
		// there it skips the blocks that ended before the new position.
		if (seekBar.getProgress() < mVideo.getCurrentPosition()) {
			mVideo.seekTo(seekBar.getProgress());
			CurrentSubtitleBlockIndex = 0;
		} else {
			mVideo.seekTo(seekBar.getProgress());
		}		
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {		
		
		// Any touch counts as an action for the controller's auto-hide, even while locked.
		LastActionTime = SystemClock.elapsedRealtime();
		
		// While locked, every touch is consumed with a Locked! notice; otherwise it goes to the
		// gesture detector.
		if(ControlsLocked){
			setInformationText("Locked!");
			return true;
		}
		
		return gestureScanner.onTouchEvent(ev);		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		LastActionTime = SystemClock.elapsedRealtime();
		
		switch(keyCode) {		
			// Back, when unlocked, first closes the controller. With the controller closed, the
			// video pauses, Exiting... is shown, and the key falls through to the default handling
			// after the switch.
			case KeyEvent.KEYCODE_BACK:
				if(ControlsLocked) {
					setInformationText("Locked!");
					return true;
				}else{
					if(mediaController.isShown()) {
						hideMediaController(true);
						return true;
					}else{
						mVideo.pause();
						ElapsedTimeWidget.setVisibility(View.VISIBLE);
						ElapsedTimeWidget.setText("Exiting...");
				    }
				}
				break;
			// The centre and camera keys toggle the lock, hiding the controller when locking.
			case KeyEvent.KEYCODE_DPAD_CENTER:
			case KeyEvent.KEYCODE_CAMERA:								
				if(ControlsLocked){
					ControlsLocked = false;
					setInformationText("Unlocked!");					
				}else{
					ControlsLocked = true;
					setInformationText("Locked!");					
					if(mediaController.isShown()) {
						hideMediaController(true);						
					}
				}
				return true;
			// Trackball left seeks back by TrackballSeekRate and resets the subtitle index; the
			// key is consumed even when trackball use is off.
			case KeyEvent.KEYCODE_DPAD_LEFT:
				if(UseTrackball){
					if(ControlsLocked){
						setInformationText("Locked!");						
						return true;
					}else{
						hideSubtitle();
						if(!mediaController.isShown()) {
							showMediaController(false);						
						}
						int cPosition = mVideo.getCurrentPosition();
						seekBar.setProgress(cPosition - TrackballSeekRate);
						mVideo.seekTo(cPosition - TrackballSeekRate);
						CurrentSubtitleBlockIndex = 0;
					}
				}
				return true;												
			// Forward seeks keep the index, since the displayer catches up by stepping forward.
			case KeyEvent.KEYCODE_DPAD_RIGHT:
				if(UseTrackball){
					if(ControlsLocked){
						setInformationText("Locked!");
						return true;
					}else{
						hideSubtitle();
						if(!mediaController.isShown()) {
							showMediaController(false);						
						}
						int cPosition = mVideo.getCurrentPosition();
						seekBar.setProgress(cPosition + TrackballSeekRate);
						mVideo.seekTo(cPosition + TrackballSeekRate);
					}
				}
				return true;							
			default:
				return super.onKeyDown(keyCode, event);
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Shows the battery level scaled to a percentage: level 45 on a scale of 50 gives 90%.
	 */
	private BroadcastReceiver mBatteryInfoReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
				int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
				int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
				if (WidgetBattery) {
					BatteryWidget.setText(String.valueOf((level * 100) / scale) + "%");
				} 			
			}			
		}
		
	};
	
	/**
	 * Toggles playback from the controller's button and sets its icon to match the new state.
	 */
	@Override
    public void onClick(View v) {    	
    	
    	this.LastActionTime = SystemClock.elapsedRealtime();
    	
    	switch (v.getId()) {
			case R.id.pausePlay:
				if( mVideo.isPlaying() ) {					
					pausePlayback(true, false);					
					pausePlayButton.setBackgroundResource(R.drawable.play_bg);
				} else {					
					resumePlayback(true, false);					
					pausePlayButton.setBackgroundResource(R.drawable.pause_bg);
				}
				break;
			default:
				break;
		}
    }
	
	 /**
	  * Result of the bookmarks screen, which is started with request code 10. Seeks to the chosen
	  * Position and resumes, resetting the subtitle index for a backward jump.
	  */
	 @Override
	 protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		  
		 if (requestCode == 10 && resultCode == RESULT_OK) {
			 		    
		     Bundle bundle = data.getExtras();
		     int position = bundle.getInt("Position");
		     
		     if (position < mVideo.getCurrentPosition()){
		    	 CurrentSubtitleBlockIndex = 0;
		     }
		     
		     seekBar.setProgress(position);
		     mVideo.seekTo(position);
		     resumePlayback(true, false);
		     
		     if (WidgetElapsedTime) {
		    	 String elapsedTime = formatDuration(mVideo.getCurrentPosition());
		    	 ElapsedTimeWidget.setText(elapsedTime + " / " + VideoLength);
		    	 elapsedTimeMediaController.setText(elapsedTime);
		     }
		     
		 }
		 
	 }

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}
	
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// flingVelocity and direction hold the start and end Y, so start < end means the finger
		// moved down.
		int flingVelocity = (int) e1.getY();
		int direction = (int) e2.getY();
		int firstX = (int) e1.getX();
		int directionX = (int) e2.getX();		
		int deltaX = firstX - directionX; 
				
		if (deltaX < 0 ) {
			deltaX = Math.abs(deltaX);
		}
		
		//A mostly vertical downward fling toggles the media controller
		if ( flingVelocity < direction && deltaX < 50 ) {			
			if( mediaController.isShown() ) {
				hideMediaController(true);
			} else {
				showMediaController(true);
			}			
			return true;
		}		
		return false;
	}

	/**
	 * A long press switches between stretching the view to fill its parent (-1 is MATCH_PARENT)
	 * and the aspect-fitted size from adjustVideoViewSize. Without a known video size it only
	 * shows a toast.
	 */
	@Override
	public void onLongPress(MotionEvent e) {
		
		if (VideoWidth > 0 && VideoHeight > 0) {
			if( isZoomed) {
				adjustVideoViewSize();
				isZoomed = false;
			} else {
				android.view.ViewGroup.LayoutParams vvLayoutParams = mVideo.getLayoutParams();
				vvLayoutParams.height = -1;
				vvLayoutParams.width = -1;
				mVideo.setLayoutParams(vvLayoutParams);
				isZoomed = true;
			}
		} else {
			Toast.makeText(this, "Video zoom isn't supported on your phone.", Toast.LENGTH_SHORT).show();
	   }
		
	}

	@Override
	public boolean onScroll(MotionEvent previous, MotionEvent current, float distanceX, float distanceY) {

		// Horizontal drags seek only when gestures are enabled.
		if( ! UseGestures ) {
			return false;
		}
		// A step that moves more than 7 px downward returns false and does not seek.
		if ((int) distanceY < -7) {
			return false;
		}
		
		if( !mediaController.isShown() ) {
			showMediaController(false);
			hideSubtitle();
		}
		// distanceX is positive when the finger moves left, so a left drag seeks back. With a
		// multiplier of 1260, a 10 px right drag gives distanceX -10 and moves 12600 ms forward.
		// The product is cut to int, so moves under one pixel still seek.
		int move = (int) (distanceX * GestureSeekMultiplicator);
		int currentPosition = mVideo.getCurrentPosition();
		int newPositon = currentPosition - move;
		
		seekBar.setProgress(newPositon);
		mVideo.seekTo(newPositon);
		
		// Backward moves reset the subtitle index, as in onStopTrackingTouch.
		if (newPositon < currentPosition ) {
			CurrentSubtitleBlockIndex = 0;
		}
		
		return true;
		
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		
		// With PauseOnClick, a tap closes the controller if it is open, and otherwise toggles play
		// and pause with vibration. Without it, a tap closes the controller, resumes if the pause
		// image is showing, or else opens the controller.
		if (PauseOnClick) {
			if ( mediaController.isShown() ) {
				hideMediaController(true);
			} else if ( mVideo.isPlaying() ) {
				pausePlayback(true, true);
				pausePlayButton.setBackgroundResource(R.drawable.play_bg);
			} else {
				resumePlayback(true, true);
				pausePlayButton.setBackgroundResource(R.drawable.pause_bg);
			}
		} else {
			if( mediaController.isShown() ) {
				hideMediaController(true);						
			}else if( PauseIndicatorImage.isShown() ){
				resumePlayback(true, true);
				pausePlayButton.setBackgroundResource(R.drawable.pause_bg);				
			}else{
				showMediaController(true);									
			}
		}
		
		return true;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {		
		
        menu.add(0, OPTIONMENU_SYNC, 0, "Subtitle Sync")
					.setIcon(android.R.drawable.ic_menu_edit);			
        // Bookmarks are enabled only when videoPath names an existing file.
        if ( (new File(videoPath)).exists() ) {
			menu.add(0, OPTIONMENU_BOOKMARKS, 0, "Bookmarks")
	        		.setIcon(android.R.drawable.ic_menu_myplaces);
		}else{
	        menu.add(0, OPTIONMENU_BOOKMARKS, 0, "Bookmarks")
	        		.setIcon(android.R.drawable.ic_menu_myplaces)
	        		.setEnabled(false);
		}
        menu.add(0, OPTIONMENU_PREFERENCES, 0, "Preferences")
        	.setIcon(R.drawable.ic_menu_preferences);
        return true;
    }
		
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	
        switch (item.getItemId()) {
    	case OPTIONMENU_SYNC:
    		// Playback pauses while the dialog is open, and closing the dialog does not resume it.
    		pausePlayback(true, false);
    		
    		LayoutInflater inflater = getLayoutInflater();
    		View layout = inflater.inflate(R.layout.dialog_subtitle_sync,
                    (ViewGroup) findViewById(R.id.Id_Subtitle_Sync_root));

    		final EditText eText = (EditText) layout.findViewById(R.id.Id_Subtitle_Sync_EditText);
    		eText.setText(String.valueOf(SubtitleSyncDelay));    		
    		
    		AlertDialog.Builder builder = new AlertDialog.Builder(this);
    		builder.setView(layout);
    		builder.setTitle("Subtitle Sync");
    		builder.setIcon(R.drawable.ic_dialog_time);
    		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
    			@Override
    			public void onClick(DialogInterface dialog, int which) {
    				int timeToDelay;
    				try {
    					// The value is in milliseconds, positive to show subtitles later; a
    					// non-number leaves the delay unchanged.
    					timeToDelay = Integer.parseInt(eText.getText().toString());
    				} catch (NumberFormatException e) {
    					showToast("Invalid Number Format, Try Again", Toast.LENGTH_LONG);    				
    					return;
    				}    				
    				SubtitleSyncDelay = timeToDelay;    				
    			}
    		});
		
    		builder.setNegativeButton("Cancel", null);
    		builder.show();
    		return true;
    	case OPTIONMENU_BOOKMARKS:
    		pausePlayback(true, false);    		
    		Intent intent = new Intent(this, Activity_Bookmarks.class);
    		intent.putExtra("VideoPath", videoPath);
    		intent.putExtra("CurrentPosition", mVideo.getCurrentPosition());    		
    		// Request code 10 matches the check in onActivityResult.
    		startActivityForResult(intent, 10);    		
    		return true;    		
    	case OPTIONMENU_PREFERENCES:
    		startActivity(new Intent(this, Activity_Preferences.class));
    		return true;
    	default:
    		break;
        }
        return false;
    }
    
    /**
     * Parses an .srt file into the outer subtitleData on the caller's thread. isLoading marks a
     * parse in progress. Cancel sets a flag that is checked before each block, after which the
     * data is cleared.
     */
    class SubtitleParser {		 
    	
    	/**
    	 * Uptime at the start and total parse time in ms, the latter reported by
    	 * getProcessingTime.
    	 */
    	private long timeStart = 0, timeSpent = 0;
    	
    	private boolean StopParsing = false, isLoading = false;
    	    	
    	public SubtitleParser() {}
    	
		/**
		 * Reads the whole file with the platform default charset (null encoding) and drops \r so
		 * CRLF files split the same way. It then cuts the text into blocks at blank lines and
		 * turns each block into a holder. A block 12 / 00:00:01,000 --> 00:00:02,500 / Hello /
		 * World gives start 1000, end 2500 and text Hello<br>World, with <br> for Html.fromHtml.
		 * Each failure clears the data and the enable flag so the displayer stops.
		 */
		public void parseSubtitle(String subtitlePath) {
    		
			isLoading = true;			
    		timeStart = SystemClock.elapsedRealtime();    		
    		StopParsing = false;
			
    		// The new list replaces the field at once, so the displayer reads blocks as they are
    		// added.
    		subtitleData = new ArrayList<Object_SubtitleHolder>(2000);
    		String line;
    		String subtitleAsString;
    		
    		try {    			
				subtitleAsString = FileUtils.readFileToString(new File(subtitlePath), (String) null);
			} catch (IOException e) {
				Log.v("mVideoPlaye", "Unable to read subtitle file.\n" + e.toString());
				subtitleData.clear();
				SubtitleIsEnabled = false;
				isLoading = false;
				setInformationText("Unable to Parse Subtitle.");
				return;
			}
    		
    		//Drop all \r chars if any (same as replaceAll("\r",""))
    		if(subtitleAsString.contains("\r")){
    			subtitleAsString = subtitleAsString.replace("\r", "");
    		}
			
			// Extra blank lines give empty pieces, which trim to nothing and are skipped.
			String[] subtitleBlocks = subtitleAsString.split("\n\n");    
						
			try {
				for (int i = 0 ; i < subtitleBlocks.length; i++) {
					if( StopParsing ){
						subtitleData.clear();
						isLoading = false;
						SubtitleIsEnabled = false; 
						return;
					}				
					
					line = subtitleBlocks[i].trim();    			    			
					if (line.length() == 0) {
						continue;
					}
					String[] subBlockLines = line.split("\n");
					String subBlockLine;						
					String subtitleText = "";
					Object_SubtitleHolder SubInstance = new Object_SubtitleHolder();
					for(int j = 0 ; j < subBlockLines.length; j++) {
						subBlockLine = subBlockLines[j];
						// A first line without an arrow is the block's index number and is
						// skipped.
						if(j == 0 && ! subBlockLine.contains("-->")) {
							continue;
						}
						if ( subBlockLine.contains("-->") ) {
							String[] stt = subBlockLine.split("-->");
							int startTime=0, endTime=0;
							// Only a line with exactly one arrow sets the times; a time code that
							// fails to parse gives 0 for both ends.
							if (stt.length == 2){
								try {
									startTime = calculateTimeMarks(stt[0].trim());
									endTime = calculateTimeMarks(stt[1].trim());
								} catch (Exception e) {
									e.printStackTrace();
									startTime = 0;
									endTime = 0;
								}
								SubInstance.setStartTime(startTime);
								SubInstance.setEndTime(endTime);
							}							
						}else{
							// Text lines are joined with <br>, with none after the last line.
							if (j < subBlockLines.length - 1) {
								subtitleText = subtitleText + subBlockLine + "<br>";
							} else {
								subtitleText = subtitleText + subBlockLine;
							}							
						}
					}
					SubInstance.setSubText(subtitleText.trim());							
					subtitleData.add(SubInstance);
				}
			} catch (Exception e) {
				Log.v("mVideoPlayer", "An Error Occured While Parsing the Subtitle.");
				e.printStackTrace();
				setInformationText("Unable to Parse Subtitle");
				SubtitleIsEnabled = false;
				isLoading = false;
				subtitleData.clear();
				return;
			}
			
			timeSpent = (SystemClock.elapsedRealtime() - timeStart);
			
			Log.d("mVideoPlayer",  "Subtitle Parser Prosessing Time: " + timeSpent + " ms");    		
			subtitleData.trimToSize();
			isLoading = false;
    	}
    	
    	/**
    	 * Converts H:MM:SS,mmm to milliseconds: hours come from before the first colon, minutes
    	 * from between the colons, and seconds with the comma removed, which with three
    	 * millisecond digits is already in ms. 01:02:03,456 gives 3600000 + 120000 + 3456 =
    	 * 3723456. A code with no colon throws, and the caller turns that into 0.
    	 */
    	private int calculateTimeMarks(String timeCode) {
			
    		int MinutesMultiplier = 60000, HoursMultiplier = 3600000, milli = 0; 
			int firstIndexOf = timeCode.indexOf(":");
			int lastIndexOf = timeCode.lastIndexOf(":");
			String Hours = timeCode.substring(0, firstIndexOf);
			String Minutes = timeCode.substring(firstIndexOf + 1, lastIndexOf);			
			String Seconds = timeCode.substring(lastIndexOf + 1).replace(",", "");
			milli = Integer.parseInt(Hours) * HoursMultiplier;
			milli += Integer.parseInt(Minutes) * MinutesMultiplier; 
			milli += Integer.parseInt(Seconds);			
			return milli;
			
		}
    	    	
    	/**
    	 * Only sets the flag; the parse loop stops at its next block.
    	 */
    	public void Cancel(){
    		StopParsing = true;    		
    	}
    	
    	public boolean WasCancelled(){
    		return StopParsing;
    	}
    	
		/**
		 * Milliseconds taken by the last completed parse; 0 before any parse finishes.
		 */
		public int getProcessingTime() {
			return (int) timeSpent;
		}

		public boolean isLoading() {
			return isLoading;
		}		
    	
    }

}
