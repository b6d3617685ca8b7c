/*
 * Holds timed cues in one list with a cursor, index, that a playback loop moves with seek, next
 * and previous, and answers time questions about the cue under the cursor and its neighbours.
 * Every time it reports has offset added, but seek compares raw start times. sort must run after
 * the adds so the binary search in seek holds. Only add and sort lock the list; the reads do not.
 */
package afzkl.development.libmedia.subtitle;

import java.util.ArrayList;
import java.util.Collections;

public class CueList
{
    private int index = 0;
    private int offset = 0;
    private ArrayList<TimeRange> cues;

    public CueList()
    {
        cues = new ArrayList<TimeRange>();
    }

    public void sort()
    {
        synchronized (cues)
        {
            Collections.sort(cues);
        }
    }

    public void setOffset(int offset)
    {
        this.offset = offset;
    }

    public void add(TimeRange cue)
    {
        synchronized (cues)
        {
            cues.add(cue);
        }
    }

    public int size()
    {
        return cues.size();
    }

    public TimeRange getCue(int i)
    {
        return i >= 0 && i < cues.size() ? cues.get(i) : null;
    }

    public int getIndex()
    {
        return index;
    }

    // Moves the index to the first cue that starts after the given time
    public boolean seek(int time)
    {
        if (cues == null || cues.isEmpty())
            return false;

        int low = 0;
        // high starts at size(), so the search can end past the last cue: starts 0, 5000 and 9000
        // with time 9500 give index 3, which contains and isAfter check for before reading.
        int high = cues.size();

        while (low != high)
        {
            int mid = (low + high) / 2;
            if (cues.get(mid).startTime <= time)
                low = mid + 1;
            else
                high = mid;
        }
        index = low;
        return true;
    }

    public TimeRange current()
    {
        return cues.get(index);
    }

    public boolean contains(int time)
    {
        return (index < cues.size() && time >= currentStart() && time < currentEnd());
    }

    public boolean next()
    {
        if (index < cues.size() - 1)
        {
            index++;
            return true;
        }

        return false;
    }

    public boolean isAfter(int time)
    {
        return index < cues.size() && time > currentEnd();
    }

    public boolean previous()
    {
        if (index > 0)
        {
            index--;
            return true;
        }

        return false;
    }

    public boolean isBefore(int time)
    {
        return time < previousEnd();
    }

    public long currentStart()
    {
        return cues.get(index).startTime + offset;
    }

    public long currentEnd()
    {
        return cues.get(index).endTime + offset;
    }

    public long previousEnd()
    {
        // -1 marks that there is no neighbouring cue, and hasOverlap tests nextStart for this
        // value.
        return index > 0 ? cues.get(index - 1).endTime + offset : -1;
    }

    public long nextStart()
    {
        return index < cues.size() - 1 ? cues.get(index + 1).startTime + offset : -1;
    }

    public boolean hasOverlap()
    {
        long nextStart = nextStart();
        // True when the following cue starts before this one ends, e.g. the current cue ends at
        // 4000 and the next starts at 3500.
        return nextStart != -1 && nextStart < currentEnd();
    }
}
