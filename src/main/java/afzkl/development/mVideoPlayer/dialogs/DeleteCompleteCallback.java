/*
 * Runnable posted by DeleteFilesTask after its deletions finish. It tells SortSettings that
 * something changed, passing false and an empty array.
 */
package afzkl.development.mVideoPlayer.dialogs;

import afzkl.development.mVideoPlayer.SortSettings;

/**
 * Runs on the fragment's Handler thread, not on the delete thread.
 */
class DeleteCompleteCallback implements Runnable
{

	final DeleteFilesTask task;

	DeleteCompleteCallback(DeleteFilesTask deleteFilesTask)
	{
		task = deleteFilesTask;
	}


	@Override
	public void run()
	{
		SortSettings.getInstance().notifyChanged(false, new String[0]);
	}

}
