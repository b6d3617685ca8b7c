/*
 * Drives the bookmark, preferences, colour picker, directory browser and video-folder screens
 * through Robolectric, reading their public fields and result intents directly. Bookmarks live in
 * a .bkm file named after the video in the same folder. The tests read that file only after
 * pausing the activity and expect it to be read back when a new activity starts.
 */
package afzkl.development.mVideoPlayer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.ContextMenu;
import android.widget.AdapterView;

import java.io.File;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

/** The old version's bookmarks screen, preferences and their pickers. */
@RunWith(RobolectricTestRunner.class)
public class OldScreensTest {

	/**
	 * Holds the video files, so each .bkm file lands beside its video in a fresh folder.
	 */
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void bookmarkIsSavedAndReadBack() throws Exception {
		File video = tmp.newFile("Film.mp4");
		// 65000 ms is shown as minutes and seconds, 01:05.
		Intent i = new Intent().putExtra("VideoPath", video.getPath()).putExtra("CurrentPosition", 65000);
		ActivityController<Activity_Bookmarks> c = Robolectric.buildActivity(Activity_Bookmarks.class, i).setup();
		Activity_Bookmarks b = c.get();
		assertEquals("01:05", b.EditPosition.getText().toString());
		b.EditLabel.setText("Car chase");
		b.AddButton.performClick();
		c.pause();
		// A bookmark is saved as position;label.
		assertEquals("65000;Car chase", FileUtils.readFileToString(new File(tmp.getRoot(), "Film.bkm"), "UTF-8"));

		// A second activity on the same video reads the file back. Clicking the bookmark finishes
		// with RESULT_OK and puts the position in the Position extra.
		Activity_Bookmarks again = Robolectric.buildActivity(Activity_Bookmarks.class, i).setup().get();
		assertEquals(1, again.getListAdapter().getCount());
		again.getListView().performItemClick(null, 0, 0);
		ShadowActivity s = shadowOf(again);
		assertEquals(Activity.RESULT_OK, s.getResultCode());
		assertEquals(65000, s.getResultIntent().getIntExtra("Position", -1));
	}

	@Test
	public void aLabelWithASemicolonIsReadAndSavedWhole() throws Exception {
		File video = tmp.newFile("Film.mp4");
		File bookmarks = new File(tmp.getRoot(), "Film.bkm");
		// Only the first semicolon separates the position from the label, both when the file is
		// read and when it is saved again.
		FileUtils.writeStringToFile(bookmarks, "65000;Car; chase", "UTF-8");
		ActivityController<Activity_Bookmarks> c = Robolectric.buildActivity(Activity_Bookmarks.class,
				new Intent().putExtra("VideoPath", video.getPath())).setup();
		assertEquals("Car; chase", c.get().Bookmarks.get(0).getLabel());
		c.pause();
		assertEquals("65000;Car; chase", FileUtils.readFileToString(bookmarks, "UTF-8"));
	}

