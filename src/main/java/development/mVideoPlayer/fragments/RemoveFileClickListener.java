/*
 * Removes the file at the clicked row's tagged position from the fragment's sources adapter, then
 * saves the sources.
 */
package development.mVideoPlayer.fragments;

import android.view.View;

class RemoveFileClickListener implements View.OnClickListener {
	final FileListAdapter adapter;

	RemoveFileClickListener(FileListAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onClick(View view) {
		adapter.fragment.sourcesAdapter.removeFile(adapter
				.getFile((Integer) view.getTag()));
		adapter.fragment.saveSources();
	}
}
