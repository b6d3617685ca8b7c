/*
 * Represents one video or folder entry, deriving a display name and a lowercase extension from its
 * path at construction. A row can hold child rows in List. Watched state, size, subtitle path and
 * resume position are stored as callers set them, and rows sort case-insensitively by name.
 */
package afzkl.development.mVideoPlayer;

import java.io.File;
import java.util.ArrayList;

import org.apache.commons.io.FilenameUtils;

public class Object_VideoListRow implements Comparable{

	private ArrayList<Object_VideoListRow> List = new ArrayList<Object_VideoListRow>();
	
	private boolean isWatched	= false;
	private String Path			= "";
	private String Name			= "";
	private String Size			= "";
	private String Extension	= "";
	private String Resume 		= "";
	private String SubtitlePath = "";
	
	private int ResumePosition	= 0;
	
	Object_VideoListRow( String _Path)
	{
		
		Path = _Path;		
		String tName = new File(Path).getName();
		// A leading dot is dropped before the extension is removed, so ".clip.avi" becomes "clip"
		// rather than ".clip".
		if( tName.startsWith(".") )
		{
			try
			{
				tName = tName.substring(1);
			}
			catch(IndexOutOfBoundsException ioobE)
			{
				ioobE.printStackTrace();
			}
		}
		
			Name = FilenameUtils.getBaseName(tName);
		
		// Taken from the full path and lowercased, so "Clip.MKV" gives "mkv".
		Extension = FilenameUtils.getExtension(Path).toLowerCase();
	}

	public ArrayList<Object_VideoListRow> getList(){ return List; }
	public void setList(ArrayList<Object_VideoListRow> AL){ List = AL; }
	/**
	 * SizeList and ClearList return 0 or do nothing when setList was given null.
	 */
	public int SizeList(){ return List != null ? List.size() : 0; }
	public void ClearList()
	{
		if( List != null)
			List.clear();
	}
	public void AddToList(Object_VideoListRow o){ List.add(o); }
	public void RemoveObjectList(int position)
	{
		// Positions at or past the end are ignored instead of throwing.
		if( List != null && position < List.size() )
			List.remove(position);
	}
	public boolean isFile(){
		// Queries the filesystem on every call rather than caching the result.
		return new File( Path ).isFile();
	}
	public boolean hasContent()
	{
		// True only for an existing directory that also has at least one child row.
		return new File( Path ).isDirectory() == true && List.size() > 0 ? true : false;
	}
	public boolean hasSubtitle(){ return SubtitlePath.length() > 0 ? true : false; }
	
	public void setSubtitlePath(String Path ){ SubtitlePath = Path; }
	public String getSubtitlePath() { return SubtitlePath; }
	
	public void setSize		(String size){ Size = size; }
	public String getSize	(){ return Size; }
	
	public String getName(){ return Name; }
	public String getPath(){ return Path; }
	
	public void setPath(String _Path){ Path = _Path; }
	public void setName(String _Name){ Name = _Name; }
	public void setExtension(String _Extension){ Extension = _Extension; }
	
	public boolean isWatched(){ return isWatched; }
	public void setIsWatched(boolean _isWatched){ isWatched = _isWatched; }
	
	public String getExtension(){ return Extension; }
	public String getResumePositionString(){ return Resume; }
	public int getResumePositionMilli(){ return ResumePosition; }
	
	public void setResumePositionString(String Resume){ this.Resume = Resume; }
	public void setResumePositionMilli(int Resume){ this.ResumePosition = Resume; }
	
	@Override
	public String toString(){ return this.Name.toLowerCase(); }

	@Override
	public int compareTo(Object another) {
		return this.toString().compareTo(another.toString());
	}

}
