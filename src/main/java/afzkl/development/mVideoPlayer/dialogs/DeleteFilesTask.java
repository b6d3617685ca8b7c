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
		for (int i = 0; i < fragment.pendingFiles.size(); i++)
		{
			if (checkedItems.get(i))
			{
				fragment.fileStore.deleteVideo((String) fragment.pendingFiles.get(i));
			}
		}
		// Posts the refresh to the fragment's handler, which runs on the thread that created it.
		fragment.handler.post(new DeleteCompleteCallback(this));
	}

}
