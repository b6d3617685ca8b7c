package app.development.mVideoPlayer.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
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
		FileOutputStream out = new FileOutputStream(new File(tmp.getRoot(), "one.srt"));
		out.write("1\n00:00:06,000 --> 00:00:08,000\nHello\n\n".getBytes("UTF-8"));
		out.close();

		Activity browser = Robolectric.buildActivity(Activity.class).setup().get();
		VideoPlayerActivity.start(browser, paths, 0, false, 5000);
		Intent intent = shadowOf(browser).getNextStartedActivity();
		VideoPlayerActivity activity = Robolectric.buildActivity(VideoPlayerActivity.class, intent)
				.setup().get();
		for (int i = 0; i < 300 && activity.subtitleTrackIndex != 0; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}

		assertTrue(activity.isPlaying());
		assertTrue(activity.getCurrentPosition() >= 5000);
		assertEquals(1, activity.subtitleTracks.size());
		assertEquals(0, activity.subtitleTrackIndex);

		activity.playNext();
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
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertTrue(activity.isPlaying());

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
		assertTrue(activity.isFinishing());
	}
}
