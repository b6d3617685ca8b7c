package afzkl.development.libmedia.subtitle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import afzkl.development.libmedia.VideoSurface;

import android.app.Activity;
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

@RunWith(RobolectricTestRunner.class)
public class SubtitleDisplayTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private SubtitleView playWithSubtitle(int offset) throws Exception {
		File video = tmp.newFile("movie.mp4");
		File srt = new File(tmp.getRoot(), "movie.srt");
		FileOutputStream out = new FileOutputStream(srt);
		out.write(("1\n00:00:02,000 --> 00:00:04,000\nHello\n\n").getBytes("UTF-8"));
		out.close();
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.getPath()),
				new ShadowMediaPlayer.MediaInfo(60000, 0));

		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		VideoSurface surface = new VideoSurface(activity);
		SubtitleView view = new SubtitleView(activity);
		view.setMediaPlayer(surface);
		view.setSubtitleOffset(offset);
		surface.setVideoPath(video.getPath());
		surface.start();

		view.loadTrack((SubtitleTrack) SubtitleScanner.parseSubtitles(srt.getPath(), video.getPath()).get(0));
		for (int i = 0; i < 300 && view.displayer == null; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return view;
	}

	private static String shownAt(SubtitleView view, long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
		return view.text == null ? null : view.text.toString();
	}

	@Test
	public void cueShowsDuringItsTime() throws Exception {
		SubtitleView view = playWithSubtitle(0);
		assertNull(shownAt(view, 1000));
		assertEquals("Hello", shownAt(view, 1500));
		assertNull(shownAt(view, 2000));
	}

	@Test
	public void offsetDelaysTheCue() throws Exception {
		SubtitleView view = playWithSubtitle(2000);
		assertNull(shownAt(view, 3000));
		assertEquals("Hello", shownAt(view, 1500));
	}
}
