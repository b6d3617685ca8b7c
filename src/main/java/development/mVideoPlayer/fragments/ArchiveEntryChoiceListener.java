/*
 * Turns a tap in the archive-entry choice dialog into the fragment's overwrite check for that
 * entry, then closes the dialog.
 */
package development.mVideoPlayer.fragments;

import afzkl.development.mVideoPlayer.archive.ArchiveEntry;
import afzkl.development.mVideoPlayer.archive.ArchiveReader;

import android.content.DialogInterface;

import java.util.ArrayList;

class ArchiveEntryChoiceListener implements
		DialogInterface.OnClickListener {

	final FindSubtitleFragment fragment;
	private final ArchiveReader archive;
	private final ArrayList entries;
	private final String path;

	ArchiveEntryChoiceListener(FindSubtitleFragment fragment,
			ArchiveReader archive, ArrayList entries, String path) {
		this.fragment = fragment;
		this.archive = archive;
		this.entries = entries;
		this.path = path;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The which index is used directly on entries, so the list must keep the order of the
		// dialog's choice labels.
		fragment.confirmOverwrite(archive, (ArchiveEntry) entries.get(which),
				path);
		dialog.dismiss();
	}
}
