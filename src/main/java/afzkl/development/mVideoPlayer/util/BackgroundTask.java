package afzkl.development.mVideoPlayer.util;

import android.content.Context;
import android.os.Handler;

public class BackgroundTask {
	
	/**
	 * Built with the task, so results arrive on the thread that created this BackgroundTask.
	 */
	Handler handler = new CallbackHandler(this);
	
	ResultListener resultListener;
	
	public void setResultListener(ResultListener listener){
		this.resultListener = listener;
	}

	public void runInBackground(Context context, String imdbId, long collectionId) {
		// Every call starts a new thread.
		new BackgroundThread(this,context, imdbId, collectionId).start();
	}
     
}
