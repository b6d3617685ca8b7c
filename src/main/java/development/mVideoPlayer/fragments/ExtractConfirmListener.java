/*
 * Positive-button handler of the overwrite warning: it hands the held archive, entry and video
 * path to the fragment's extractEntry, which writes the subtitle over the existing file and closes
 * the archive.
 */
package development.mVideoPlayer.fragments;

import afzkl.development.mVideoPlayer.archive.ArchiveEntry;
import afzkl.development.mVideoPlayer.archive.ArchiveReader;

import android.content.DialogInterface;

class ExtractConfirmListener implements DialogInterface.OnClickListener {

	final FindSubtitleFragment fragment;
	private final ArchiveReader archive;
	private final ArchiveEntry entry;
	private final String path;

	ExtractConfirmListener(FindSubtitleFragment fragment, ArchiveReader archive,
			ArchiveEntry entry, String path) {
		this.fragment = fragment;
		this.archive = archive;
		this.entry = entry;
		this.path = path;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		fragment.extractEntry(archive, entry, path);
	}
}
