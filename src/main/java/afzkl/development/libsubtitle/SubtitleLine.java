package afzkl.development.libsubtitle;

import afzkl.development.libsubtitle.SubtitleParser.SubtitleFormat;

public class SubtitleLine implements Comparable<SubtitleLine>
{
	public SubtitleFormat subtitleFormat; // Subtitle format of this line
	public long startTime; // Start time of this subtitle line
	public long endTime; // End time of this subtitle line
	public String subtitleLines; // Text of this subtitle line

	@Override
	public int compareTo(SubtitleLine another)
	{
		// Lines are ordered by start time, and queue sorting and seeking depend on this order.
		return (int) (startTime - another.startTime);
	}
}
