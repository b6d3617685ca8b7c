/*
 * Holds video player state as plain fields: subtitle data, resume position, a first-start flag, a
 * subtitle sync delay and a lock flag, each with a getter and setter.
 */
package afzkl.development.mVideoPlayer;

import java.util.ArrayList;

public class Object_VideoPlayerRotationDump {

	private ArrayList<Object_SubtitleHolder> sub 	= null;
	private int ResumePosition			= 0;
	private boolean startedForFirstTime	= false;
	private int SubtitleSyncDelay 		= 0;
	private boolean isLocked			= false;
	
	/**
	 * Accepts a raw ArrayList and stores it unchecked, so elements that are not
	 * Object_SubtitleHolder only fail when read as that type.
	 */
	public void setSubtitleData(ArrayList List){ sub = List; }
	public ArrayList<Object_SubtitleHolder> getSubtitleData(){ return sub; } 
	
	public void setResumePosition(int position){ ResumePosition = position; }
	public int getResumePosition(){ return ResumePosition; }
	
	public void setStartedForFirstTime(boolean start){ startedForFirstTime = start; }
	public boolean getStartedForFirstTime(){ return startedForFirstTime; }
	
	public void setSubtitleSyncDelay(int sync){ SubtitleSyncDelay = sync; }
	public int getSubtitleSyncDelay(){ return SubtitleSyncDelay; }
	
	public void setIsLocked(boolean isLocked){ this.isLocked = isLocked; }
	public boolean getIsLocked(){ return isLocked; }
	
}
