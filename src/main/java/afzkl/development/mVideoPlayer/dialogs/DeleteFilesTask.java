package afzkl.development.mVideoPlayer.dialogs;

import android.util.SparseBooleanArray;

/**
 * Runs off the main thread and removes each checked pending path from the database.
 */
class DeleteFilesTask implements Runnable
{

	final AutoDeleteDialogFragment fragment;

	private final SparseBooleanArray checkedItems;

	DeleteFilesTask(AutoDeleteDialogFragment autoDeleteDialogFragment, SparseBooleanArray checkedItemPositions)
	{
		fragment = autoDeleteDialogFragment;
		checkedItems = checkedItemPositions;
	}


	@Override
	public void run()
	{
		// The list's row 0 is its header, so pending file i sits at row i + 1.
		for (int i = 0; i < fragment.pendingFiles.size(); i++)
		{
			if (checkedItems.get(i + 1))
			{
				fragment.fileStore.deleteVideo((String) fragment.pendingFiles.get(i));
			}
		}
		// Posts the refresh to the fragment's handler, which runs on the thread that created it.
		fragment.handler.post(new DeleteCompleteCallback(this));
	}

}
