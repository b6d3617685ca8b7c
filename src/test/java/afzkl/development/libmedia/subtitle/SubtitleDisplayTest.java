/*
 * Checks subtitle timing, track selection and styling against a shadowed media player. The
 * view-level tests wire a SubtitleView to a VideoSurface by hand. The player tests start
 * VideoPlayerActivity through play and drive it with menu clicks, panel buttons and touches.
 * Playback time is advanced through shownAt, and asynchronous loads are awaited by polling with
 * waitFor.
 */
package afzkl.development.libmedia.subtitle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import afzkl.development.libmedia.VideoSurface;
import afzkl.development.libmedia.subtitle.font.TypefaceItem;
import afzkl.development.mVideoPlayer.R;
import afzkl.development.mVideoPlayer.database.DatabaseHelper;
import afzkl.development.mVideoPlayer.database.Singletons;
import afzkl.development.mVideoPlayer.database.VideoDatabase;
import afzkl.development.mVideoPlayer.libraryscanner.VideoItem;
import afzkl.development.mVideoPlayer.util.Directories;
import afzkl.development.mVideoPlayer.views.ColorPanelView;
import app.development.mVideoPlayer.activities.VideoPlayerActivity;
import development.mVideoPlayer.fragments.FileBrowserDialog;
import development.mVideoPlayer.fragments.FileItem;
import development.mVideoPlayer.fragments.SubtitleSettingsFragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class SubtitleDisplayTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Plays an empty video file that the shadow player reports as 60 seconds long, next to an SRT
	 * with one cue from 2 s to 4 s. Returns once the loaded track has a displayer or about 3 s
	 * have passed.
	 */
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
		// The offset is set before playback starts and before the track is loaded.
		view.setSubtitleOffset(offset);
		surface.setVideoPath(video.getPath());
		surface.start();

		view.loadTrack((SubtitleTrack) SubtitleScanner.parseSubtitles(srt.getPath(), video.getPath()).get(0));
		// Up to 300 rounds of a 10 ms sleep followed by a main looper idle. Unlike waitFor, this
		// does not fail when the displayer never appears.
		for (int i = 0; i < 300 && view.displayer == null; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return view;
	}

	private static String shownAt(SubtitleView view, long millis) {
		// idleFor advances the main looper clock, so successive calls within a test add up.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
		return view.text == null ? null : view.text.toString();
	}

	@Test
	public void cueShowsDuringItsTime() throws Exception {
		SubtitleView view = playWithSubtitle(0);
		// Clock steps of 1000, 1500 and 2000 ms reach 1 s, 2.5 s and 4.5 s in total: before,
		// inside and after the 2 to 4 s cue.
		assertNull(shownAt(view, 1000));
		assertEquals("Hello", shownAt(view, 1500));
		assertNull(shownAt(view, 2000));
	}

	@Test
	public void offsetDelaysTheCue() throws Exception {
		SubtitleView view = playWithSubtitle(2000);
		// A 2000 ms offset moves the cue to 4 to 6 s, so nothing shows at 3 s and the cue shows at
		// 4.5 s.
		assertNull(shownAt(view, 3000));
		assertEquals("Hello", shownAt(view, 1500));
	}

	// ---- in the player ----

	private File write(File dir, String name, byte[] data) throws Exception {
		File f = new File(dir, name);
		FileOutputStream out = new FileOutputStream(f);
		out.write(data);
		out.close();
		return f;
	}

	private static void waitFor(Callable<Boolean> done) throws Exception {
		// Same polling as playWithSubtitle, but the final assertion makes a timeout fail the test.
		for (int i = 0; i < 300 && !done.call(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.call());
	}

	/** A fresh library holding the video */
	private VideoDatabase library(String path) throws Exception {
		Singletons.reset(DatabaseHelper.class, VideoDatabase.class);
		VideoDatabase db = VideoDatabase.getInstance(RuntimeEnvironment.getApplication());
		// The row's filename, folder, title and folder name all come from the path itself.
		VideoItem item = new VideoItem(path);
		item.setFilename(new File(path).getName());
		item.setFolder(new File(path).getParent());
		item.setTitle(item.getFilename());
		item.setFolderName(item.getFolder());
		db.saveVideo(item, path);
		return db;
	}

	private static VideoPlayerActivity play(String path) throws Exception {
		// Registers the path with the shadow player as 60 seconds long, opens the player with a
		// one-entry video_paths list and waits for a subtitle displayer. So play fails unless the
		// player loads a subtitle for the video by itself.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(60000, 0));
		ArrayList<String> paths = new ArrayList<String>();
		paths.add(path);
		final VideoPlayerActivity activity = Robolectric.buildActivity(VideoPlayerActivity.class,
				new Intent().putStringArrayListExtra("video_paths", paths)).setup().get();
		waitFor(() -> activity.getSubtitleView().displayer != null);
		return activity;
	}

	@Test
	public void thePlayerShowsTheSubtitleBesideTheVideoInTheSetEncodingAndKeepsItsOffset() throws Exception {
		// The SRT below is written in ISO-8859-1, so the é reads back correctly only if the player
		// decodes it with this stored encoding.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("video_player_subtitle_encoding", "ISO-8859-1").commit();
		final String video = tmp.newFile("film.mp4").getPath();
		write(tmp.getRoot(), "film.srt", "1\n00:00:02,000 --> 00:00:04,000\nCaf\u00e9\n\n".getBytes("ISO-8859-1"));
		final VideoDatabase db = library(video);

		VideoPlayerActivity activity = play(video);
		SubtitleView view = activity.getSubtitleView();
		// After 1.5 s the 2 to 4 s cue is not shown yet. One more second puts the clock inside it.
		assertNull(shownAt(view, 1500));
		assertEquals("Caf\u00e9", shownAt(view, 1000));

		// ten steps of +0.2 s in the offset panel, then closing it stores the offset
		shadowOf(activity).clickMenuItem(12);
		shadowOf(Looper.getMainLooper()).idle();
		for (int i = 0; i < 10; i++)
			activity.findViewById(R.id.button_plus).performClick();
		// The cue now runs from 4 to 6 s. The next steps bring the clock to about 3 s, 4.5 s and
		// 6.5 s.
		assertEquals(2000, view.getSubtitleOffset());
		assertNull(shownAt(view, 500));
		assertEquals("Caf\u00e9", shownAt(view, 1500));
		assertNull(shownAt(view, 2000));
		shadowOf(activity).clickMenuItem(12);
		// The database is polled until it holds 2000, which lets the write land after the click
		// returns.
		waitFor(() -> db.getSubtitleOffset(video) == 2000);

		activity.finish();
		// the stored offset reaches the new player's view from a background task
		final SubtitleView again = play(video).getSubtitleView();
		waitFor(() -> again.getSubtitleOffset() == 2000);
	}

	private static String label(Menu menu, String part) {
		// Returns the title of the first item that contains part, with " *" added when checked.
		// Returns null otherwise, so the comparing assertion fails.
		for (int i = 0; i < menu.size(); i++) {
			MenuItem item = menu.getItem(i);
			if (item.getTitle().toString().contains(part))
				return item.getTitle() + (item.isChecked() ? " *" : "");
		}
		return null;
	}

	private static void pick(FileBrowserDialog browser, String name) {
		ListView list = (ListView) browser.getView().findViewById(android.R.id.list);
		// Clicks the first row whose file has exactly that name. Rows without a file are skipped,
		// and a missing name throws AssertionError.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			File f = ((FileItem) list.getAdapter().getItem(i)).file;
			if (f != null && name.equals(f.getName())) {
				list.performItemClick(null, i, i);
				return;
			}
		}
		throw new AssertionError(name + " not listed");
	}

	@Test
	public void theSubtitleMenuOffersEachTrackAndOpensOrDisablesOne() throws Exception {
		File dir = tmp.getRoot();
		// The video, its SRT and its IDX/SUB pair share a base name in one folder, with an MPL of
		// the same name in the app's external subtitles folder. mine.srt sits in a separate
		// folder.
		String video = write(dir, "film.mkv", SubtitleFormatsTest.mkvWithATextTrack()).getPath();
		write(dir, "film.srt", "1\n00:00:01,000 --> 00:00:02,000\nBeside\n\n".getBytes());
		write(dir, "film.idx", "size: 720x480\nid: fr, index: 0\n".getBytes());
		write(dir, "film.sub", SubtitleFormatsTest.b(0, 0, 1, 0xBA, 0x44, 0, 4, 0, 4, 1, 1, 0x89, 0xC3, 0xF8));
		write(Directories.getExternalDir(RuntimeEnvironment.getApplication(), Directories.subtitlesDir),
				"film.mpl", "[10][20]Folder\n".getBytes());
		File other = write(tmp.newFolder("other"), "mine.srt",
				"1\n00:00:00,000 --> 00:00:30,000\nMine\n\n".getBytes());

		final VideoPlayerActivity activity = play(video);
		// the platform's own menu, whose findItem also looks into submenus
		Menu menu = (Menu) Class.forName("com.android.internal.view.menu.MenuBuilder")
				.getConstructor(Context.class).newInstance(activity);
		activity.onCreateOptionsMenu(menu);
		// Track 1, the external SRT, carries the check mark of the track loaded at start.
		Menu tracks = menu.findItem(6).getSubMenu();
		assertEquals("Track 1 - [External] (SRT) *", label(tracks, "[External] (SRT)"));
		assertEquals("Track 2 - [French] (SUB/IDX)", label(tracks, "SUB/IDX"));
		assertEquals("Track 3 - [External] (MPL)", label(tracks, "MPL"));
		assertEquals("Track 4 - [German] (SRT)", label(tracks, "German"));

		// choosing the embedded track shows its cue at its time
		shadowOf(activity).clickMenuItem(1003);
		final SubtitleView view = activity.getSubtitleView();
		waitFor(() -> view.displayer != null && "Hello".equals(view.displayer.getCue(0).text));
		assertEquals("Hello", shownAt(view, 1500));

		// "open a subtitle file" browses for one; picking it loads and shows it
		shadowOf(activity).clickMenuItem(7);
		shadowOf(Looper.getMainLooper()).idle();
		FileBrowserDialog browser = (FileBrowserDialog) activity.getFragmentManager().findFragmentByTag("file_dialog");
		// The browser first moves into the other folder, then picks the file inside it.
		pick(browser, "other");
		pick(browser, "mine.srt");
		// Waits for a displayer that holds exactly the one cue of mine.srt, so that file has
		// replaced the embedded track.
		waitFor(() -> view.displayer != null && view.displayer.size() == 1
				&& "Mine".equals(view.displayer.getCue(0).text));
		assertEquals("Mine", shownAt(view, 500));

		// Item 8 turns subtitles off: no displayer remains and nothing is shown.
		shadowOf(activity).clickMenuItem(8);
		assertNull(view.displayer);
		assertNull(shownAt(view, 500));
	}

	@Test
	public void theSettingsPanelStylesTheSubtitleAndStoresTheStyle() throws Exception {
		String video = tmp.newFile("film.mp4").getPath();
		write(tmp.getRoot(), "film.srt", "1\n00:00:01,000 --> 00:00:02,000\nHi\n\n".getBytes());
		VideoPlayerActivity activity = play(video);
		shadowOf(activity).clickMenuItem(18);
		shadowOf(Looper.getMainLooper()).idle();
		SubtitleSettingsFragment panel = (SubtitleSettingsFragment) activity.getFragmentManager()
				.findFragmentById(R.id.video_player_root);

		// Progress 20 reads back below as size 32, both as the view's text size in sp and as the
		// stored preference.
		panel.onProgressChanged((SeekBar) activity.findViewById(R.id.subtitle_settings_subtitle_size), 20, true);
		panel.onProgressChanged((SeekBar) activity.findViewById(R.id.subtitle_settings_subtitle_location), 100, true);
		// Shadow and border are each toggled once and must end up stored as false.
		activity.findViewById(R.id.subtitle_settings_shadow_enabled).performClick();
		activity.findViewById(R.id.subtitle_settings_border_enabled).performClick();
		Spinner fonts = (Spinner) activity.findViewById(R.id.subtitle_settings_select_font);
		// Selects the entry whose TypefaceItem name is Monospace, which is also the font name
		// expected in the preferences.
		for (int i = 0; i < fonts.getCount(); i++)
			if (((TypefaceItem) fonts.getItemAtPosition(i)).getName().equals("Monospace"))
				fonts.setSelection(i);
		// the colour panel opens the picker; its top right corner is full red, and OK keeps it
		activity.findViewById(R.id.subtitle_settings_subtitle_color).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		View picker = activity.findViewById(R.id.subtitle_settings_color_picker_view);
		// x sits 40 dp in from the right edge, but at least 1 pixel, and y is 0, the top edge.
		float x = Math.max(1, picker.getWidth() - 40 * picker.getResources().getDisplayMetrics().density);
		picker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 0, 0));
		activity.findViewById(R.id.subtitle_settings_color_ok_button).performClick();
		assertEquals(0xFFFF0000, ((ColorPanelView) activity.findViewById(R.id.subtitle_settings_subtitle_color)).getColor());
		// Item 18 is selected a second time, just as the offset test selects item 12 twice, before
		// the view and the stored style are checked.
		shadowOf(activity).clickMenuItem(18);
		shadowOf(Looper.getMainLooper()).idle();

		SubtitleView view = activity.getSubtitleView();
		assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 32,
				activity.getResources().getDisplayMetrics()), view.textSize, 0.01f);
		// Each read below uses a default that cannot equal the expected value, so only a stored
		// value passes.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		assertEquals(32, prefs.getInt("video_player_subtitle_size", 0));
		assertEquals(100, prefs.getInt("video_player_subtitle_location", 0));
		assertEquals(0xFFFF0000, prefs.getInt("video_player_subtitle_color", 0));
		assertEquals(false, prefs.getBoolean("video_player_subtitle_shadow", true));
		assertEquals(false, prefs.getBoolean("video_player_subtitle_border", true));
		assertEquals("Monospace", prefs.getString("video_player_subtitle_font", null));
	}
}
