/*
 * Holds a list of video rows and a folder index, which stays -1 until setCurrentIndexFolder is
 * called.
 */
package afzkl.development.mVideoPlayer;

import java.util.ArrayList;

public class Object_VideoListRotationDump {
	
	private ArrayList<Object_VideoListRow> AllInformation;
	private int InCurrentIndexFolder = -1;
	
	public void setList 				(ArrayList<Object_VideoListRow> List) { AllInformation = List; }
	public void setCurrentIndexFolder 	(int position) { InCurrentIndexFolder = position;}
	
	/**
	 * Returns the stored list itself as a raw ArrayList, not a copy.
	 */
	public ArrayList getList()				{ return AllInformation; }
	public int getCurrentIndexFolder()	 	{ return InCurrentIndexFolder; }
	

}
