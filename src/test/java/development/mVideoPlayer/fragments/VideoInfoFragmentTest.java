package development.mVideoPlayer.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import afzkl.development.mVideoPlayer.R;
import afzkl.development.mVideoPlayer.database.EpisodeDatabase;
import afzkl.development.mVideoPlayer.database.VideoDatabase;
import afzkl.development.mVideoPlayer.imdb.EpisodeInfo;
import afzkl.development.mVideoPlayer.libraryscanner.VideoItem;

import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VideoInfoFragmentTest {

	@After
	public void reset() throws Exception {
		LibraryHost.resetStores();
	}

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
		VideoItem item = new VideoItem(path);
		item.setFolder("Lost");
		item.setSubtitle("Lost.s01e02.avi");
		item.setCodec("/sdcard/Series");
		item.setResolution("Series");
		item.setPosition(1);
		item.setWidth(1);
		item.setHeight(2);
		item.setSubtitleTracks(episode);
		VideoDatabase.getInstance(RuntimeEnvironment.getApplication()).saveVideo(item, path);

		LibraryHost host = Robolectric.setupActivity(LibraryHost.class);
		final VideoInfoFragment f = new VideoInfoFragment();
		// 4: the type is looked up in the library
		f.setPlaylist(new ArrayList<String>(Arrays.asList(path)), 0, 4, false);
		host.show(f);
		LibraryHost.waitFor(() -> f.getVideoInfo() != null);

		assertEquals("Pilot, part 2", text(f, R.id.video_info_title));
		assertTrue(text(f, R.id.video_info_description), text(f, R.id.video_info_description)
				.endsWith("They explore the island."));
		assertTrue(text(f, R.id.video_info_air_date), text(f, R.id.video_info_air_date)
				.endsWith("29 Sep 2004"));
		assertTrue(text(f, R.id.video_info_playback_state).startsWith("Play from the beginning"));
	}
}
