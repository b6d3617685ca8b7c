/*
 * Plays videos in VideoPlayerActivity under Robolectric, where ShadowMediaPlayer serves paths
 * registered with addMediaInfo, each with a duration in milliseconds and no preparation delay.
 * Playback time moves only as the main looper is idled, so idleFor stands in for watching, and a
 * video ends once idled time passes its duration. Tests launch the player from an intent that
 * VideoPlayerActivity.start fires from a plain host activity, or from a hand-built video_paths
 * intent through play. Library-backed tests read results with column and poll through waitFor
 * where a write can land after the call that triggers it.
 */
package app.development.mVideoPlayer.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import afzkl.development.mVideoPlayer.R;
import afzkl.development.mVideoPlayer.database.DatabaseHelper;
import afzkl.development.mVideoPlayer.database.Singletons;
import afzkl.development.mVideoPlayer.database.VideoDatabase;
import afzkl.development.mVideoPlayer.dialogs.GetProDialog;
import afzkl.development.mVideoPlayer.libraryscanner.VideoItem;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.SeekBar;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerActivityTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void playsTheListFromTheResumePointWithTheSubtitleBesideIt() throws Exception {
		ArrayList<String> paths = new ArrayList<String>();
		for (String name : new String[] { "one.mp4", "two.mp4" }) {
			File video = tmp.newFile(name);
			paths.add(video.getPath());
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.getPath()),
					new ShadowMediaPlayer.MediaInfo(60000, 0));
		}
		// one.srt sits beside one.mp4 and holds a single cue from 6 to 8 seconds. The test expects
		// it to be the player's one subtitle track.
		FileOutputStream out = new FileOutputStream(new File(tmp.getRoot(), "one.srt"));
		out.write("1\n00:00:06,000 --> 00:00:08,000\nHello\n\n".getBytes("UTF-8"));
		out.close();

		Activity browser = Robolectric.buildActivity(Activity.class).setup().get();
		// start does not open the player itself but starts an intent from the given activity. The
		// shadow captures that intent so the player can be built from it, here resuming at 5000
		// ms.
		VideoPlayerActivity.start(browser, paths, 0, false, 5000);
		Intent intent = shadowOf(browser).getNextStartedActivity();
		VideoPlayerActivity activity = Robolectric.buildActivity(VideoPlayerActivity.class, intent)
				.setup().get();
		// Waits up to 300 rounds of 10 ms, about 3 seconds, for subtitle track 0 to be selected,
		// idling the looper so the result can be delivered.
		for (int i = 0; i < 300 && activity.subtitleTrackIndex != 0; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}

		assertTrue(activity.isPlaying());
		assertTrue(activity.getCurrentPosition() >= 5000);
		assertEquals(1, activity.subtitleTracks.size());
		assertEquals(0, activity.subtitleTrackIndex);

		activity.playNext();
		// 1500 ms of looper time lets the second video prepare and start after playNext.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		assertEquals(1, activity.currentIndex);
		assertTrue(activity.isPlaying());
	}

	@Test
	public void aSingleVideoClosesThePlayerWhenItEnds() throws Exception {
		File video = tmp.newFile("only.mp4");
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.getPath()),
				new ShadowMediaPlayer.MediaInfo(3000, 0));
		ArrayList<String> paths = new ArrayList<String>();
		paths.add(video.getPath());
		Intent intent = new Intent().putStringArrayListExtra("video_paths", paths);
		VideoPlayerActivity activity = Robolectric.buildActivity(VideoPlayerActivity.class, intent)
				.setup().get();
		// After 1000 ms the 3000 ms video is playing. Another 3000 ms takes the clock to 4000 ms,
		// past its end, and with one video in the list the activity finishes.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertTrue(activity.isPlaying());

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
		assertTrue(activity.isFinishing());
	}

	/**
	 * JUnit makes a new instance for each test method, so db starts null in every test and the
	 * first video call resets the database.
	 */
	private VideoDatabase db;

	/** A file the player can open, stored in a fresh library. */
	private String video(String name, int duration) throws Exception {
		if (db == null) {
			Singletons.reset(DatabaseHelper.class, VideoDatabase.class);
			db = VideoDatabase.getInstance(RuntimeEnvironment.getApplication());
		}
		String path = tmp.newFile(name).getPath();
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path),
				new ShadowMediaPlayer.MediaInfo(duration, 0));
		VideoItem item = new VideoItem(path);
		item.setFilename(name);
		item.setTitle(name);
		item.setFolder(tmp.getRoot().getPath());
		item.setFolderName(tmp.getRoot().getName());
		db.saveVideo(item, path);
		return path;
	}

	private int column(String path, String name) {
		Cursor c = db.getVideoByPath(path);
		c.moveToFirst();
		int value = c.getInt(c.getColumnIndex(name));
		c.close();
		return value;
	}

	/**
	 * Polls up to 300 times with 10 ms sleeps and main-looper idles, about 3 seconds. The final
	 * assertion makes a timeout fail the test.
	 */
	private static void waitFor(java.util.concurrent.Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 300 && !done.call(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.call());
	}

	private ActivityController<VideoPlayerActivity> play(String... paths) {
		Intent intent = new Intent().putStringArrayListExtra("video_paths",
				new ArrayList<String>(java.util.Arrays.asList(paths)));
		ActivityController<VideoPlayerActivity> c = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup();
		// One second of looper time lets the registered media prepare and start before the
		// controller is returned. The controller, not the activity, is returned so tests can drive
		// lifecycle steps such as pause.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		return c;
	}

	@Test
	public void theNextVideoPlaysAtCompletionAndTheEndedOneIsMarkedWatched() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("video_player_playback_complete_action", "1").commit();
		final String first = video("one.mp4", 3000), second = video("two.mp4", 60000);
		VideoPlayerActivity activity = play(first, second).get();

		// With the completion action preference set to "1", the 3000 ms first video ends within
		// this idle and index 1 plays. The watched mark for the first video is polled because it
		// may be written later, and the second must stay unmarked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
		assertEquals(1, activity.currentIndex);
		assertTrue(activity.isPlaying());
		waitFor(() -> column(first, "marked_watched") == 1);
		assertEquals(0, column(second, "marked_watched"));
	}

	@Test
	public void thePositionStoredOnPauseIsWhereTheVideoResumes() throws Exception {
		final String path = video("one.mp4", 60000);
		ActivityController<VideoPlayerActivity> first = play(path);
		first.get().seekToPosition(20000);
		shadowOf(Looper.getMainLooper()).idle();
		// Pausing stores the position, which is polled until it reaches at least 20000. The stored
		// value is then passed to start as the resume point.
		first.pause();
		waitFor(() -> column(path, "resume_position") >= 20000);

		Activity browser = Robolectric.buildActivity(Activity.class).setup().get();
		ArrayList<String> paths = new ArrayList<String>();
		paths.add(path);
		VideoPlayerActivity.start(browser, paths, 0, false, column(path, "resume_position"));
		VideoPlayerActivity activity = Robolectric.buildActivity(VideoPlayerActivity.class,
				shadowOf(browser).getNextStartedActivity()).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertTrue(activity.isPlaying());
		assertTrue(activity.getCurrentPosition() >= 20000);
	}

	@Test
	public void theMediaBarSeeksAndStepsByTheDefaultFfRwSpeed() throws Exception {
		VideoPlayerActivity activity = play(video("one.mp4", 120000)).get();
		SeekBar bar = activity.mediaBarFragment.getSeekBar();
		// onStopTrackingTouch turns the bar's 30000 ms progress into a seek, and the test accepts
		// a landing point below 31000 ms.
		bar.setProgress(30000);
		activity.mediaBarFragment.onStopTrackingTouch(bar);
		shadowOf(Looper.getMainLooper()).idle();
		int position = activity.getCurrentPosition();
		assertTrue(position >= 30000 && position < 31000);

		// The fast-forward button is expected to move the position by 20000 ms, checked within a
		// 1000 ms window above the position read before the click.
		activity.mediaBarFragment.getView().findViewById(R.id.btn_ff).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.getCurrentPosition() >= position + 20000);
		assertTrue(activity.getCurrentPosition() < position + 21000);
	}

	@Test
	public void snapshotShowsTheGetProDialog() throws Exception {
		VideoPlayerActivity activity = play(video("one.mp4", 60000)).get();
		shadowOf(activity).clickMenuItem(10);
		assertTrue(ShadowDialog.getLatestDialog() instanceof GetProDialog);
	}

	@Test
	public void theOtherPlayerSettingHandsTheFileToTheChosenApp() throws Exception {
		// Enabling the other-player preference and naming a package, with a resolvable view intent
		// registered for that package, makes start hand only the first path to that package
		// instead of opening the player.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("media_browser_use_other_player", true)
				.putString("media_browser_other_player", "other.player").commit();
		Intent view = new Intent(Intent.ACTION_VIEW).setPackage("other.player")
				.setDataAndType(android.net.Uri.parse("file:///sdcard/a.mp4"), "video/mp4");
		android.content.pm.ResolveInfo info = new android.content.pm.ResolveInfo();
		info.activityInfo = new android.content.pm.ActivityInfo();
		info.activityInfo.packageName = "other.player";
		info.activityInfo.name = "Player";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(view, info);

		Activity browser = Robolectric.buildActivity(Activity.class).setup().get();
		ArrayList<String> paths = new ArrayList<String>(java.util.Arrays.asList("/sdcard/a.mp4", "/sdcard/b.mp4"));
		VideoPlayerActivity.start(browser, paths, 0, false, 0);
		Intent started = shadowOf(browser).getNextStartedActivity();
		assertEquals("other.player", started.getPackage());
		assertEquals("file:///sdcard/a.mp4", started.getDataString());
	}

	@Test
	public void aViewIntentForAFilePlaysIt() throws Exception {
		String path = video("one.mp4", 60000);
		Intent intent = new Intent(Intent.ACTION_VIEW, android.net.Uri.fromFile(new File(path)));
		VideoPlayerActivity activity = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		// A file URI in an ACTION_VIEW intent becomes the first entry of videoPaths.
		assertEquals(path, activity.videoPaths.get(0));
		assertTrue(activity.isPlaying());
	}

	@Test
	public void repeatCurrentReplaysTheVideoInsteadOfClosing() throws Exception {
		VideoPlayerActivity activity = play(video("only.mp4", 3000)).get();
		// Menu item 16 is clicked twice. The assertions describe the state after the second click,
		// where the 3000 ms video starts over from near 0 when it ends instead of the activity
		// finishing.
		shadowOf(activity).clickMenuItem(16);
		shadowOf(activity).clickMenuItem(16);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
		assertTrue(!activity.isFinishing() && activity.isPlaying());
		assertTrue(activity.getCurrentPosition() < 2000);
	}
}
