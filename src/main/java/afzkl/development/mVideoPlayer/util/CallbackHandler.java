/*
 * Delivers a SnapshotTask's result to its ResultListener on this handler's thread, reading arg1 ==
 * 1 as success and obj as the result string.
 */
package afzkl.development.mVideoPlayer.util;

import android.os.Handler;
import android.os.Message;

class CallbackHandler extends Handler
{
	CallbackHandler(SnapshotTask snapshotTask){
		super();
		task = snapshotTask;
	}
	
	final SnapshotTask task;

	@Override
	public void handleMessage(Message msg) {
				
		if (task.resultListener != null)
		{
			boolean success = (msg.arg1 == 1) ? true : false;
			String result = (String) msg.obj;
			task.resultListener.onResult(success, result);
		}
		
	}
}
