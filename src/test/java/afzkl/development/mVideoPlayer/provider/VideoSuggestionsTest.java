/*
 * Fills the video table with four items through VideoDatabase, then queries providers through the
 * content resolver. SearchSuggestionProvider gives search suggestions, and LiveFolderProvider
 * gives live-folder rows whose play intents point into VideoProvider. Watch state set with
 * updateWatchState changes each live-folder row's description and the resume position at the end
 * of its intent. The singletons are reset before each test so that only these four rows exist.
 */
package afzkl.development.mVideoPlayer.provider;

import static org.junit.Assert.assertEquals;

import afzkl.development.mVideoPlayer.database.DatabaseHelper;
import afzkl.development.mVideoPlayer.database.Singletons;
import afzkl.development.mVideoPlayer.database.VideoDatabase;
import afzkl.development.mVideoPlayer.database.VideoTable;
import afzkl.development.mVideoPlayer.libraryscanner.VideoItem;

import android.app.SearchManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.LiveFolders;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The library's videos as search suggestions and as a live folder, read from the program's
 * table_videos.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoSuggestionsTest {

	@Before
	public void setUp() throws Exception {
		// Clears cached helpers so each test sees only the four rows added next.
		Singletons.reset(DatabaseHelper.class, VideoDatabase.class, VideoTable.class);
		add("/sdcard/Movies/The Matrix.avi", "The Matrix");
		add("/sdcard/Movies/Matrix Reloaded.avi", "Matrix Reloaded");
		// This path lies under a dot folder, and both providers leave it out: "matrix" gives 2
		// suggestions instead of 3, and the live folder has 3 rows instead of 4.
		add("/sdcard/.private/Matrix Hidden.avi", "Matrix Hidden");
		add("/sdcard/Movies/Heat.avi", "Heat");
	}

	/**
	 * Fills the fields the queries read. Filename and folder are split at the last slash, for
	 * example "/sdcard/Movies" and "Heat.avi"; the folder name is fixed to "Movies" and the type
	 * to 0.
	 */
	private static void add(String path, String title) {
		VideoItem item = new VideoItem(path);
		item.setFilename(path.substring(path.lastIndexOf('/') + 1));
		item.setTitle(title);
		item.setFolder(path.substring(0, path.lastIndexOf('/')));
		item.setFolderName("Movies");
		item.setVideoType(0);
		VideoDatabase.getInstance(RuntimeEnvironment.getApplication()).saveVideo(item, path);
	}

	/**
	 * Passes arg as the only selection argument, or none when it is null; selection and sort order
	 * stay null.
	 */
	private static Cursor query(Uri uri, String arg) {
		return RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, null,
				arg == null ? null : new String[] { arg }, null);
	}

	@Test
	public void suggestsLibraryTitlesWithoutHiddenFiles() {
		Robolectric.setupContentProvider(SearchSuggestionProvider.class, SearchSuggestionProvider.AUTHORITY);
		Cursor c = query(Uri.parse("content://" + SearchSuggestionProvider.AUTHORITY + "/" + SearchManager.SUGGEST_URI_PATH_QUERY + "/matrix"), "matrix");
		// The first row is "Matrix Reloaded", which sorts before "The Matrix" by title.
		assertEquals(2, c.getCount());
		c.moveToFirst();
		assertEquals("Matrix Reloaded", c.getString(c.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1)));
		assertEquals("Matrix Reloaded", c.getString(c.getColumnIndex(SearchManager.SUGGEST_COLUMN_QUERY)));
	}

	@Test
	public void liveFolderListsVideosWithTheirPlayUri() {
		// Heat gets a watched flag of -1 with position 83000 ms, and The Matrix gets flag 1 with
		// position -1. These produce the "Resume" and "Watched" descriptions checked below.
		VideoDatabase.getInstance(RuntimeEnvironment.getApplication()).updateWatchState(-1, 83000, "/sdcard/Movies/Heat.avi");
		VideoDatabase.getInstance(RuntimeEnvironment.getApplication()).updateWatchState(1, -1, "/sdcard/Movies/The Matrix.avi");
		Robolectric.setupContentProvider(VideoProvider.class, VideoProvider.AUTHORITY);
		Robolectric.setupContentProvider(LiveFolderProvider.class, LiveFolderProvider.AUTHORITY);

		// Three rows in title order: Heat, Matrix Reloaded and The Matrix. The hidden video is
		// missing here too.
		Cursor c = query(LiveFolderProvider.VIDEOS_URI, null);
		assertEquals(3, c.getCount());
		c.moveToFirst();
		assertEquals("Heat", c.getString(c.getColumnIndex(LiveFolders.NAME)));
		// 83000 ms is 83 seconds, shown as 1min 23sec.
		assertEquals("Resume at 1min 23sec", c.getString(c.getColumnIndex(LiveFolders.DESCRIPTION)));
		long id = c.getLong(0);
		// The intent is the videos content URI, then the row id, then the resume position in
		// milliseconds.
		assertEquals(VideoProvider.Videos.CONTENT_URI + "/" + id + "/83000", c.getString(c.getColumnIndex(LiveFolders.INTENT)));
		c.moveToNext();
		// Matrix Reloaded has no watch state, so it plays from the start. Column 2 is read by
		// index and holds the description.
		assertEquals("Play from beginning", c.getString(2));
		c.moveToNext();
		assertEquals("Watched", c.getString(2));
		// A watched video's intent ends in /0, so playback starts at the beginning; column 3 holds
		// the intent.
		assertEquals(VideoProvider.Videos.CONTENT_URI + "/" + c.getLong(0) + "/0", c.getString(3));
	}

	@Test
	public void liveFolderGivesEachCallerItsOwnErrorRow() {
		// created twice; an unknown folder gets the error row
		Robolectric.setupContentProvider(LiveFolderProvider.class, LiveFolderProvider.AUTHORITY);
		// The second setup creates another instance. Each query below must still find its single
		// row, so closing the first cursor must leave the second query's row intact.
		Robolectric.setupContentProvider(LiveFolderProvider.class, LiveFolderProvider.AUTHORITY);
		// "music" is not a folder this provider serves, so the answer is the one error row.
		Uri unknown = Uri.parse("content://" + LiveFolderProvider.AUTHORITY + "/music");
		Cursor first = query(unknown, null);
		assertEquals(1, first.getCount());
		first.close();

		Cursor second = query(unknown, null);
		assertEquals(1, second.getCount());
		second.moveToFirst();
		assertEquals("No videos found", second.getString(second.getColumnIndex(LiveFolders.NAME)));
	}
}
