/*
 * Opens VideoInfoActivity for one library video under Robolectric. It checks what the option items
 * do to the stored row and to started intents, and how the info fragment handles two quick
 * selections. Before each test addVideo stores a video backed by a real temporary file. open
 * launches the activity on that path, and column reads the stored row back.
 */
package app.development.mVideoPlayer.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import afzkl.development.mVideoPlayer.database.DatabaseHelper;
import afzkl.development.mVideoPlayer.database.Singletons;
import afzkl.development.mVideoPlayer.database.VideoDatabase;
import afzkl.development.mVideoPlayer.R;
import afzkl.development.mVideoPlayer.libraryscanner.VideoItem;
import development.mVideoPlayer.fragments.VideoInfoFragment;

import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class VideoInfoActivityTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private VideoDatabase db;
	private String path;

	/**
	 * Resets the database singletons before saving. It then stores the video, whose path lies in a
	 * temporary folder made fresh for each test, and records a watch state for it through
	 * updateWatchState.
	 */
	@Before
	public void addVideo() throws Exception {
		Singletons.reset(DatabaseHelper.class, VideoDatabase.class);
		db = VideoDatabase.getInstance(RuntimeEnvironment.getApplication());
		path = tmp.newFile("Heat.avi").getPath();
		VideoItem item = new VideoItem(path);
		item.setFilename("Heat.avi");
		item.setTitle("Heat");
		item.setFolder(tmp.getRoot().getPath());
		item.setFolderName(tmp.getRoot().getName());
		item.setVideoType(0);
		db.saveVideo(item, path);
		db.updateWatchState(-1, 5000, path);
	}

	private VideoInfoActivity open() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoInfoActivity.class)
				.putStringArrayListExtra("video_paths", new ArrayList<String>(Arrays.asList(path)))
				.putExtra("title", "Heat");
		VideoInfoActivity activity = Robolectric.buildActivity(VideoInfoActivity.class, intent).setup().get();
		// Idling runs whatever setup posted to the main looper before the activity is handed to
		// the test.
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	private static String title(VideoInfoActivity activity) {
		TextView title = (TextView) activity.findViewById(R.id.video_info_title);
		// Returns null when the title view is missing, so the polling loop keeps waiting instead
		// of throwing.
		return title == null ? null : title.getText().toString();
	}

	/**
	 * Reads one integer column from the first row for path. The row exists because addVideo saved
	 * it.
	 */
	private int column(String name) {
		Cursor c = db.getVideoByPath(path);
		c.moveToFirst();
		int value = c.getInt(c.getColumnIndex(name));
		c.close();
		return value;
	}

	@Test
	public void markWatchedAndClearResumeChangeTheVideo() {
		VideoInfoActivity activity = open();

		// Option items are passed straight to onOptionsItemSelected by id. The assertions expect
		// id 1 to set marked_watched to 1, id 2 to set it back to 0, and id 8 to leave
		// resume_position at 0.
		activity.onOptionsItemSelected(new RoboMenuItem(1));
		assertEquals(1, column("marked_watched"));
		activity.onOptionsItemSelected(new RoboMenuItem(2));
		assertEquals(0, column("marked_watched"));
		activity.onOptionsItemSelected(new RoboMenuItem(8));
		assertEquals(0, column("resume_position"));
	}

	@Test
	public void theLastSelectedVideoIsShownWhenAnEarlierOneIsStillLoading() throws Exception {
		VideoInfoActivity activity = open();
		VideoInfoFragment info = (VideoInfoFragment) activity.getFragmentManager().findFragmentByTag("fragment_video_info");
		ArrayList<String> paths = new ArrayList<String>(Arrays.asList(path, tmp.newFile("Brazil.avi").getPath()));

		// Selects index 0 and then index 1 back to back. Brazil.avi is a plain file that was never
		// saved to the library, and the loop waits up to about 2 seconds for its file name to
		// show, so an earlier load finishing late must not overwrite it.
		info.setPlaylist(paths, 0, 3, false);
		info.setPlaylist(paths, 1, 3, false);
		for (int i = 0; i < 200 && !"Brazil.avi".equals(title(activity)); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("Brazil.avi", title(activity));
	}

	@Test
	public void identifyAndFindSubtitleOpenTheirScreensForTheVideo() {
		VideoInfoActivity activity = open();

		activity.onOptionsItemSelected(new RoboMenuItem(4));
		// getNextStartedActivity returns started intents in order and removes each one, so every
		// call sees the intent from the item just selected.
		Intent identify = shadowOf(activity).getNextStartedActivity();
		assertEquals(IdentifyVideoActivity.class.getName(), identify.getComponent().getClassName());
		assertEquals(path, identify.getStringExtra("path"));
		activity.onOptionsItemSelected(new RoboMenuItem(5));
		Intent subtitle = shadowOf(activity).getNextStartedActivity();
		assertEquals(FindSubtitleActivity.class.getName(), subtitle.getComponent().getClassName());
		assertEquals(path, subtitle.getStringExtra("path"));
	}

	@Test
	public void openWithAndEditInformationStartTheirScreens() {
		VideoInfoActivity activity = open();

		activity.onOptionsItemSelected(new RoboMenuItem(10));
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("file://" + path, view.getDataString());
		assertEquals("video/mp4", view.getType());
		activity.onOptionsItemSelected(new RoboMenuItem(11));
		Intent edit = shadowOf(activity).getNextStartedActivity();
		assertEquals(EditInfoActivity.class.getName(), edit.getComponent().getClassName());
		assertEquals(path, edit.getStringExtra("path"));
		// A default of -1 tells a missing extra apart from the video type 0 saved in addVideo.
		assertEquals(0, edit.getIntExtra("video_type", -1));
	}
}
