/*
 * Starts MediaBrowserActivity over a library of two videos whose files don't exist, and waits for
 * AutoDeleteDialogFragment under the "auto_delete_dialog" tag. It then unchecks one entry and
 * confirms, and waits until only the still-checked video has been removed from VideoDatabase.
 * setUp resets the store singletons and writes preferences before any activity starts.
 */
package afzkl.development.mVideoPlayer.dialogs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import afzkl.development.mVideoPlayer.database.DatabaseHelper;
import afzkl.development.mVideoPlayer.database.Singletons;
import afzkl.development.mVideoPlayer.database.VideoDatabase;
import afzkl.development.mVideoPlayer.libraryscanner.VideoItem;
import app.development.mVideoPlayer.activities.MediaBrowserActivity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.widget.ListView;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * At a later start the browser offers to remove library entries whose files are gone.
 */
@RunWith(RobolectricTestRunner.class)
public class AutoDeleteDialogFragmentTest {

	private VideoDatabase db;

	@Before
	public void setUp() throws Exception {
		Singletons.reset(DatabaseHelper.class, VideoDatabase.class);
		db = VideoDatabase.getInstance(RuntimeEnvironment.getApplication());
		// Both preferences are set before the activity starts; the source folder is the one the
		// saved paths are in.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putInt("installed_version", 1).putString("identification_file_sources_v2", "/sdcard/Movies").commit();
	}

	private void addMissing(String path) {
		VideoItem item = new VideoItem(path);
		item.setFilename(path.substring(path.lastIndexOf('/') + 1));
		item.setTitle(item.getFilename());
		item.setFolder("/sdcard/Movies");
		item.setFolderName("Movies");
		item.setVideoType(0);
		// The files are never created, so both rows point at missing files.
		db.saveVideo(item, path);
	}

	/** Runs the main looper while the background checks work, until the condition holds. */
	private void waitFor(java.util.concurrent.Callable<Boolean> condition) throws Exception {
		// Runs up to 100 rounds of a 20 ms sleep plus 600 ms of looper time, so that posted and
		// delayed tasks run. The final assert fails the test if the condition never held.
		for (int i = 0; i < 100 && !condition.call(); i++) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
		}
		assertTrue(condition.call());
	}

	@Test
	public void removesOnlyTheCheckedMissingVideos() throws Exception {
		addMissing("/sdcard/Movies/Kept.avi");
		addMissing("/sdcard/Movies/Gone.avi");
		final MediaBrowserActivity activity = Robolectric.buildActivity(MediaBrowserActivity.class).setup().get();

		waitFor(() -> activity.getFragmentManager().findFragmentByTag("auto_delete_dialog") != null);
		AutoDeleteDialogFragment fragment = (AutoDeleteDialogFragment) activity.getFragmentManager().findFragmentByTag("auto_delete_dialog");
		AlertDialog dialog = (AlertDialog) fragment.getDialog();
		ListView list = findList(dialog);
		// An index in pendingFiles matches a list position only after the header rows are added,
		// hence the offset.
		int kept = fragment.pendingFiles.indexOf("/sdcard/Movies/Kept.avi");
		// Unchecking Kept means only Gone should be removed when the positive button is pressed.
		list.setItemChecked(kept + list.getHeaderViewsCount(), false);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		// The removal finishes off the main thread, so it is polled as well.
		waitFor(() -> !db.hasVideo("/sdcard/Movies/Gone.avi"));
		assertTrue(db.hasVideo("/sdcard/Movies/Kept.avi"));
	}

	/** The dialog's own list, the one with the header row. */
	private static ListView findList(AlertDialog dialog) {
		// Gathers every view under the dialog's window and returns the first ListView that has a
		// header, or null if there is none.
		android.view.View root = dialog.getWindow().getDecorView();
		java.util.ArrayList<android.view.View> views = new java.util.ArrayList<android.view.View>();
		collect(root, views);
		for (android.view.View v : views)
			if (v instanceof ListView && ((ListView) v).getHeaderViewsCount() > 0)
				return (ListView) v;
		return null;
	}

	/**
	 * Adds v first and then its descendants, depth first.
	 */
	private static void collect(android.view.View v, java.util.ArrayList<android.view.View> out) {
		out.add(v);
		if (v instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++)
				collect(((android.view.ViewGroup) v).getChildAt(i), out);
	}
}
