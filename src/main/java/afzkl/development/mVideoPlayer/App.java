/*
 * Sets up process-wide state when the application starts. It decides pro mode from the package
 * name, loads five typefaces from the assets into static fields and reads the debug logging flag.
 * It then copies the six saved sort choices into the SortSettings singleton. Other code reads
 * these statics, so they only hold their values after onCreate has run, and logDebug and
 * logWarning stay silent until then.
 */
package afzkl.development.mVideoPlayer;

import android.app.Application;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.util.Log;

public class App extends Application {

	/** Default settings for debug logging. */
	private static boolean debugLogging = false;

	/**
	 * Set once in onCreate, and true only when the installed package name equals the pro package
	 * string exactly.
	 */
	private static boolean proVersion = false;

	/**
	 * These typeface fields are null until onCreate assigns them, so views must not read them
	 * before the application is created.
	 */
	public static Typeface museoSans500;
	public static Typeface museoSans700;
	public static Typeface robotoLight;
	public static Typeface robotoRegular;
	public static Typeface robotoBold;

	/**
	 * Logs a debug message if debug logging is enabled.
	 * @param debugMessage The message to be logged.
	 */
	public static final void logDebug(final String debugMessage) {
		if (debugLogging)
			Log.d("mVideoPlayer", debugMessage);
	}

	/**
	 * Logs a warning message if debug logging is enabled.
	 * @param warningMessage The message to be logged.
	 */
	public static final void logWarning(final String warningMessage) {
		if (debugLogging)
			Log.w("mVideoPlayer", warningMessage);
	}

	public static boolean isProVersion() {
		return proVersion;
	}

	private SharedPreferences preferences;

	@Override
	public void onCreate() {
		super.onCreate();
		proVersion = this.getPackageName().equals("afzkl.development.mVideoPlayer.pro");

		museoSans500 = Typeface.createFromAsset(getAssets(), "fonts/MuseoSans 500.ttf");
		museoSans700 = Typeface.createFromAsset(getAssets(), "fonts/MuseoSans 700.ttf");
		robotoLight = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");
		robotoRegular = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");
		robotoBold = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Bold.ttf");

		debugLogging = PreferenceManager.getDefaultSharedPreferences(
			getApplicationContext()).getBoolean("advanced_print_debug",
			false);

		// Kept in a field because loadSortSettings reads it, so it must be assigned before that
		// call.
		preferences = PreferenceManager
			.getDefaultSharedPreferences(getApplicationContext());
		loadSortSettings();
	}

	/**
	 * Passes a null context to each setter so the values only go into memory and are not written
	 * back to the preferences they were just read from. The defaults here match the field
	 * initializers in SortSettings, so a fresh install starts with the same sorts either way.
	 */
	private void loadSortSettings() {
		int movies = preferences.getInt("sort_movies", 0);
		int shows = preferences.getInt("sort_tv_shows", 0);
		int eps = preferences.getInt("sort_tv_episodes", 8);
		int videos = preferences.getInt("sort_videos", 2);
		int folders = preferences.getInt("sort_folders", 10);
		int files = preferences.getInt("sort_files", 0);

		SortSettings sortSettings = SortSettings.getInstance();
		sortSettings.setMovieSort(null, movies);
		sortSettings.setTvShowSort(null, shows);
		sortSettings.setEpisodeSort(null, eps);
		sortSettings.setVideoSort(null, videos);
		sortSettings.setFolderSort(null, folders);
		sortSettings.setBrowseSort(null, files);
	}
}
