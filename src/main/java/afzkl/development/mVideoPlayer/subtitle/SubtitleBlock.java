/*
 * Holds one subtitle cue, meaning its text plus start and end values. Cues compare by start, so
 * lists of them sort into display order.
 */
package afzkl.development.mVideoPlayer.subtitle;

public class SubtitleBlock implements Comparable<Object> {
	private String mSubtitleLines = "";
	private int    mSubtitleStart = 0;
	private int    mSubtitleEnd = 0;
	
	public SubtitleBlock() {
		
	}
	public SubtitleBlock(String lines, int start, int end) {
		mSubtitleLines = lines;
		mSubtitleStart = start;
		mSubtitleEnd   = end;
	}

	public String getSubtitleLines() {
		return mSubtitleLines;
	}

	public int getSubtitleStart() {
		return mSubtitleStart;
	}

	public int getSubtitleEnd() {
		return mSubtitleEnd;
	}

	public void setSubtitleLines(String lines) {
		mSubtitleLines = lines;
	}

	public void setSubtitleStart(int start) {
		mSubtitleStart = start;
	}

	public void setSubtitleEnd(int end) {
		mSubtitleEnd = end;
	}

	@Override
	public int compareTo(Object another) {
		SubtitleBlock o = (SubtitleBlock) another;
        // Subtracting gives a negative, zero or positive result. For example, starts 1500 and 2000
        // give -500, so the first cue sorts earlier. A non-SubtitleBlock argument fails the cast
        // with a ClassCastException.
        return this.mSubtitleStart - o.mSubtitleStart;
	}
}
