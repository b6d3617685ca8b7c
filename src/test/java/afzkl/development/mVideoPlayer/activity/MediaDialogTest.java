/*
 * Shows MediaDialog for a 3 MB file in a temporary folder that MediaStore doesn't know. It checks
 * the name, folder and size texts, and the fallbacks for the missing duration, type and thumbnail.
 */
package afzkl.development.mVideoPlayer.activity;

import static org.junit.Assert.assertEquals;

import afzkl.development.mVideoPlayer.R;

import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MediaDialogTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void showsTheFileDetailsAndNoMediaStoreInformation() throws Exception {
		File video = folder.newFile("Heat.1995.avi");
		FileOutputStream out = new FileOutputStream(video);
		// Writes 3 * 1024 * 1024 = 3,145,728 zero bytes, which the dialog has to show as "3 MB".
		out.write(new byte[3 * 1024 * 1024]);
		out.close();

		// The dialog is built on a plain Activity that Robolectric sets up only to serve as its
		// context.
		MediaDialog dialog = new MediaDialog(Robolectric.setupActivity(android.app.Activity.class), video.getPath());
		dialog.show();

		assertEquals("Heat.1995.avi", text(dialog, R.id.MediaDialog_NameText));
		// The location text is the parent folder's path, and the name text holds the file name
		// alone.
		assertEquals(folder.getRoot().getPath(), text(dialog, R.id.MediaDialog_LocationText));
		assertEquals("3 MB", text(dialog, R.id.MediaDialog_SizeText));
		// Not in MediaStore: no duration, type or thumbnail
		assertEquals("No Information Found", text(dialog, R.id.MediaDialog_DurationText));
		assertEquals("No Information Found", text(dialog, R.id.MediaDialog_TypeText));
		assertEquals(View.GONE, dialog.findViewById(R.id.MediaDialog_Tumbnail).getVisibility());
	}

	private static String text(MediaDialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}
}
