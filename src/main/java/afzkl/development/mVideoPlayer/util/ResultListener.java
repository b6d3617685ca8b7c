package afzkl.development.mVideoPlayer.util;

public interface ResultListener
{

	/**
	 * Delivered by CallbackHandler on the thread that created the SnapshotTask.
	 */
	void onResult(boolean success, String result);

}
