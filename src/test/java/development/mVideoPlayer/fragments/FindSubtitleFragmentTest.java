/*
 * Tests the subtitle search screen against the fake sites started by SubtitleManagerTest, whose
 * helpers also build the OpenSubtitles XML-RPC replies. Each test attaches a FindSubtitleFragment
 * for a temporary "The Movie.mkv" to a bare Activity, or starts FindSubtitleActivity, and idles
 * the main looper so the search run on opening has finished before asserting. Saved subtitles land
 * next to the video under its base name with the subtitle's own extension.
 */
package development.mVideoPlayer.fragments;

import static afzkl.development.mVideoPlayer.subtitles.SubtitleManagerTest.OS_URL;
import static afzkl.development.mVideoPlayer.subtitles.SubtitleManagerTest.osEntry;
import static afzkl.development.mVideoPlayer.subtitles.SubtitleManagerTest.xmlRpcReply;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import afzkl.development.mVideoPlayer.R;
import afzkl.development.mVideoPlayer.dialogs.GetProDialog;
import afzkl.development.mVideoPlayer.subtitles.SubtitleManagerTest;
import app.development.mVideoPlayer.activities.FindSubtitleActivity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import sites.SiteServer;

@RunWith(RobolectricTestRunner.class)
public class FindSubtitleFragmentTest {

	/**
	 * One SubRip cue, used as the text of the subtitle inside the downloaded archive.
	 */
	static final String SRT = "1\n00:00:01,000 --> 00:00:02,000\nHello\n\n";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private SiteServer server;
	private File video;
	private FindSubtitleFragment fragment;

	@Before
	public void setUp() throws Exception {
		server = SubtitleManagerTest.startSites();
		// AsyncTask work then runs on the thread that starts it instead of a pool thread, so
		// results are ready once the main looper is idled.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		video = tmp.newFile("The Movie.mkv");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * commitNow adds the fragment at once, and the idle that follows lets the search started on
	 * opening finish.
	 */
	private void open() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		fragment = FindSubtitleFragment.newInstance(video.getPath());
		activity.getFragmentManager().beginTransaction()
				.add(android.R.id.content, fragment).commitNow();
		idle();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Builds an in-memory zip from name and text pairs; an odd number of arguments makes the last
	 * text lookup throw ArrayIndexOutOfBoundsException, and a name ending in / gives a directory
	 * entry.
	 */
	private static byte[] zip(String... namesAndTexts) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(bytes);
		for (int i = 0; i < namesAndTexts.length; i += 2) {
			zip.putNextEntry(new ZipEntry(namesAndTexts[i]));
			zip.write(namesAndTexts[i + 1].getBytes("UTF-8"));
		}
		zip.close();
		return bytes.toByteArray();
	}

	@Test
	public void searchesDownloadsAndSavesTheSubtitleBesideTheVideo() throws Exception {
		// The reply carries a session token and one search result whose download link points back
		// at the fake server.
		server.put(OS_URL, xmlRpcReply("<member><name>token</name><value>t</value></member>"
				+ "<member><name>data</name><value><array><data>"
				+ osEntry("The.Movie.DVDRip", "eng", "http://dl.opensubtitles.org/en/download/1")
				+ "</data></array></value></member>"));
		// The archive holds the SRT beside an .nfo file.
		server.put("dl.opensubtitles.org/en/download/1",
				zip("The.Movie.DVDRip.srt", SRT, "The.Movie.nfo", "info"));

		open();
		assertEquals(1, fragment.resultAdapter.getCount());
		assertEquals("The.Movie.DVDRip", fragment.resultAdapter.getItem(0).getReleaseName());

		fragment.resultsList.performItemClick(null, 0, 0);
		// Confirming the dialog opened by the tap downloads and extracts the archive.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE)
				.performClick();
		idle();

		// Saved as "The Movie.srt": the video's name without .mkv plus the entry's .srt extension.
		assertEquals(SRT, FileUtils.readFileToString(new File(tmp.getRoot(), "The Movie.srt"), "UTF-8"));
		assertEquals(fragment.getString(R.string.find_subtitle_extract_success),
				ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void proOnlySiteShowsGetProDialogAndKeepsTheFreeSite() throws Exception {
		open();
		// Requests are counted before switching site so the test can show that none are sent
		// afterwards.
		int requests = server.requests().size();

		// Menu item 2 picks a pro-only site: a GetProDialog appears, the selected site stays at
		// index 0 and no search request goes out.
		fragment.onOptionsItemSelected(new RoboMenuItem(2));

		assertTrue(ShadowDialog.getLatestDialog() instanceof GetProDialog);
		assertEquals(0, fragment.siteIndex);
		assertEquals(requests, server.requests().size());
	}

	@Test
	public void severalEntriesAskWhichOneAndAnExistingFileAsksBeforeOverwrite() throws Exception {
		File archive = tmp.newFile("subs.zip");
		// A directory entry and two subtitle files; only the two files are offered in the choice
		// dialog.
		FileUtils.writeByteArrayToFile(archive,
				zip("dir/", "", "cd1.srt", "one", "cd2.sub", "two"));
		File existing = new File(tmp.getRoot(), "The Movie.sub");
		FileUtils.writeStringToFile(existing, "old", "UTF-8");
		open();

		fragment.extractFromArchive(video.getPath(), archive.getPath());
		AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(2, choice.getListView().getAdapter().getCount());
		// Picking cd2.sub targets "The Movie.sub", which already exists, so a second dialog asks
		// first and the old text survives until it is confirmed.
		choice.getListView().performItemClick(null, 1, 1);

		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertNotSame(choice, confirm);
		assertEquals("old", FileUtils.readFileToString(existing, "UTF-8"));
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("two", FileUtils.readFileToString(existing, "UTF-8"));
	}

	@Test
	public void aSearchWithNoResultsSaysSo() throws Exception {
		// OpenSubtitles answers "data": false when nothing is found
		server.put(OS_URL, xmlRpcReply("<member><name>token</name><value>t</value></member>"
				+ "<member><name>data</name><value><boolean>0</boolean></value></member>"));
		// FindSubtitleActivity gets the video through the path extra and adds the fragment under
		// the tag "find_subtitle".
		ActivityController<FindSubtitleActivity> controller = Robolectric.buildActivity(
				FindSubtitleActivity.class, new Intent().putExtra("path", video.getPath())).setup();
		idle();

		// the search dialog's query comes back as a new intent
		controller.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "No Such Movie"));
		idle();

		fragment = (FindSubtitleFragment) controller.get().getFragmentManager()
				.findFragmentByTag("find_subtitle");
		// The fragment's query is now the text from the search intent.
		assertEquals("No Such Movie", fragment.getQuery());
		assertEquals(0, fragment.resultAdapter.getCount());
		TextView empty = (TextView) fragment.getView().findViewById(android.R.id.empty);
		// With no results the empty view is visible and shows the no-results string.
		assertTrue(empty.isShown());
		assertEquals(fragment.getString(R.string.find_subtitle_no_results), empty.getText().toString());
		// LogIn and the automatic search, then the dialog's search
		assertEquals(3, server.requests().size());
	}
}
