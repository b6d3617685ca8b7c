/*
 * Starts MediaBrowserActivity under Robolectric with a fresh database and checks first-start
 * dialogs, phone and tablet layouts, menu actions, sorting and filtering, back navigation and
 * shake-to-resume. Preferences decide the start path: without installed_version the What's New
 * dialog shows, while startAgain sets a version and a file source so neither first-start dialog
 * appears. Movie rows are written with VideoDatabase before start, and assertMovies polls the
 * movies fragment's adapter because the list fills in later.
 */
package app.development.mVideoPlayer.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import afzkl.development.mVideoPlayer.R;
import afzkl.development.mVideoPlayer.SortSettings;
import afzkl.development.mVideoPlayer.database.DatabaseHelper;
import afzkl.development.mVideoPlayer.database.Singletons;
import afzkl.development.mVideoPlayer.database.VideoDatabase;
import afzkl.development.mVideoPlayer.dialogs.NoFileSourcesDialog;
import afzkl.development.mVideoPlayer.libraryscanner.ScannerService;
import afzkl.development.mVideoPlayer.libraryscanner.VideoItem;
import development.mVideoPlayer.fragments.MoviesFragment;
import development.mVideoPlayer.fragments.SlidingMenuFragment;
import development.mVideoPlayer.fragments.WhatsNewDialog;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.widget.CursorAdapter;
import android.widget.TextView;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MediaBrowserActivityTest {

	/**
	 * Backs movie rows with real files, so the tests that need the file to exist, or to be gone,
	 * can control that.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Before
	public void freshDatabase() throws Exception {
		// Drops the cached database singletons so no rows remain from earlier tests.
		Singletons.reset(DatabaseHelper.class, VideoDatabase.class);
	}

	private MediaBrowserActivity start() {
		// setup() runs the lifecycle through resume, and idling 600 ms lets delayed posts such as
		// dialogs run.
		MediaBrowserActivity activity = Robolectric.buildActivity(MediaBrowserActivity.class).setup().get();
		ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
		return activity;
	}

	@Test
	public void firstStartShowsWhatsNewOverTheMoviesList() {
		MediaBrowserActivity activity = start();

		Fragment movies = activity.getFragmentManager().findFragmentByTag("fragment_movies");
		assertTrue(movies instanceof MoviesFragment);
		assertTrue(movies.isVisible());
		// Tab 0 is the movies tab.
		assertEquals(0, activity.selectedTab);
		assertTrue(activity.getFragmentManager().findFragmentByTag("sliding_menu") instanceof SlidingMenuFragment);
		assertEquals(activity.getString(R.string.tab_movies),
				((TextView) activity.findViewById(R.id.title_breadcrumb)).getText().toString());

		WhatsNewDialog whatsNew = (WhatsNewDialog) activity.getFragmentManager().findFragmentByTag("what_is_new");
		assertTrue(whatsNew.getDialog().isShowing());
	}

	@Test
	public void whatsNewOkLeadsToTheFileSourcesScreen() {
		MediaBrowserActivity activity = start();
		WhatsNewDialog whatsNew = (WhatsNewDialog) activity.getFragmentManager().findFragmentByTag("what_is_new");

		((AlertDialog) whatsNew.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Lets the dismissal and its follow-up posts run before looking for the next dialog.
		ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);

		AlertDialog noSources = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(noSources instanceof NoFileSourcesDialog);
		assertTrue(noSources.isShowing());
		noSources.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();

		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(FileSourcesActivity.class.getName(), started.getComponent().getClassName());
	}

	private MediaBrowserActivity startAgain() {
		// installed_version 1 marks a later start, and one file source is set.
		PreferenceManager.getDefaultSharedPreferences(org.robolectric.RuntimeEnvironment.getApplication()).edit()
				.putInt("installed_version", 1).putString("identification_file_sources_v2", "/sdcard/Movies").commit();
		return start();
	}

	@Test
	public void laterStartWithSourcesShowsNoDialog() {
		MediaBrowserActivity activity = startAgain();

		assertEquals(null, activity.getFragmentManager().findFragmentByTag("what_is_new"));
		assertFalse(ShadowDialog.getLatestDialog() instanceof NoFileSourcesDialog);
	}

	@Test
	@Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
	public void tabletShowsTabsBesideTheInfoPane() {
		MediaBrowserActivity activity = startAgain();

		// The tablet layout has four action bar tabs and shows the info pane next to the movies
		// list.
		assertEquals(4, activity.getActionBar().getTabCount());
		assertTrue(activity.getFragmentManager().findFragmentByTag("fragment_movies").isVisible());
		assertTrue(activity.getFragmentManager().findFragmentByTag("fragment_video_info").isVisible());
		// Tab 1 is TV shows.
		activity.getActionBar().selectTab(activity.getActionBar().getTabAt(1));
		ShadowLooper.idleMainLooper();
		assertEquals(1, activity.selectedTab);
		assertTrue(activity.getFragmentManager().findFragmentByTag("fragment_tv_shows").isVisible());
	}

	@Test
	public void rescanWithoutNetworkAsksBeforeStartingTheScanner() {
		MediaBrowserActivity activity = startAgain();
		// A null active network means no connection.
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

		// Item 13 is re-scan. Without a network it shows a warning and does not start the service;
		// the positive button starts ScannerService.
		activity.onOptionsItemSelected(new RoboMenuItem(13));
		AlertDialog warning = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(activity.getString(R.string.dialog_message_no_connection), shadowOf(warning).getMessage().toString());
		assertEquals(null, shadowOf(activity).getNextStartedService());
		warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();

		assertEquals(ScannerService.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());
	}

	/**
	 * Saves a movie row for a real, empty file with the given size and returns its path for the
	 * watch-state calls.
	 */
	private String movie(String title, long size) throws Exception {
		File file = tmp.newFile(title + ".avi");
		VideoItem item = new VideoItem(file.getPath());
		item.setFilename(file.getName());
		item.setTitle(title);
		item.setFolder(tmp.getRoot().getPath());
		item.setFolderName(tmp.getRoot().getName());
		item.setVideoType(0);
		item.setFileSize(size);
		VideoDatabase.getInstance(org.robolectric.RuntimeEnvironment.getApplication()).saveVideo(item, file.getPath());
		return file.getPath();
	}

	/** Waits for the shown movies list to hold the titles given, in that order. */
	private static void assertMovies(MediaBrowserActivity activity, String... titles) throws Exception {
		MoviesFragment movies = (MoviesFragment) activity.getFragmentManager().findFragmentByTag("fragment_movies");
		java.util.List<String> shown = null;
		// Polls up to 300 times with 10 ms of looper idling and 10 ms of sleep, about 6 seconds,
		// rebuilding the shown titles each round; the final assert reports the last list seen.
		for (int i = 0; i < 300 && !Arrays.asList(titles).equals(shown); i++) {
			ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
			Thread.sleep(10);
			CursorAdapter adapter = (CursorAdapter) movies.getAdapter();
			shown = new java.util.ArrayList<String>();
			for (int j = 0; adapter != null && j < adapter.getCount(); j++) {
				Cursor c = (Cursor) adapter.getItem(j);
				shown.add(c.getString(c.getColumnIndex("title")));
			}
		}
		assertEquals(Arrays.asList(titles), shown);
	}

	@Test
	public void sortAndFilterChoicesGoToTheMoviesList() throws Exception {
		SortSettings settings = SortSettings.getInstance();
		// The filter lives on the shared SortSettings instance, so it is reset to 0, show all,
		// before each such test.
		settings.setMovieFilter(0);
		movie("Cube", 200);
		movie("Alien", 100);
		movie("Brazil", 300);
		MediaBrowserActivity activity = startAgain();
		// The default order is by title, A to Z.
		assertMovies(activity, "Alien", "Brazil", "Cube");

		// Sort 5 orders by size, largest first: Brazil 300, Cube 200, Alien 100. The choice is
		// saved as "sort_movies".
		activity.onSortSelected(5);
		assertMovies(activity, "Brazil", "Cube", "Alien");
		assertEquals(5, PreferenceManager.getDefaultSharedPreferences(activity).getInt("sort_movies", -1));
		// Sort 1 orders by title, Z to A.
		activity.onSortSelected(1);
		assertMovies(activity, "Cube", "Brazil", "Alien");

		activity.onFilterSelected(1);
		assertEquals(1, settings.getMovieFilter());
	}

	@Test
	@Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
	public void tabletFilterSubmenuNarrowsTheMoviesList() throws Exception {
		SortSettings.getInstance().setMovieFilter(0);
		movie("Alien", 100);
		VideoDatabase db = VideoDatabase.getInstance(org.robolectric.RuntimeEnvironment.getApplication());
		// Brazil gets watched flag 0 with position 5000, so it is unfinished; Cube gets flag 1,
		// watched. Alien has no watch state.
		db.updateWatchState(0, 5000, movie("Brazil", 300));
		db.updateWatchState(1, 0, movie("Cube", 200));
		MediaBrowserActivity activity = startAgain();
		assertMovies(activity, "Alien", "Brazil", "Cube");

		// the filter submenu's items 10, 11 and 12: show all, unwatched only, unfinished only
		activity.onOptionsItemSelected(new RoboMenuItem(11));
		// Unwatched keeps Alien and Brazil; unfinished then keeps only Brazil, the one with a
		// resume position.
		assertMovies(activity, "Alien", "Brazil");
		activity.onOptionsItemSelected(new RoboMenuItem(12));
		assertMovies(activity, "Brazil");
		activity.onOptionsItemSelected(new RoboMenuItem(10));
		assertMovies(activity, "Alien", "Brazil", "Cube");
	}

	@Test
	public void scanProgressRefreshesTheMoviesList() throws Exception {
		SortSettings.getInstance().setMovieFilter(0);
		MediaBrowserActivity activity = startAgain();
		MoviesFragment movies = (MoviesFragment) activity.getFragmentManager().findFragmentByTag("fragment_movies");
		// Waits for the adapter so the empty count is taken from a loaded list.
		for (int i = 0; i < 300 && movies.getAdapter() == null; i++) {
			ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
			Thread.sleep(10);
		}
		assertEquals(0, movies.getAdapter().getCount());
		// Added after the list loaded, so it only shows up if the scan callbacks make the list
		// reload.
		movie("Alien", 100);

		ScannerService scanner = Robolectric.buildService(ScannerService.class).create().get();
		scanner.onScanStarted();
		// Reports one of one videos identified; assertMovies then waits for the refreshed list.
		scanner.onIdentifyProgress(1, 1);
		assertMovies(activity, "Alien");
	}

	@Test
	public void backLeavesEpisodesAndFolderVideosForTheirLists() {
		MediaBrowserActivity activity = startAgain();
		TextView breadcrumb = (TextView) activity.findViewById(R.id.title_breadcrumb);
		// Menu entry 1 opens TV shows, and opening a show switches to the episodes as tab 4.
		activity.onMenuSelected(1);
		activity.onOpenTvShow("Lost", "tt9");
		ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
		assertEquals(4, activity.selectedTab);
		assertTrue(activity.getFragmentManager().findFragmentByTag("fragment_tv_episodes").isVisible());

		// Back from the episodes returns to tab 1 and its breadcrumb.
		activity.onBackPressed();
		assertEquals(1, activity.selectedTab);
		assertEquals(activity.getString(R.string.tab_tvshows), breadcrumb.getText().toString());
		assertTrue(activity.getFragmentManager().findFragmentByTag("fragment_tv_shows").isVisible());

		activity.onMenuSelected(2);
		// Opening a folder appends "  ►  Clips" to the Videos breadcrumb.
		activity.onOpenFolder("Clips", "/sdcard/Clips");
		ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
		assertEquals(activity.getString(R.string.tab_videos) + "  \u25ba  Clips", breadcrumb.getText().toString());
		assertTrue(activity.getFragmentManager().findFragmentByTag("fragment_videos").isVisible());

		// Back from the folder's videos returns to the folder list on tab 2.
		activity.onBackPressed();
		assertEquals(2, activity.selectedTab);
		assertEquals(activity.getString(R.string.tab_videos), breadcrumb.getText().toString());
		assertTrue(activity.getFragmentManager().findFragmentByTag("fragment_folders").isVisible());
	}

	@Test
	@Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
	public void tabletBackLeavesTheEpisodesForTheShowTab() {
		MediaBrowserActivity activity = startAgain();
		activity.getActionBar().selectTab(activity.getActionBar().getTabAt(1));
		activity.onOpenTvShow("Lost", "tt9");
		ShadowLooper.idleMainLooper();
		assertEquals(4, activity.selectedTab);
		assertTrue(activity.getFragmentManager().findFragmentByTag("fragment_tv_episodes").isVisible());

		activity.onBackPressed();
		ShadowLooper.idleMainLooper();
		assertEquals(1, activity.selectedTab);
		// On tablets back removes the episodes fragment rather than hiding it, and the activity
		// stays open.
		assertEquals(null, activity.getFragmentManager().findFragmentByTag("fragment_tv_episodes"));
		assertTrue(activity.getFragmentManager().findFragmentByTag("fragment_tv_shows").isVisible());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void shakeResumesTheLastPlayedVideo() throws Exception {
		String path = movie("Heat", -1);
		VideoDatabase db = VideoDatabase.getInstance(org.robolectric.RuntimeEnvironment.getApplication());
		// A resume position of 5000 ms, and the last-played mark, make Heat the video to resume.
		db.updateWatchState(-1, 5000, path);
		db.updateLastPlayed(path);
		PreferenceManager.getDefaultSharedPreferences(org.robolectric.RuntimeEnvironment.getApplication()).edit()
				.putBoolean("media_browser_shake_to_resume", true).commit();
		SensorManager sensors = (SensorManager) org.robolectric.RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		// The accelerometer must exist before start so the shake detector can register with it.
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);
		MediaBrowserActivity activity = startAgain();

		// the setting started the detector: four quick jolts make a shake
		for (int i = 0; i < 5; i++) {
			Thread.sleep(60);
			// x alternates 0, 30, 0, 30, 0 over five events 60 ms apart, giving four jolts.
			shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] { i % 2 * 30f, 0, 0 }).build());
		}

		assertEquals(activity.getString(R.string.last_played_resuming), ShadowToast.getTextOfLatestToast());
		// The started intent opens LastPlayedShortcutActivity, which starts the player with the
		// one path and resume position 5000 and then finishes.
		Intent shortcut = shadowOf(activity).getNextStartedActivity();
		LastPlayedShortcutActivity resumer = Robolectric.buildActivity(LastPlayedShortcutActivity.class, shortcut).create().get();
		Intent play = shadowOf(resumer).getNextStartedActivity();
		assertEquals(VideoPlayerActivity.class.getName(), play.getComponent().getClassName());
		assertEquals(Arrays.asList(path), play.getStringArrayListExtra("video_paths"));
		assertEquals(5000, play.getIntExtra("resume_from", 0));
		assertTrue(resumer.isFinishing());
	}

	@Test
	public void shakeDoesNothingWhenTheLastPlayedFileIsGone() throws Exception {
		File file = new File(movie("Gone", -1));
		VideoDatabase.getInstance(org.robolectric.RuntimeEnvironment.getApplication()).updateLastPlayed(file.getPath());
		// The row stays in the database while its file is gone.
		assertTrue(file.delete());
		MediaBrowserActivity activity = startAgain();

		// Calls onShake directly, without sensors. With the file missing, neither a toast nor an
		// activity start follows.
		new LastPlayedToastListener(activity).onShake();

		assertEquals(null, ShadowToast.getLatestToast());
		assertEquals(null, shadowOf(activity).getNextStartedActivity());
	}
}
