/*
 * Holds a cue's start time, end time and text; sorting orders ranges by start time, using the
 * difference of the two start times narrowed to int.
 */
package afzkl.development.libmedia.subtitle;

public class TimeRange implements Comparable {
    public long endTime;
    public long startTime;
    public String text;

    public int compareStartTime(TimeRange other) {
        return (int) (this.startTime - other.startTime);
    }

    @Override
    public int compareTo(Object another) {
        return compareStartTime((TimeRange) another);
    }
}