	@Test
	public void deletingTheLastBookmarkEmptiesTheListAndTheFile() throws Exception {
		File video = tmp.newFile("Film.mp4");
		FileUtils.writeStringToFile(new File(tmp.getRoot(), "Film.bkm"), "1000;x", "UTF-8");
		Intent i = new Intent().putExtra("VideoPath", video.getPath());
		ActivityController<Activity_Bookmarks> c = Robolectric.buildActivity(Activity_Bookmarks.class, i).setup();
		// The RoboMenuItem supplies menu info for row 0, the row the context item acts on.
		c.get().onContextItemSelected(new RoboMenuItem(0) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return new AdapterView.AdapterContextMenuInfo(null, 0, 0);
			}
		});
		assertEquals(0, c.get().getListAdapter().getCount());
		c.pause();
		// Once the list is empty, pausing removes the file instead of leaving an empty one.
		assertFalse(new File(tmp.getRoot(), "Film.bkm").exists());
	}

	@Test
	public void badBookmarkPositionsAreRejected() throws Exception {
		Intent i = new Intent().putExtra("VideoPath", tmp.newFile("Film.mp4").getPath());
		Activity_Bookmarks b = Robolectric.buildActivity(Activity_Bookmarks.class, i).setup().get();
		// Each of these is rejected: a lone number, seconds or minutes out of range, letters, and
		// more than three parts.
		for (String bad : new String[] { "90", "1:60", "61:00", "1:2:60", "a:b", "1:2:3:4" }) {
			b.EditPosition.setText(bad);
			b.AddButton.performClick();
		}
		assertEquals(0, b.Bookmarks.size());
		// h:mm:ss is accepted: 1:02:05 is (3600 + 120 + 5) × 1000 = 3725000 ms.
		b.EditPosition.setText("1:02:05");
		b.AddButton.performClick();
		assertEquals(3725000, b.Bookmarks.get(0).getPosition());
	}

	@Test
	public void colourPreferenceOpensThePickerAndStoresItsResult() {
		ActivityController<Activity_Preferences> c = Robolectric.buildActivity(Activity_Preferences.class).setup();
		Activity_Preferences p = c.get();
		// The colour travels as the string form of a signed int; with nothing stored, the picker
		// is sent "-1".
		p.onPreferenceClick(p.SubtitleFontColor);
		Intent pick = shadowOf(p).getNextStartedActivityForResult().intent;
		assertEquals(Activity_ColorPickerDialog.class.getName(), pick.getComponent().getClassName());
		assertEquals("-1", pick.getStringExtra("color"));

		// The picker opened with a colour returns that same colour unchanged on OK.
		Activity_ColorPickerDialog picker = Robolectric.buildActivity(Activity_ColorPickerDialog.class,
				new Intent().putExtra("color", "-2136952640")).setup().get();
		picker.OK.performClick();
		String picked = shadowOf(picker).getResultIntent().getStringExtra("color");
		assertEquals("-2136952640", picked);

		// Passing the picker's result back to the preferences screen stores it under
		// subtitle_color.
		shadowOf(p).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("color", picked));
		assertEquals("-2136952640", PreferenceManager.getDefaultSharedPreferences(p).getString("subtitle_color", null));
	}

	@Test
	public void directoryBrowserEntersFoldersAndReturnsTheShownOne() throws Exception {
		// Three entries are created in the storage root and two are listed, with Movies first.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File root = Environment.getExternalStorageDirectory();
		new File(root, "Movies").mkdirs();
		new File(root, "a.txt").createNewFile();
		new File(root, ".hidden").mkdirs();
		Activity_DirectoryBrowser d = Robolectric.buildActivity(Activity_DirectoryBrowser.class).setup().get();
		assertEquals(2, d.getListAdapter().getCount());
		assertEquals("Movies", d.CurrentList.get(0).getName());
		// Clicking enters the folder, and OK returns the folder being shown, not the root.
		d.getListView().performItemClick(null, 0, 0);
		d.OkButton.performClick();
		assertEquals(new File(root, "Movies").getPath(), shadowOf(d).getResultIntent().getStringExtra("path"));
	}

	@Test
	public void videoFoldersAreAddedOnceAndReturnedJoined() {
		Activity_VideoDirectoriesPreference v = Robolectric.buildActivity(Activity_VideoDirectoriesPreference.class,
				new Intent().putExtra("paths", "/sdcard;/mnt/movies")).setup().get();
		// Entries are trimmed and their backslashes turned into slashes, so this one becomes
		// /mnt/tv. Adding /sdcard a second time changes nothing.
		v.addTextField.setText(" \\mnt\\tv ");
		v.addBtn.performClick();
		v.addTextField.setText("/sdcard");
		v.addBtn.performClick();
		assertEquals(3, v.getListAdapter().getCount());
		// OK joins the entries with semicolons in list order.
		v.okBtn.performClick();
		assertEquals("/sdcard;/mnt/movies;/mnt/tv", shadowOf(v).getResultIntent().getStringExtra("paths"));

		// An empty paths extra gives an empty list, not one blank entry.
		v = Robolectric.buildActivity(Activity_VideoDirectoriesPreference.class,
				new Intent().putExtra("paths", "")).setup().get();
		assertEquals(0, v.getListAdapter().getCount());
		v.addTextField.setText("/mnt/tv");
		v.addBtn.performClick();
		v.okBtn.performClick();
		assertEquals("/mnt/tv", shadowOf(v).getResultIntent().getStringExtra("paths"));
	}
}
