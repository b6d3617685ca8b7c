/*
 * Base class for subtitle parsers: parse returns false unless overridden, and cancel sets a
 * volatile flag that subclasses read through isCancelled.
 */
package afzkl.development.mVideoPlayer.subtitle;

import java.util.ArrayList;

public class BaseParser {
	protected static final String TAG = "mVideoPlayer";
	private volatile boolean mStop = false;
	
	protected boolean isCancelled() {
		return mStop;
	}

	public void cancel() {
		mStop = true;
	}

	public boolean parse(String mSubtitle, ArrayList<SubtitleBlock> mList) {
		return false;
	}
	
}
