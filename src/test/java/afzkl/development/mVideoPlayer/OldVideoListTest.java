/*
 * Covers the video list, the video player, the crash report mail and the help screen. setUp fills
 * a Movies folder with two videos, a matching subtitle and a text file, and points the
 * video_directories preference at it. start builds Activity_VideoList and waits for its background
 * scan. The video_listing preference chooses between the folder view, used when it is unset, and
 * the flat view that "0" selects. Watched state, resume positions and crash reports live in the
 * app's private files, which tests write with Class_ReadWrite or check with getFileStreamPath.
 */
package afzkl.development.mVideoPlayer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/** The old version's video list, player resume file, crash report mail and help screen. */
@RunWith(RobolectricTestRunner.class)
public class OldVideoListTest {

	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	File dir;

	@Before
	public void setUp() throws Exception {
		// Only Alpha.mp4 and beta.AVI count as videos; the uppercase extension must still match,
		// and Alpha.srt marks Alpha as having a subtitle.
		dir = tmp.newFolder("Movies");
		new File(dir, "Alpha.mp4").createNewFile();
		new File(dir, "Alpha.srt").createNewFile();
		new File(dir, "beta.AVI").createNewFile();
		new File(dir, "notes.txt").createNewFile();
		// Set on the application's preferences before any activity is built, so the first scan
		// already reads this folder.
		PreferenceManager.getDefaultSharedPreferences(org.robolectric.RuntimeEnvironment.getApplication()).edit()
				.putString("video_directories", dir.getPath()).commit();
	}

	static void waitForScan(Activity_VideoList a) throws InterruptedException {
		// Polls isLoading up to 200 times at 20 ms without idling the looper, then idles once so
		// the main-thread work queued during the scan is applied.
		for (int i = 0; i < 200 && a.isLoading; i++) Thread.sleep(20);
		ShadowLooper.idleMainLooper();
	}

	static ActivityController<Activity_VideoList> start() throws InterruptedException {
		ActivityController<Activity_VideoList> c = Robolectric.buildActivity(Activity_VideoList.class).setup();
		waitForScan(c.get());
		return c;
	}

