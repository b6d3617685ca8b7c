/*
 * Robolectric tests of RenameFileDialog on real files in a JUnit temporary folder. The dialog is
 * shown through a LibraryHost activity, its edit text is set and OK is clicked. The tests then
 * check the files on disk, and the first test also checks the library row made by
 * LibraryHost.addVideo.
 */
package development.mVideoPlayer.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import afzkl.development.mVideoPlayer.database.VideoDatabase;

import android.app.AlertDialog;
import android.database.Cursor;
import android.os.Looper;
import android.widget.EditText;

import java.io.File;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RenameFileDialogTest {

	/**
	 * Each test gets a fresh directory that is deleted afterwards, so file names such as old.avi
	 * never clash between tests.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@After
	public void reset() throws Exception {
		LibraryHost.resetStores();
	}

	/**
	 * Idling the main looper runs the show transaction, so the fragment can be found by its tag
	 * and its dialog exists.
	 */
	private AlertDialog open(LibraryHost host, String path) {
		RenameFileDialog.newInstance(path).show(host.getFragmentManager(), "dialog");
		shadowOf(Looper.getMainLooper()).idle();
		return (AlertDialog) ((RenameFileDialog) host.getFragmentManager().findFragmentByTag("dialog")).getDialog();
	}

	@Test
	public void renamesTheVideoItsSubtitleAndItsLibraryRow() throws Exception {
		File video = tmp.newFile("old.avi");
		// A subtitle with the same base name lies beside the video, and the rename must carry it
		// from old.srt to new.srt.
		File srt = tmp.newFile("old.srt");
		// The library row is keyed by the full path, which getVideoByPath later queries under the
		// new path.
		LibraryHost.addVideo(video.getPath(), 2, null, -1, -1);
		LibraryHost host = Robolectric.setupActivity(LibraryHost.class);

		AlertDialog dialog = open(host, video.getPath());
		EditText name = (EditText) dialog.findViewById(afzkl.development.mVideoPlayer.R.id.dialog_rename_edittext);
		// The edit text starts with the current file name, extension included.
		assertEquals("old.avi", name.getText().toString());
		name.setText("new.avi");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The click's work runs when the looper idles, before anything on disk is checked.
		shadowOf(Looper.getMainLooper()).idle();

		File renamed = new File(tmp.getRoot(), "new.avi");
		assertTrue(renamed.exists());
		assertFalse(video.exists());
		assertTrue(new File(tmp.getRoot(), "new.srt").exists());
		assertFalse(srt.exists());
		Cursor c = VideoDatabase.getInstance(RuntimeEnvironment.getApplication()).getVideoByPath(renamed.getPath());
		// Exactly one row matches the new path, and its filename column was updated too.
		assertEquals(1, c.getCount());
		c.moveToFirst();
		assertEquals("new.avi", c.getString(c.getColumnIndex("filename")));
		c.close();
	}

	@Test
	public void anExistingNameIsRefused() throws Exception {
		File video = tmp.newFile("a.avi");
		// b.avi already exists on disk, so renaming a.avi to it must be refused and a.avi must
		// stay in place.
		tmp.newFile("b.avi");
		LibraryHost host = Robolectric.setupActivity(LibraryHost.class);
		AlertDialog dialog = open(host, video.getPath());
		((EditText) dialog.findViewById(afzkl.development.mVideoPlayer.R.id.dialog_rename_edittext)).setText("b.avi");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(video.exists());
	}
}
