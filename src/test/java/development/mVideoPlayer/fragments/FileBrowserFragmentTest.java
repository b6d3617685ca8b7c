/*
 * Exercises the file browser fragment in LibraryHost against files made in the emulated external
 * storage, and checks FileListItem ordering and StorageUtils path rules directly. The browser's
 * top level is a storage list with no current directory; tapping an entry opens that directory,
 * whose first row leads back up. Listings are only checked after LibraryHost.waitFor has idled the
 * main looper until the expected state appears.
 */
package development.mVideoPlayer.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import afzkl.development.mVideoPlayer.util.StorageUtils;

import android.app.AlertDialog;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FileBrowserFragmentTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Collects the name field of each adapter row so a listing can be compared as a plain list of
	 * strings; every row must be a FileListItem.
	 */
	private static ArrayList<String> names(ListAdapter a) {
		ArrayList<String> names = new ArrayList<String>();
		for (int i = 0; i < a.getCount(); i++)
			names.add(((FileListItem) a.getItem(i)).name);
		return names;
	}

	@Test
	public void storageListThenFoldersVideosAndBackUp() throws Exception {
		File storage = Environment.getExternalStorageDirectory();
		new File(storage, "Extra").mkdirs();
		// notes.txt is not a video, so it is expected to be left out of the listing.
		for (String name : new String[] { "c.avi", "a.MKV", "notes.txt" })
			new File(storage, name).createNewFile();

		LibraryHost host = Robolectric.setupActivity(LibraryHost.class);
		final FileBrowserFragment f = FileBrowserFragment.newInstance();
		host.show(f);
		LibraryHost.waitFor(() -> f.getAdapter() != null && f.getAdapter().getCount() > 0);
		// At the top there is nothing to go up to, so navigateUp returns false.
		assertEquals(Arrays.asList("Internal storage", "Root"), names(f.getAdapter()));
		assertFalse(f.navigateUp());

		f.getListView().performItemClick(null, 0, 0);
		LibraryHost.waitFor(() -> f.getCurrentDirectory() != null);
		// the up entry leads back to the storage list; folders first, only video files
		assertEquals(Arrays.asList("Device storage", "Extra", "a.MKV", "c.avi"), names(f.getAdapter()));

		// Position 3 is c.avi; the playlist holds only the two videos in listed order, so its
		// index is 1, not 3, because the up row and the folder are not counted.
		f.getListView().performItemClick(null, 3, 0);
		assertEquals(Arrays.asList(new File(storage, "a.MKV").getPath(), new File(storage, "c.avi").getPath()),
				host.played);
		assertEquals(1, host.playExtras.getInt("index"));

		// From inside a directory navigateUp returns true and brings back the storage list, whose
		// current directory is null.
		assertTrue(f.navigateUp());
		LibraryHost.waitFor(() -> f.getCurrentDirectory() == null);
	}

	@Test
	public void aRenameShowsTheNewNameAtOnce() throws Exception {
		File storage = Environment.getExternalStorageDirectory();
		File video = new File(storage, "old.avi");
		video.createNewFile();
		LibraryHost host = Robolectric.setupActivity(LibraryHost.class);
		final FileBrowserFragment f = FileBrowserFragment.newInstance();
		host.show(f);
		LibraryHost.waitFor(() -> f.getAdapter() != null && f.getAdapter().getCount() > 0);
		f.getListView().performItemClick(null, 0, 0);
		LibraryHost.waitFor(() -> names(f.getAdapter()).contains("old.avi"));

		RenameFileDialog.newInstance(video.getPath()).show(host.getFragmentManager(), "dialog");
		// Idling the main looper lets the dialog fragment be added and its dialog created before
		// it is looked up by tag.
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = (AlertDialog) ((RenameFileDialog) host.getFragmentManager().findFragmentByTag("dialog")).getDialog();
		((EditText) dialog.findViewById(afzkl.development.mVideoPlayer.R.id.dialog_rename_edittext)).setText("new.avi");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		LibraryHost.waitFor(() -> names(f.getAdapter()).contains("new.avi"));
		assertFalse(names(f.getAdapter()).contains("old.avi"));
	}

	@Test
	public void filesSortByNameOrSizeWithFoldersFirst() throws Exception {
		File dir = tmp.newFolder("z");
		File small = tmp.newFile("b.avi");
		File big = tmp.newFile("a.avi");
		// a.avi gets 100 bytes while b.avi stays empty, so a plain ascending name order would put
		// a.avi first.
		java.nio.file.Files.write(big.toPath(), new byte[100]);
		for (int sort : new int[] { 1, 4 }) {
			ArrayList<FileListItem> items = new ArrayList<FileListItem>();
			for (File file : new File[] { big, dir, small })
				items.add(new FileListItem(file, 0, sort));
			Collections.sort(items);
			// Under both sort codes the folder z comes first although its name sorts last, and
			// b.avi precedes a.avi.
			assertEquals("z", items.get(0).name);
			assertEquals("b.avi", items.get(1).name);
		}
	}

	@Test
	public void writablePathNeedsAWritableFileOrFolder() throws Exception {
		// A file that does not exist yet counts as writable when its folder exists; a missing
		// parent folder or a null path does not.
		assertTrue(StorageUtils.isWritablePath(new File(tmp.getRoot(), "new.bkm").getPath()));
		assertFalse(StorageUtils.isWritablePath(new File(tmp.getRoot(), "missing/new.bkm").getPath()));
		assertFalse(StorageUtils.isWritablePath(null));
		// The same root "/" gives type 3 from the list built with true and -1 from the list built
		// with false.
		assertEquals(3, StorageUtils.getStorageRootType(StorageUtils.getStorageRoots(true), "/"));
		assertEquals(-1, StorageUtils.getStorageRootType(StorageUtils.getStorageRoots(false), "/"));
	}
}
