/*
 * Callback that receives the file or directory picked in FileBrowserDialog, with the dialog's id.
 */
package development.mVideoPlayer.fragments;

import java.io.File;

public interface OnFileSelectedListener
{
	public void onFileSelected(int dialogId, File f);
}
