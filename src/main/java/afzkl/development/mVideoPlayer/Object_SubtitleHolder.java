package afzkl.development.mVideoPlayer;

/**
 * One subtitle block: its start and end time in milliseconds and its text (lines joined with
 * "<br>").
 */
public class Object_SubtitleHolder {

	private int StartTime	= 0;
	private int EndTime		= 0;
	private String SubText	= "";

	public void setStartTime(int time){ StartTime = time; }
	public int getStartTime(){ return StartTime; }

	public void setEndTime(int time){ EndTime = time; }
	public int getEndTime(){ return EndTime; }

	public void setSubText(String text){ SubText = text; }
	public String getSubText(){ return SubText; }

}
