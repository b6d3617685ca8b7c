/*
 * Tests the list of folder sources, which the fragment saves in the default shared preferences
 * under "identification_file_sources_v2" as paths joined by newlines. On the default screen a
 * folder is added through the FileBrowserDialog opened from the menu; on a sw600dp landscape
 * screen the fragment embeds a FileBrowserFragment and adds the folder that browser is showing.
 */
package development.mVideoPlayer.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import app.development.mVideoPlayer.activities.FileSourcesActivity;

import android.app.Activity;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class FileSourcesFragmentTest {

	/**
	 * Returns null while no source has been saved.
	 */
	private static String sources(Activity a) {
		return PreferenceManager.getDefaultSharedPreferences(a).getString("identification_file_sources_v2", null);
	}

	@Test
	public void folderPickedInTheDialogIsAddedAndItsButtonRemovesIt() {
		String storage = Environment.getExternalStorageDirectory().getPath();
		Environment.getExternalStorageDirectory().mkdirs();
		FileSourcesActivity activity = Robolectric.setupActivity(FileSourcesActivity.class);
		// Idling the main looper lets the activity's fragment transactions finish so the fragment
		// can be found by its tag.
		shadowOf(Looper.getMainLooper()).idle();
		FileSourcesFragment f = (FileSourcesFragment) activity.getFragmentManager()
				.findFragmentByTag("file_sources_list_fragment");

		// "Add" opens the folder picker at the storage list
		f.onOptionsItemSelected(new RoboMenuItem(0));
		shadowOf(Looper.getMainLooper()).idle();
		FileBrowserDialog dialog = (FileBrowserDialog) activity.getFragmentManager()
				.findFragmentByTag("file_dialog");
		ListView dirs = (ListView) dialog.getView().findViewById(android.R.id.list);
		// Tapping the first storage entry opens it, and OK then picks that directory as the new
		// source.
		dirs.performItemClick(null, 0, 0);
		dialog.getView().findViewById(afzkl.development.mVideoPlayer.R.id.btn_ok).performClick();
		assertEquals(storage, sources(activity));

		// Calling the selection callback directly appends a second path after a newline.
		f.onFileSelected(0, new java.io.File("/sdcard/Movies"));
		assertEquals(storage + "\n/sdcard/Movies", sources(activity));

		f.listView.measure(0, 0);
		f.listView.layout(0, 0, 480, 800);
		// The first row's button1 removes that row's entry, leaving only the path added second.
		f.listView.getAdapter().getView(0, null, f.listView).findViewById(android.R.id.button1).performClick();
		assertEquals("/sdcard/Movies", sources(activity));
	}

	@Test
	@Config(qualifiers = "sw600dp-land")
	public void tabletAddsTheFolderShownInItsBrowser() throws Exception {
		Environment.getExternalStorageDirectory().mkdirs();
		FileSourcesActivity activity = Robolectric.setupActivity(FileSourcesActivity.class);
		shadowOf(Looper.getMainLooper()).idle();
		FileSourcesFragment f = (FileSourcesFragment) activity.getFragmentManager()
				.findFragmentByTag("file_sources_list_fragment");
		final FileBrowserFragment browser = (FileBrowserFragment) f.getChildFragmentManager()
				.findFragmentById(afzkl.development.mVideoPlayer.R.id.fragment_file_browser);
		LibraryHost.waitFor(() -> browser.getAdapter() != null);
		browser.getListView().performItemClick(null, 0, 0);
		LibraryHost.waitFor(() -> browser.getCurrentDirectory() != null);

		// After the tap the embedded browser shows the storage root, which is the folder this
		// button adds.
		f.addFolderButton.performClick();
		assertEquals(Environment.getExternalStorageDirectory().getPath(), sources(activity));
		// the row's remove icon leaves the tap to the row, whose click removes the entry here
		assertFalse(f.listView.getAdapter().getView(0, null, f.listView).findViewById(android.R.id.button1).isClickable());
	}
}
