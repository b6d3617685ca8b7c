/*
 * Base for a poster site whose subclass searches on worker threads and posts count, result and
 * done messages to mHandler. The handler's callback turns each message into the matching listener
 * call, so the listener runs on the handler's thread, not the worker's.
 */
package afzkl.development.mVideoPlayer.postersearch.sites;

import afzkl.development.mVideoPlayer.postersearch.PosterResult;

import android.os.Handler;
import android.os.Message;

public abstract class AbstractSearchSite 
{
	protected static final int HANDLER_RESULT = 0;
	protected static final int HANDLER_COUNT  = 1;
	protected static final int HANDLER_DONE   = 2;
	
	protected Handler mHandler;
	protected OnResultListener mResultsListener;
	
	/**
	 * Starts true so a site that has never searched does not block the completion check.
	 */
	protected boolean isDone = true;
	
	public abstract void search(String query);
	
	public AbstractSearchSite()
	{
		// Handler(Callback) binds to the Looper of the constructing thread, so a site must be
		// built on a thread that has one.
		initHandler();
	}
	
	public void setOnResultListener(OnResultListener l)
	{
		mResultsListener = l;
	}
	
	public boolean isSearchComepleted()
	{
		return isDone;
	}
	
	
	private void initHandler()
	{
		mHandler = new Handler(new Handler.Callback() 
		{			
			@Override
			public boolean handleMessage(Message msg) 
			{
				boolean processed = false;
				
				switch(msg.what)
				{
					case HANDLER_COUNT:
						int count = msg.arg1;
						if (mResultsListener != null) mResultsListener.onResultsCounted(count);
						processed = true;
						break;
					case HANDLER_RESULT:
						PosterResult r = (PosterResult) msg.obj;
						if (mResultsListener != null) mResultsListener.onResultRetrieved(r);
						processed = true;
						break;
					case HANDLER_DONE:
						if (mResultsListener != null) mResultsListener.onSearchDone(msg.arg1);
						processed = true;
						break;
				}
				
				// Returns false for unknown codes so the Handler can fall back to its own
				// handleMessage.
				return processed;
			}
		});
	}
	
	
	public interface OnResultListener
	{
		public void onResultsCounted(int count);
		public void onResultRetrieved(PosterResult result);
		public void onSearchDone(int site);
	}
}
