package afzkl.development.mVideoPlayer.util;

import android.content.Context;
import android.os.Handler;

public class SnapshotTask {
	
	/**
	 * Built with the task, so results arrive on the thread that created this SnapshotTask.
	 */
	Handler handler = new CallbackHandler(this);
	
	ResultListener resultListener;
	
	public void setResultListener(ResultListener listener){
		this.resultListener = listener;
	}

	public void takeSnapshot(Context context, String videoPath, long positionMillis) {
		// Every call starts a new thread.
		new SnapshotThread(this,context, videoPath, positionMillis).start();
	}
     
}
