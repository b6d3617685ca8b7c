/*
 * Runs a full library re-scan under Robolectric against a local SiteServer that answers the movie
 * database and IMDb requests, then checks the listener events and what each table holds. Three
 * videos and one text file sit in a temporary folder, stored as the only file source preference,
 * and their durations are registered with ShadowMediaPlayer. The test idles the main looper until
 * the listener reports "finished", then reads movies, movie info, the poster file, episodes and
 * folder videos back through the database singletons.
 */
package afzkl.development.mVideoPlayer.libraryscanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import afzkl.development.mVideoPlayer.database.DatabaseHelper;
import afzkl.development.mVideoPlayer.database.EpisodeDatabase;
import afzkl.development.mVideoPlayer.database.MovieInfoStore;
import afzkl.development.mVideoPlayer.database.Singletons;
import afzkl.development.mVideoPlayer.database.VideoDatabase;
import afzkl.development.mVideoPlayer.data_objects.EpisodeItem;
import afzkl.development.mVideoPlayer.imdb.EpisodeInfo;
import afzkl.development.mVideoPlayer.util.Directories;

import android.content.Context;
import android.database.Cursor;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.io.File;
import java.util.ArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import sites.SiteServer;

/**
 * Re-scan: the service walks the file sources, identifies each new video online (the sites are
 * the stand-in server) and fills the tables the Movies and TV shows tabs read.
 */
@RunWith(RobolectricTestRunner.class)
public class ScannerServiceTest {
	/**
	 * Each run gets a fresh folder, so its file-source path and saved rows never mix with those of
	 * other runs.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Listener callbacks in arrival order. The wait loop stops once "finished" appears, and the
	 * whole list is compared at the end.
	 */
	private final ArrayList<String> events = new ArrayList<String>();

