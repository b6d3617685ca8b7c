/*
 * Opens the edit-info fragment in LibraryHost for a movie row seeded with IMDb id tt1, checks the
 * title and year it prefills, types new values and presses save. It then reads the result back
 * from both MovieInfoStore and the VideoDatabase row for the same path, and expects the host
 * activity to be finishing.
 */
package development.mVideoPlayer.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import afzkl.development.mVideoPlayer.R;
import afzkl.development.mVideoPlayer.database.MovieInfoStore;
import afzkl.development.mVideoPlayer.database.VideoDatabase;
import afzkl.development.mVideoPlayer.imdb.MovieInfo;

import android.database.Cursor;
import android.widget.EditText;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EditInfoFragmentTest {

	@After
	public void reset() throws Exception {
		LibraryHost.resetStores();
	}

	@Test
	public void movieFieldsShowAndSaveTitleAndYearInTheirColumns() throws Exception {
		String path = "/sdcard/Movies/Heat.avi";
		// Type 0 with an id makes addVideo also store a MovieInfo titled "Show tt1" with year
		// "2001", which is where the expected field texts come from.
		LibraryHost.addVideo(path, 0, "tt1", -1, -1);
		LibraryHost host = Robolectric.setupActivity(LibraryHost.class);
		EditInfoFragment f = EditInfoFragment.newInstance(0, "tt1", null, path);
		host.show(f);

		EditText title = (EditText) f.getView().findViewById(R.id.edit_title);
		EditText year = (EditText) f.getView().findViewById(R.id.edit_year);
		assertEquals("Show tt1", title.getText().toString());
		assertEquals("2001", year.getText().toString());

		title.setText("Heat");
		year.setText("1995");
		f.getView().findViewById(R.id.btn_save).performClick();

		MovieInfo info = MovieInfoStore.getInstance(RuntimeEnvironment.getApplication()).getMovieInfo("tt1");
		assertEquals("Heat", info.getTitle());
		assertEquals("1995", info.getYear());
		Cursor c = VideoDatabase.getInstance(RuntimeEnvironment.getApplication()).getVideoByPath(path);
		c.moveToFirst();
		// The new title also lands in the video row found by path, not only in the movie info.
		assertEquals("Heat", c.getString(c.getColumnIndex("title")));
		assertEquals(path, c.getString(c.getColumnIndex("unique_path")));
		c.close();
		assertTrue(host.isFinishing());
	}
}
