/*
 * Runs poster search against a local SiteServer that answers fixed IMDb and TMDb URLs. The first
 * test goes through EditInfoActivity: its menu opens FindPosterFragment, the second poster is
 * chosen, save finishes the activity, and the downloaded bytes must be in the poster folder. The
 * second test hosts the fragment alone for a title whose IMDb data has no image and whose TMDb
 * match is a TV show.
 */
package development.mVideoPlayer.fragments;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import afzkl.development.mVideoPlayer.R;
import afzkl.development.mVideoPlayer.data_objects.Metadata;
import afzkl.development.mVideoPlayer.util.Directories;

import android.content.Intent;

import app.development.mVideoPlayer.activities.EditInfoActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import sites.SiteServer;

@RunWith(RobolectricTestRunner.class)
public class FindPosterFragmentTest {

	@After
	public void reset() throws Exception {
		LibraryHost.resetStores();
	}

	@Test
	public void chosenSitePosterIsDownloadedAndSavedWithTheInfo() throws Exception {
		String path = "/sdcard/Movies/Heat.avi";
		LibraryHost.addVideo(path, 0, "tt1", -1, -1);
		// A recognisable 300-byte body lets the saved poster be compared byte for byte.
		byte[] image = new byte[300];
		Arrays.fill(image, (byte) 7);
		// The TMDb find reply maps tt1 to movie 949, whose images reply gives the poster path
		// served at the w342 URL.
		SiteServer sites = SiteServer.start()
				.put("app.imdb.com/title/maindetails?tconst=tt1", "{\"data\":{\"title\":\"Heat\",\"year\":\"1995\","
						+ "\"image\":{\"url\":\"http://ia.media-imdb.com/images/M/heat._V1_.jpg\"}}}")
				.put("api.themoviedb.org/3/find/tt1", "{\"movie_results\":[{\"id\":949}],\"tv_results\":[]}")
				.put("api.themoviedb.org/3/movie/949/images", "{\"posters\":[{\"file_path\":\"/heat.jpg\"}]}")
				.put("image.tmdb.org/t/p/w342/heat.jpg", image);
		try {
			Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditInfoActivity.class)
					.putExtra("video_type", 0).putExtra("imdb_id", "tt1").putExtra("path", path)
					.putExtra("title", "Heat");
			final EditInfoActivity activity = Robolectric.buildActivity(EditInfoActivity.class, intent).setup().get();
			EditInfoFragment edit = (EditInfoFragment) activity.getFragmentManager().findFragmentByTag("fragment_edit_info");
			edit.onOptionsItemSelected(new RoboMenuItem(0));
			// Runs the pending transaction so the poster fragment is already in the placeholder
			// when it is looked up.
			activity.getFragmentManager().executePendingTransactions();
			final FindPosterFragment find = (FindPosterFragment) activity.getFragmentManager()
					.findFragmentById(R.id.fragment_placeholder);
			LibraryHost.waitFor(() -> find.getAdapter() != null && find.getAdapter().getCount() == 2);
			// first the IMDb poster, then the TMDb ones
			assertEquals("http://ia.media-imdb.com/images/M/heat._V1_SX400_.jpg",
					((Metadata) find.getAdapter().getItem(0)).artist);
			assertEquals("http://image.tmdb.org/t/p/w342/heat.jpg", ((Metadata) find.getAdapter().getItem(1)).artist);

			// Choosing row 1 picks the TMDb poster; the wait lasts until the poster screen is
			// popped and the edit fragment has a view again.
			find.onListItemClick(null, null, 1, 0);
			LibraryHost.waitFor(() -> activity.getFragmentManager().getBackStackEntryCount() == 0
					&& edit.getView() != null);
			edit.getView().findViewById(R.id.btn_save).performClick();
			assertTrue(activity.isFinishing());
		} finally {
			// Stopping the server in finally keeps a failed assertion from leaving it running.
			sites.stop();
		}
		// The poster is saved under the IMDb id, as tt1.jpg in the poster folder.
		File poster = new File(Directories.getExternalDir(RuntimeEnvironment.getApplication(), Directories.posterDir),
				"tt1.jpg");
		assertArrayEquals(image, Files.readAllBytes(poster.toPath()));
	}

	@Test
	public void showListsItsTvPostersAndNoEmptyRowForAnImdbTitleWithoutPoster() throws Exception {
		SiteServer sites = SiteServer.start()
				.put("app.imdb.com/title/maindetails?tconst=tt9", "{\"data\":{\"title\":\"Lost\",\"year\":\"2004\"}}")
				.put("api.themoviedb.org/3/find/tt9", "{\"movie_results\":[],\"tv_results\":[{\"id\":4607}]}")
				.put("api.themoviedb.org/3/tv/4607/images", "{\"posters\":[{\"file_path\":\"/a.jpg\"},{\"file_path\":\"/b.jpg\"}]}");
		try {
			LibraryHost host = Robolectric.setupActivity(LibraryHost.class);
			final FindPosterFragment find = FindPosterFragment.newInstance("tt9", 1);
			host.show(find);
			LibraryHost.waitFor(() -> find.getAdapter() != null);
			// Two rows for the two TMDb posters: the missing IMDb image adds no row.
			assertEquals(2, find.getAdapter().getCount());
			assertEquals("http://image.tmdb.org/t/p/w342/b.jpg", ((Metadata) find.getAdapter().getItem(1)).artist);
		} finally {
			sites.stop();
		}
	}
}