	/**
	 * Creates an empty file and registers a duration for its path with ShadowMediaPlayer, because
	 * the empty file holds no media the player could measure.
	 */
	private File video(String name, int durationMs) throws Exception {
		File f = folder.newFile(name);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(f.getPath()), new ShadowMediaPlayer.MediaInfo(durationMs, 0));
		return f;
	}

	@Test
	public void rescanFillsMoviesAndEpisodes() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// Drops the cached database instances so the scan starts from empty tables; rows from an
		// earlier test would otherwise change the counts asserted below.
		Singletons.reset(DatabaseHelper.class, VideoDatabase.class, MovieInfoStore.class, EpisodeDatabase.class);
		// 8160000 ms is 136 minutes, 2520000 ms is 42 minutes and 90000 ms is 90 seconds.
		File movie = video("The.Matrix.1999.720p.BluRay.x264-GRP.avi", 8160000);
		video("Lost.S01E04.HDTV.mp4", 2520000);
		File clip = video("Beach day.mp4", 90000);
		// Not a video: the progress asserted below moves in thirds, matching the three videos
		// only.
		folder.newFile("notes.txt");
		// The folder path becomes the file-source preference that the scanner reads.
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putString("identification_file_sources_v2", folder.getRoot().getPath()).commit();

		// Each put maps a host and path to a canned JSON or byte reply. The find reply lists a
		// feature before the tv_series with the same title, and the assertions later expect the
		// series id tt0411008, so the feature entry must be passed over for an episode name. The
		// image URL in the details ends in _V1_, while the bytes are served at _V1_SX400_, and the
		// saved poster file is checked afterwards.
		SiteServer sites = SiteServer.start()
				.put("api.themoviedb.org/3/search/movie", "{\"results\":[{\"id\":603,\"title\":\"The Matrix\"}]}")
				.put("api.themoviedb.org/3/movie/603", "{\"id\":603,\"imdb_id\":\"tt0133093\"}")
				.put("app.imdb.com/title/maindetails?tconst=tt0133093", "{\"data\":{\"title\":\"The Matrix\",\"year\":\"1999\","
						+ "\"genres\":[\"Action\",\"Sci-Fi\"],\"rating\":8.7,\"plot\":{\"outline\":\"Neo wakes.\"},"
						+ "\"image\":{\"url\":\"http://ia.media-imdb.com/images/M/matrix._V1_.jpg\"}}}")
				.put("ia.media-imdb.com/images/M/matrix._V1_SX400_.jpg", new byte[300])
				.put("app.imdb.com/find", "{\"data\":{\"results\":[{\"label\":\"Search results\",\"list\":["
						+ "{\"type\":\"feature\",\"tconst\":\"tt9000001\",\"title\":\"Lost\",\"year\":\"2001\"},"
						+ "{\"type\":\"tv_series\",\"tconst\":\"tt0411008\",\"title\":\"Lost\",\"year\":\"2004\"}]}]}}")
				.put("app.imdb.com/title/maindetails?tconst=tt0411008", "{\"data\":{\"title\":\"Lost\",\"year\":\"2004\"}}")
				.put("app.imdb.com/title/episodes", "{\"data\":{\"seasons\":[{\"token\":\"1\",\"list\":[{\"tconst\":\"tt0636289\","
						+ "\"title\":\"Walkabout\",\"episode\":4,\"release_date\":{\"normal\":\"13 October 2004\"}}]}]}}")
				.put("app.imdb.com/title/maindetails?tconst=tt0636289", "{\"data\":{\"title\":\"Walkabout\",\"rating\":8.9,"
						+ "\"plot\":{\"outline\":\"Locke's past.\"}}}");
		// The callbacks only record what they receive; progress gets a percent sign appended.
		LibraryScanListener listener = new LibraryScanListener() {
			public void onScanStarted() {
				events.add("started");
			}

			public void onScanProgress(int progress) {
				events.add(progress + "%");
			}

			public void onScanFinished() {
				events.add("finished");
			}
		};
		// Registered statically before the service starts so that onScanStarted is not missed, and
		// removed in finally so later tests see no leftover listener.
		ScannerService.addListener(listener);
		try {
			// Start command with no flags and start id 1.
			Robolectric.buildService(ScannerService.class).create().startCommand(0, 1);
			// Polls up to 1500 times with 20 ms sleeps, about 30 seconds, idling the main looper
			// each time so that callbacks posted there are delivered.
			for (int i = 0; i < 1500 && !events.contains("finished"); i++) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(20);
			}
		} finally {
			ScannerService.removeListener(listener);
			sites.stop();
		}
		// With three videos, each one done adds a third: 100·1/3 and 100·2/3 appear truncated as
		// 33 and 66, then 100.
		assertEquals("[started, 33%, 66%, 100%, finished]", events.toString());

		// Only the Matrix file becomes a movie row. Its title and year match the IMDb details
		// reply.
		Cursor movies = VideoDatabase.getInstance(context).getMovies(0, 0, true);
		assertEquals(1, movies.getCount());
		movies.moveToFirst();
		assertEquals(movie.getPath(), movies.getString(movies.getColumnIndex("path")));
		assertEquals("The Matrix", movies.getString(movies.getColumnIndex("title")));
		assertEquals("1999", movies.getString(movies.getColumnIndex("year")));
		movies.close();
		// The genres array is stored joined with ", ".
		assertEquals("Action, Sci-Fi", MovieInfoStore.getInstance(context).getMovieInfo("tt0133093").getGenres());
		// The poster is saved in the poster directory under the IMDb id as its file name.
		assertTrue(new File(Directories.getExternalDir(context, Directories.posterDir), "tt0133093.jpg").exists());

		// Looks up the series id tt0411008 in season 1. item.title carries the show name, while
		// episodeTitle carries the episode title from the season list.
		ArrayList episodes = VideoDatabase.getInstance(context).getTvEpisodes("tt0411008", 1, 8, 0, true);
		assertEquals(1, episodes.size());
		EpisodeItem item = (EpisodeItem) episodes.get(0);
		assertEquals("Lost", item.title);
		assertEquals(4, item.episode);
		assertEquals("Walkabout", item.episodeTitle);
		// The episode's rating and plot come from the tt0636289 details reply, the entry listed
		// under season token "1".
		EpisodeInfo info = EpisodeDatabase.getInstance(context).getEpisode("tt0636289");
		assertEquals(8.9, info.getRating(), 0.01);
		assertEquals("Locke's past.", info.getPlot());

		// the clip is neither: it stays in its folder's Videos list as not identified
		Cursor videos = VideoDatabase.getInstance(context).getVideosInFolder(folder.getRoot().getPath(), 0, 0, true, true);
		assertEquals(1, videos.getCount());
		videos.moveToFirst();
		assertEquals(clip.getPath(), videos.getString(videos.getColumnIndex("path")));
		assertEquals("Beach day", videos.getString(videos.getColumnIndex("title")));
		videos.close();
	}
}
