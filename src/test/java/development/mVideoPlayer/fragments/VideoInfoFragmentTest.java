/*
 * Robolectric tests of VideoInfoFragment for an episode, a movie, a plain file and the tablet
 * options menu. Each test first stores library data through EpisodeDatabase, VideoDatabase,
 * MovieInfoStore or LibraryHost.addVideo. It then gives the fragment a one-path playlist, shows it
 * in a LibraryHost and polls until getVideoInfo is set. The checks read text views by id, started
 * intents and popup menu items, so loading must finish before any view is read.
 */
package development.mVideoPlayer.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import afzkl.development.mVideoPlayer.R;
import afzkl.development.mVideoPlayer.database.EpisodeDatabase;
import afzkl.development.mVideoPlayer.database.MovieInfoStore;
import afzkl.development.mVideoPlayer.database.VideoDatabase;
import afzkl.development.mVideoPlayer.imdb.EpisodeInfo;
import afzkl.development.mVideoPlayer.imdb.MovieInfo;
import afzkl.development.mVideoPlayer.libraryscanner.VideoItem;

import android.content.Intent;
import android.widget.PopupMenu;
import android.widget.TextView;

import app.development.mVideoPlayer.activities.IdentifyVideoActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPopupMenu;

@RunWith(RobolectricTestRunner.class)
public class VideoInfoFragmentTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@After
	public void reset() throws Exception {
		LibraryHost.resetStores();
	}

	/**
	 * Needs the fragment's view to exist, which holds once show and the wait have run.
	 */
	private static String text(VideoInfoFragment f, int id) {
		return ((TextView) f.getView().findViewById(id)).getText().toString();
	}

	@Test
	public void episodeShowsItsTitlePlotAndAirDate() throws Exception {
		String path = "/sdcard/Series/Lost.s01e02.avi";
		EpisodeInfo episode = new EpisodeInfo();
		episode.setEpisodeId("tt0002");
		episode.setShowId("tt9");
		episode.setEpisodeTitle("Pilot, part 2");
		episode.setSeason(1);
		episode.setEpisode(2);
		episode.setPlot("They explore the island.");
		episode.setAirDate(1096416000000L); // 29 Sep 2004 GMT
		EpisodeDatabase.getInstance(RuntimeEnvironment.getApplication()).saveEpisode(episode, true);
		// The video item carries the same season, episode and EpisodeInfo as the saved episode,
		// which ties the file to it.
		VideoItem item = new VideoItem(path);
		item.setTitle("Lost");
		item.setFilename("Lost.s01e02.avi");
		item.setFolder("/sdcard/Series");
		item.setFolderName("Series");
		item.setVideoType(1);
		item.setSeason(1);
		item.setEpisode(2);
		item.setEpisodeInfo(episode);
		// The row is stored under the same path later given to the fragment.
		VideoDatabase.getInstance(RuntimeEnvironment.getApplication()).saveVideo(item, path);

		LibraryHost host = Robolectric.setupActivity(LibraryHost.class);
		final VideoInfoFragment f = new VideoInfoFragment();
		// 4: the type is looked up in the library
		f.setPlaylist(new ArrayList<String>(Arrays.asList(path)), 0, 4, false);
		host.show(f);
		// The info arrives later, so the test waits for getVideoInfo before reading any view.
		LibraryHost.waitFor(() -> f.getVideoInfo() != null);

		// The title shown is the episode title, not the item title Lost.
		assertEquals("Pilot, part 2", text(f, R.id.video_info_title));
		assertTrue(text(f, R.id.video_info_description), text(f, R.id.video_info_description)
				.endsWith("They explore the island."));
		assertTrue(text(f, R.id.video_info_air_date), text(f, R.id.video_info_air_date)
				.endsWith("29 Sep 2004"));
		// With no watch state stored, the playback line starts with Play from the beginning.
		assertTrue(text(f, R.id.video_info_playback_state).startsWith("Play from the beginning"));
	}

	/**
	 * Same setup as the episode test, with type 4; it returns only once the info has loaded.
	 */
	private static VideoInfoFragment open(LibraryHost host, String path) throws Exception {
		final VideoInfoFragment f = new VideoInfoFragment();
		f.setPlaylist(new ArrayList<String>(Arrays.asList(path)), 0, 4, false);
		host.show(f);
		LibraryHost.waitFor(() -> f.getVideoInfo() != null);
		return f;
	}

	@Test
	public void movieShowsItsDetailsAndResumePoint() throws Exception {
		String path = "/sdcard/Movies/Heat.avi";
		LibraryHost.addVideo(path, 0, "tt1", -1, -1);
		MovieInfo movie = new MovieInfo();
		movie.setImdbId("tt1");
		movie.setTitle("Heat");
		movie.setYear("1995");
		movie.setGenres("Crime, Drama");
		movie.setDirector("Michael Mann");
		movie.setRating(8.3);
		movie.setPlot("A thief meets his match.");
		MovieInfoStore.getInstance(RuntimeEnvironment.getApplication()).insertMovieInfo(movie, true);
		// 65000 ms is 65 s, which the playback line shows as 01:05.
		VideoDatabase.getInstance(RuntimeEnvironment.getApplication()).updateWatchState(-1, 65000, path);

		VideoInfoFragment f = open(Robolectric.setupActivity(LibraryHost.class), path);

		assertEquals("Heat", text(f, R.id.video_info_title));
		assertTrue(text(f, R.id.video_info_year).endsWith("1995"));
		assertTrue(text(f, R.id.video_info_genre1).endsWith("Crime, Drama"));
		assertTrue(text(f, R.id.video_info_director1).endsWith("Michael Mann"));
		assertTrue(text(f, R.id.video_info_description).endsWith("A thief meets his match."));
		// The rating 8.3 is shown out of 10.
		assertEquals("8.3 / 10", text(f, R.id.video_info_rating));
		assertEquals("Resume from 01:05", text(f, R.id.video_info_playback_state));
	}

	@Test
	public void plainVideoShowsItsFileDetailsAndOffersIdentify() throws Exception {
		// This file has no library row: its title is the file name, and its type matches the .mp4
		// extension.
		File file = tmp.newFile("Holiday.mp4");
		LibraryHost host = Robolectric.setupActivity(LibraryHost.class);
		VideoInfoFragment f = open(host, file.getPath());

		assertEquals("Holiday.mp4", text(f, R.id.video_info_title));
		assertEquals("video/mp4", text(f, R.id.video_info_type1));
		assertEquals(file.getPath(), text(f, R.id.video_info_path));
		assertEquals("Not identified, tap to identify", text(f, R.id.video_info_playback_state));

		// With the video not identified, the playback button starts IdentifyVideoActivity with the
		// file path as its path extra.
		f.getView().findViewById(R.id.video_info_button_playback_state).performClick();
		Intent identify = shadowOf(host).getNextStartedActivity();
		assertEquals(IdentifyVideoActivity.class.getName(), identify.getComponent().getClassName());
		assertEquals(file.getPath(), identify.getStringExtra("path"));
	}

	@Test
	@Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
	public void tabletOptionsMarkWatchedAndThePaneReloads() throws Exception {
		final String path = "/sdcard/Movies/Heat.avi";
		LibraryHost.addVideo(path, 0, "tt1", -1, -1);
		final VideoInfoFragment f = open(Robolectric.setupActivity(LibraryHost.class), path);
		// In this wide landscape configuration the title text is upper-case.
		assertEquals("SHOW TT1", text(f, R.id.video_info_title));

		f.getView().findViewById(R.id.video_info_button_options).performClick();
		PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
		// Menu item 1 marks the video watched, and the test waits until the pane's reloaded info
		// reports watched.
		shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(1));
		LibraryHost.waitFor(() -> f.getVideoInfo().watched);

		f.getView().findViewById(R.id.video_info_button_options).performClick();
		popup = ShadowPopupMenu.getLatestPopupMenu();
		// Once the video is watched, item 1 is gone from the menu and item 2 clears the flag
		// again.
		assertNull(popup.getMenu().findItem(1));
		shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(2));
		LibraryHost.waitFor(() -> !f.getVideoInfo().watched);
	}
}
