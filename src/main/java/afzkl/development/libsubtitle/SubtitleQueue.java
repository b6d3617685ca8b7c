/*
 * Holds parsed subtitle lines and a cursor, mIndex, that a display loop moves as playback time
 * advances. seekTo places the cursor by scanning from a quarter mark, and needIncrease,
 * needDecrease, increaseIndex and decreaseIndex move it one line at a time. Each time getter adds
 * mSubtitleOffset, so shifting every subtitle needs only setSubtitleOffset; the scans in seekTo
 * compare raw start times without it.
 */
package afzkl.development.libsubtitle;

import android.os.SystemClock;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SubtitleQueue
{
	/**
	 * Index into mLines; it can be read only when the list is not empty, and seekTo leaves it
	 * equal to size when every line starts before the position.
	 */
	private int mIndex = 0;
	private int mSubtitleOffset = 0;

	private List<SubtitleLine> mLines;

	public SubtitleQueue()
	{
		mLines = Collections.synchronizedList(new ArrayList<SubtitleLine>());
	}

	public void addLine(SubtitleLine line)
	{
		// mLines is a synchronized list; addLine and sort also hold its lock.
		synchronized (mLines)
		{
			mLines.add(line);
		}
	}

	public void setSubtitleOffset(int offset)
	{
		mSubtitleOffset = offset;
	}

	public void sort()
	{
		synchronized (mLines)
		{
			Collections.sort(mLines);
		}
	}

	public int size()
	{
		return mLines.size();
	}

	public int getCurrentIndex()
	{
		return mIndex;
	}

	public SubtitleLine getCurrentLine()
	{
		return mLines.get(mIndex);
	}

	public SubtitleLine getLine(int index)
	{
		return index >= 0 && index < mLines.size() ? mLines.get(index) : null;
	}

	public boolean seekTo(long currentPosition)
	{
		if (mLines == null || mLines.isEmpty())
			return false;

		long start = SystemClock.elapsedRealtime();

		int i = 0;

		// Below 50 lines, a linear scan from 0 stops at the first line that starts after
		// currentPosition.
		if (mLines.size() < 50)
		{
			for (; i < mLines.size()
					&& mLines.get(i).startTime <= currentPosition; i++)
				;
		}
		else
		{
			int firstquarter = 0;
			// For 101 lines the marks are 0, 25, 50 and 75; the scan starts at the highest mark
			// whose start time is not after currentPosition and stops at the first line starting
			// at or after it.
			int secondquarter = (mLines.size() - 1) / 4;
			int thirdquarter = (mLines.size() - 1) / 2;
			int fourthquarter = secondquarter * 3;

			if (currentPosition >= mLines.get(fourthquarter).startTime)
				i = fourthquarter;
			else if (currentPosition >= mLines.get(thirdquarter).startTime)
				i = thirdquarter;
			else if (currentPosition >= mLines.get(secondquarter).startTime)
				i = secondquarter;
			else
				i = firstquarter;

			for (; i < mLines.size()
					&& mLines.get(i).startTime < currentPosition; i++)
				;
		}

		mIndex = i;

		Log.d("libsubtitle",
				"SubtitleQueue Seek: "
						+ (SystemClock.elapsedRealtime() - start) + " ms");

		return true;
	}

	public boolean isDisplayedNow(int currentTime)
	{
		// Nothing is shown past the last line; otherwise the line is shown within [start, end)
		// after the offset is added.
		return mIndex < mLines.size() ? (currentTime >= getCurrentStart() && currentTime < getCurrentEnd())
				: false;
	}

	public boolean needIncrease(int currentTime)
	{
		return mIndex < mLines.size() ? currentTime > getCurrentEnd() : false;
	}

	public boolean needDecrease(int currentTime)
	{
		// At index 0 getPreviousEnd returns -1, so non-negative times never call for a decrease.
		return currentTime < getPreviousEnd();
	}

	public boolean increaseIndex()
	{
		// Stops at the last line, so this method never moves the cursor past size - 1.
		if (mIndex < mLines.size() - 1)
			mIndex++;
		else
			return false;

		return true;
	}

	public boolean decreaseIndex()
	{
		if (mIndex > 0)
			mIndex--;
		else
			return false;

		return true;
	}

	public long getCurrentStart()
	{
		return mLines.get(mIndex).startTime + mSubtitleOffset;
	}

	public long getCurrentEnd()
	{
		return mLines.get(mIndex).endTime + mSubtitleOffset;
	}

	public long getPreviousStart()
	{
		return mLines.size() > 0 && mIndex > 0 ? mLines.get(mIndex - 1).startTime
				+ mSubtitleOffset
				: -1;
	}

	public long getPreviousEnd()
	{
		return mIndex > 0 ? mLines.get(mIndex - 1).endTime + mSubtitleOffset
				: -1;
	}

	public long getNextStart()
	{
		return mIndex < mLines.size() - 1 ? mLines.get(mIndex + 1).startTime
				+ mSubtitleOffset
				: -1;
	}

	public long getNextEnd()
	{
		return mIndex < mLines.size() - 1 ? mLines.get(mIndex + 1).endTime
				+ mSubtitleOffset
				: -1;
	}

	public boolean isOverlapping()
	{
		long next = getNextStart();
		// True when the next line starts before the current one ends, e.g. a current end of 5000
		// and a next start of 4000; -1 from getNextStart means there is no next line.
		return next != -1 && next < getCurrentEnd();
	}
}
