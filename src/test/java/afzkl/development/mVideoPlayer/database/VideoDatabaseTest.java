/*
 * Exercises the table_videos rows of VideoDatabase on Robolectric's SQLite. setUp drops the
 * DatabaseHelper, VideoDatabase and PlaylistDatabase singletons so that each test gets a fresh
 * store. addMovie saves one row per path, and column reads an integer back through getVideoByPath.
 * The tests cover watch state, resume position and subtitle offset, play counts feeding the
 * dynamic lists of PlaylistDatabase, date-added order, and a store that starts from a version 5
 * file.
 */
package afzkl.development.mVideoPlayer.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import afzkl.development.mVideoPlayer.data_objects.MediaItem;
import afzkl.development.mVideoPlayer.data_objects.Playlist;
import afzkl.development.mVideoPlayer.libraryscanner.VideoItem;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The per-video state the player and the library screens keep in table_videos.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoDatabaseTest {
	private static final String PATH = "/sdcard/Movies/Heat.avi";
	private Context context;
	private VideoDatabase db;

	@Before
	public void setUp() throws Exception {
		context = RuntimeEnvironment.getApplication();
		// All three must be reset, because each is held as a static instance and would otherwise
		// keep the previous test's database.
		Singletons.reset(DatabaseHelper.class, VideoDatabase.class, PlaylistDatabase.class);
		db = VideoDatabase.getInstance(context);
	}

	private void addMovie(String path) {
		VideoItem item = new VideoItem(path);
		item.setFilename(path.substring(path.lastIndexOf('/') + 1));
		item.setTitle("Title of " + path);
		item.setFolder("/sdcard/Movies");
		item.setFolderName("Movies");
		item.setVideoType(0);
		// saveVideo has to return a positive value for every added row.
		assertTrue(db.saveVideo(item, path) > 0);
	}

	/**
	 * Expects a row to exist for path; if the cursor is empty, getInt fails after moveToFirst.
	 */
	private int column(String path, String name) {
		Cursor c = db.getVideoByPath(path);
		c.moveToFirst();
		int value = c.getInt(c.getColumnIndex(name));
		c.close();
		return value;
	}

	@Test
	public void watchStateResumeAndSubtitleOffsetRoundTrip() {
		addMovie(PATH);
		// updateWatchState returns the number of changed rows, which is 1 for the one saved video.
		assertEquals(1, db.updateWatchState(1, 90000, PATH));
		assertEquals(1, column(PATH, "marked_watched"));
		assertEquals(90000, column(PATH, "resume_position"));
		// -1 keeps the watched flag while the position is reset
		db.updateWatchState(-1, 0, PATH);
		assertEquals(1, column(PATH, "marked_watched"));
		assertEquals(0, column(PATH, "resume_position"));

		db.updateSubtitleOffset(-1500, PATH);
		assertEquals(-1500, db.getSubtitleOffset(PATH));
		// A path with no row reads as offset 0.
		assertEquals(0, db.getSubtitleOffset("/sdcard/unknown.avi"));
	}

	@Test
	public void lastPlayedCountsPlays() {
		addMovie(PATH);
		// Before any play, getRecentlyPlayed returns null rather than an empty cursor.
		assertNull(db.getRecentlyPlayed());
		db.updateLastPlayed(PATH);
		db.updateLastPlayed(PATH);
		Cursor c = db.getRecentlyPlayed();
		c.moveToFirst();
		assertEquals(PATH, c.getString(c.getColumnIndex("path")));
		c.close();
		// The two updateLastPlayed calls raised play_count to 2.
		assertEquals(2, column(PATH, "play_count"));

		// the dynamic lists put the played video first
		addMovie("/sdcard/Movies/Unseen.avi");
		PlaylistDatabase lists = PlaylistDatabase.getInstance(context);
		// The third Playlist argument picks the list as used here: 1 last played, 2 most played, 3
		// newest. "Newest" holds both saved videos.
		assertEquals(PATH, ((MediaItem) lists.getSortedVideos(new Playlist("Last played", 0, 1)).get(0)).path);
		assertEquals(PATH, ((MediaItem) lists.getSortedVideos(new Playlist("Most played", 0, 2)).get(0)).path);
		assertEquals(2, lists.getSortedVideos(new Playlist("Newest", 0, 3)).size());
	}

	@Test
	public void newestAndOldestSortByDateAdded() throws Exception {
		addMovie("/sdcard/Movies/B.avi");
		// The 5 ms sleep gives A a later date_added than B, so the two orders differ.
		Thread.sleep(5);
		addMovie("/sdcard/Movies/A.avi");
		for (int mode : new int[] { 9, 8 }) {
			Cursor c = db.getMovies(mode, 0, true);
			c.moveToFirst();
			// Mode 9 puts the later-added A first, and mode 8 the earlier B.
			assertEquals(mode == 9 ? "/sdcard/Movies/A.avi" : "/sdcard/Movies/B.avi",
					c.getString(c.getColumnIndex("path")));
			c.close();
		}
	}

	@Test
	public void upgradeFromVersion5WithNoVideosStillStoresScans() {
		// Builds a version 5 database file with the old tables and no rows before anything is
		// saved. The test then expects a save and getUniquePaths to work on top of it.
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("mvp_database.db"), null);
		old.execSQL("CREATE TABLE table_videos (_id INTEGER PRIMARY KEY AUTOINCREMENT, date_added INTEGER, "
				+ "path TEXT NOT NULL, filename TEXT NOT NULL, title TEXT NOT NULL, folder TEXT NOT NULL, "
				+ "folder_name TEXT NOT NULL, video_type INTEGER, hidden_file INTEGER)");
		old.execSQL("CREATE TABLE table_movie_info (_id INTEGER PRIMARY KEY, imdb_id TEXT)");
		old.execSQL("CREATE TABLE table_tv_info (_id INTEGER PRIMARY KEY, imdb_episode_id TEXT)");
		old.setVersion(5);
		old.close();

		addMovie(PATH);
		assertTrue(db.getUniquePaths().contains(PATH));
	}
}