	/**
	 * A context-menu item whose menu info points at the given list position, which
	 * onContextItemSelected reads.
	 */
	static RoboMenuItem item(int id, final int position) {
		return new RoboMenuItem(id) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return new AdapterView.AdapterContextMenuInfo(null, position, 0);
			}
		};
	}

	@Test
	public void listsVideosOfTheFoldersByFolderOrFlat() throws Exception {
		Activity_VideoList a = start().get();
		// The folder view shows one entry, Movies, holding the 2 videos.
		assertEquals(1, a.getListAdapter().getCount());
		assertEquals("Movies", a.CurrentList.get(0).getName());
		assertEquals(2, a.CurrentList.get(0).SizeList());

		// Clicking the folder replaces CurrentList with its videos; clicking a video starts the
		// player with that video's full path.
		a.getListView().performItemClick(null, 0, 0);
		assertEquals("Alpha", a.CurrentList.get(0).getName());
		assertTrue(a.CurrentList.get(0).hasSubtitle());
		assertFalse(a.CurrentList.get(1).hasSubtitle());

		a.getListView().performItemClick(null, 1, 0);
		Intent play = shadowOf(a).getNextStartedActivity();
		assertEquals(Activity_VideoPlayer.class.getName(), play.getComponent().getClassName());
		assertEquals(new File(dir, "beta.AVI").getPath(), play.getStringExtra("VideoPath"));

		// With video_listing set to "0", a new list shows both videos directly.
		PreferenceManager.getDefaultSharedPreferences(a).edit().putString("video_listing", "0").commit();
		ActivityController<Activity_VideoList> c2 = start();
		assertEquals(2, c2.get().getListAdapter().getCount());
	}

	@Test
	public void marksWatchedAndKeepsItAfterARescan() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(org.robolectric.RuntimeEnvironment.getApplication()).edit()
				.putString("video_listing", "0").commit();
		Activity_VideoList a = start().get();
		// Item id 1 on row 0 marks Alpha as watched. The test waits for Watched_List.li to appear,
		// then a little longer, before a new list rescans.
		a.onContextItemSelected(item(1, 0));
		for (int i = 0; i < 100 && !a.getFileStreamPath("Watched_List.li").exists(); i++) Thread.sleep(20);
		Thread.sleep(100);
		Activity_VideoList b = start().get();
		assertTrue(b.CurrentList.get(0).isWatched());
		assertFalse(b.CurrentList.get(1).isWatched());
	}

	@Test
	public void aLongWatchedListIsReadWhole() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(org.robolectric.RuntimeEnvironment.getApplication()).edit()
				.putString("video_listing", "0").commit();
		StringBuilder list = new StringBuilder();
		// Two hundred other paths come before beta's, so beta is found watched only if the whole
		// file is read.
		for (int i = 0; i < 200; i++) list.append("/sdcard/Older/Some watched video " + i + ".avi\n");
		list.append(new File(dir, "beta.AVI").getPath() + "\n");
		new Class_ReadWrite().WriteToData(org.robolectric.RuntimeEnvironment.getApplication(), "Watched_List.li", list.toString());
		Activity_VideoList a = start().get();
		assertTrue(a.CurrentList.get(1).isWatched());
	}

	@Test
	public void playerShowsTheSubtitleOnTheFirstOpen() throws Exception {
		File video = new File(dir, "Alpha.mp4");
		// A CRLF srt with one cue from 0 to 60 s.
		Files.write(new File(dir, "Alpha.srt").toPath(), "1\r\n00:00:00,000 --> 00:01:00,000\r\nHello\r\n".getBytes());
		// The parser thread starts late, as on a busy device: the displayer thread gets there first.
		ShadowLog.stream = new PrintStream(System.out) {
			@Override
			public void println(String line) {
				if (line.contains("Subtitle Parser is Starting"))
					try { Thread.sleep(300); } catch (InterruptedException e) { }
			}
		};
		ActivityController<Activity_VideoPlayer> c = Robolectric.buildActivity(Activity_VideoPlayer.class,
				new Intent().putExtra("VideoPath", video.getPath()).putExtra("ResumePosition", 0)).setup();
		Activity_VideoPlayer p = c.get();
		for (int i = 0; i < 200 && !p.subtitleTextView.getText().toString().equals("Hello"); i++) {
			Thread.sleep(10);
			ShadowLooper.idleMainLooper();
		}
		// Turns the log stream off again so the sleeping hook cannot slow later tests.
		ShadowLog.stream = null;
		assertEquals("Hello", p.subtitleTextView.getText().toString());
		c.pause();
	}

	@Test
	public void deletedVideoStaysGoneInFlatMode() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(org.robolectric.RuntimeEnvironment.getApplication()).edit()
				.putString("video_listing", "0").commit();
		ActivityController<Activity_VideoList> c = start();
		Activity_VideoList a = c.get();
		// Item id 4 on row 0 asks for confirmation, and the positive button deletes the video
		// together with its subtitle.
		a.onContextItemSelected(item(4, 0));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(new File(dir, "Alpha.mp4").exists());
		assertFalse(new File(dir, "Alpha.srt").exists());

		// A pause and resume must not bring the deleted video back.
		c.pause().resume();
		ShadowLooper.idleMainLooper();
		assertEquals(1, a.getListAdapter().getCount());
		assertEquals("beta", a.CurrentList.get(0).getName());
	}

	@Test
	public void renamesTheVideoAndItsSubtitle() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(org.robolectric.RuntimeEnvironment.getApplication()).edit()
				.putString("video_listing", "0").commit();
		Activity_VideoList a = start().get();
		// Item id 3 opens the rename dialog. The new name is given with its extension, and the
		// subtitle follows the video's new base name.
		a.onContextItemSelected(item(3, 0));
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		((TextView) d.findViewById(R.id.Id_RenameDialog_NewFilename_EditText)).setText("Gamma.mp4");
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(new File(dir, "Gamma.mp4").exists());
		assertTrue(new File(dir, "Gamma.srt").exists());
		assertEquals("Gamma", a.CurrentList.get(0).getName());
	}

	@Test
	public void playerReadsTheSrtBesideTheVideoAndOpensItsBookmarks() throws Exception {
		File video = new File(dir, "Alpha.mp4");
		// Two CRLF cues; the first has two text lines.
		Files.write(new File(dir, "Alpha.srt").toPath(),
				"1\r\n00:00:01,500 --> 00:00:03,000\r\nHello\r\nthere\r\n\r\n2\r\n01:02:03,456 --> 01:02:04,000\r\nBye\r\n".getBytes());
		Intent i = new Intent().putExtra("VideoPath", video.getPath()).putExtra("ResumePosition", 0);
		Activity_VideoPlayer p = Robolectric.buildActivity(Activity_VideoPlayer.class, i).setup().get();
		assertTrue(p.SubtitleAvailable);
		p.subParser.parseSubtitle(p.subtitlePath);
		assertEquals(2, p.subtitleData.size());
		assertEquals(1500, p.subtitleData.get(0).getStartTime());
		// The first cue's two text lines are joined with <br>.
		assertEquals("Hello<br>there", p.subtitleData.get(0).getSubText());
		// 01:02:03,456 is (3600 + 120 + 3) × 1000 + 456 = 3723456 ms.
		assertEquals(3723456, p.subtitleData.get(1).getStartTime());

		p.mVideo.seekTo(7000);
		// Menu item 1 opens the bookmarks screen with the player's current position in
		// CurrentPosition.
		shadowOf(p).clickMenuItem(1);
		Intent bookmarks = shadowOf(p).getNextStartedActivityForResult().intent;
		assertEquals(Activity_Bookmarks.class.getName(), bookmarks.getComponent().getClassName());
		assertEquals(7000, bookmarks.getIntExtra("CurrentPosition", -1));
	}

	@Test
	public void aVideoOfTheScreensAspectFillsTheScreen() throws Exception {
		Intent i = new Intent().putExtra("VideoPath", new File(dir, "Alpha.mp4").getPath()).putExtra("ResumePosition", 0);
		Activity_VideoPlayer p = Robolectric.buildActivity(Activity_VideoPlayer.class, i).setup().get();
		ShadowLooper.idleMainLooper();
		View parent = (View) p.mVideo.getParent();
		// Half the parent's size keeps the parent's aspect ratio, so the fitted size should fill
		// the parent exactly.
		p.VideoWidth = parent.getWidth() / 2;
		p.VideoHeight = parent.getHeight() / 2;
		// zoomed, then back to the fitted size
		p.onLongPress(null);
		p.onLongPress(null);
		assertEquals(parent.getWidth(), p.mVideo.getLayoutParams().width);
		assertEquals(parent.getHeight(), p.mVideo.getLayoutParams().height);
	}

	@Test
	public void scanCancelledByPauseRunsAgainOnResume() throws Exception {
		ActivityController<Activity_VideoList> c = start();
		Activity_VideoList a = c.get();
		// Pausing cancels the scan, and the two clears reproduce the state it leaves behind.
		c.pause();
		// What the scan thread leaves when it stops on the cancel flag.
		a.AllInformation.clear();
		a.CurrentList.clear();
		c.resume();
		waitForScan(a);
		// After resume the scan runs again, hides the loading screen and lists the one folder.
		assertEquals(View.GONE, a.LoadingScreen.getVisibility());
		assertEquals(1, a.getListAdapter().getCount());
	}

	@Test
	public void resumeFileOfADotNamedVideoIsTheOneTheListReads() throws Exception {
		// The leading dot is dropped from the resume file's name: .clip.mp4 keeps its position in
		// clip.loc as plain text.
		File video = new File(dir, ".clip.mp4");
		video.createNewFile();
		Intent i = new Intent().putExtra("VideoPath", video.getPath()).putExtra("ResumePosition", 0);
		ActivityController<Activity_VideoPlayer> p = Robolectric.buildActivity(Activity_VideoPlayer.class, i).setup();
		p.get().mVideo.seekTo(5000);
		p.pause();
		assertEquals("5000", new String(Files.readAllBytes(p.get().getFileStreamPath("clip.loc").toPath())).trim());

		// Hidden files are shown so the list includes .clip.mp4. Inside the folder it is the third
		// entry and reads 5000 from clip.loc.
		PreferenceManager.getDefaultSharedPreferences(p.get()).edit().putBoolean("show_hidden_files", true).commit();
		Activity_VideoList a = start().get();
		a.getListView().performItemClick(null, 0, 0);
		assertEquals("clip", a.CurrentList.get(2).getName());
		assertEquals(5000, a.CurrentList.get(2).getResumePositionMilli());
	}

	@Test
	public void storedCrashReportIsOfferedByMailOnce() throws Exception {
		// A stored report makes the list open a chooser that wraps an ACTION_SEND mail whose text
		// includes the report. The file is deleted, so a second start offers nothing.
		new Class_ReadWrite().WriteToData(org.robolectric.RuntimeEnvironment.getApplication(), "error_report.txt",
				"java.lang.RuntimeException: boom");
		Activity_VideoList a = start().get();
		Intent chooser = shadowOf(a).getNextStartedActivity();
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("boom"));
		assertFalse(a.getFileStreamPath("error_report.txt").exists());
		Activity_VideoList b = start().get();
		assertNull(shadowOf(b).getNextStartedActivity());
	}

	@Test
	public void helpScreenShowsTheHelpText() {
		// The help text must include the Subtitle Sync section.
		Activity_Help h = Robolectric.buildActivity(Activity_Help.class).setup().get();
		assertTrue(h.HelpText.getText().toString().contains("Subtitle Sync"));
	}
}
