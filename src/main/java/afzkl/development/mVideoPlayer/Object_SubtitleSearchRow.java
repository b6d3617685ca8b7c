/*
 * Holds one subtitle search result as plain string fields plus links derived from them. setShowId
 * and setSubId compute the show, IMDb, page and download links on assignment, so those links are
 * never set directly. Copy rebuilds a row through the setters, which regenerates the links from
 * the copied IDs.
 */
package afzkl.development.mVideoPlayer;

public class Object_SubtitleSearchRow {

	private String ShowId 	= "";
	private String SubId 	= "";
	private String ReleaseName = "";
	private String Name	= "";
	private String Language = "";
	private String Season	= "";
	private String Episode  = "";
	
	private String ShowLink = "";
	private String SubLink	= "";
	private String DownloadLink = "";
	private String IMDbLink	= "";
	
	public Object_SubtitleSearchRow Copy()
	{
		Object_SubtitleSearchRow obj = new Object_SubtitleSearchRow();
		
		// The release name is set before setSubId because the sub page link embeds ReleaseName as
		// it stands at that call.
		obj.setReleaseName	(ReleaseName);
		obj.setName			(Name);
		obj.setLanguage		(Language);
		obj.setSeason		(Season);
		obj.setEpisode		(Episode);
		obj.setShowId		(ShowId);
		obj.setSubId		(SubId);
		
		return obj;
	}
	
	// SETTERS //////////////////////////////////////////////////////////////////////////////
	public void setShowId		(String _ShowId)	
	{ 
		ShowId = _ShowId;
		// The same ID feeds both the show and IMDb links, each prefixed with "tt".
		ShowLink = "http://www.subtitlesource.org/title/tt" + ShowId;
		IMDbLink = "http://imdb.com/title/tt" + ShowId;
	}
	public void setSubId		(String _SubId)		
	{ 
		SubId = _SubId;
		// Uses the current ReleaseName, so calling setReleaseName afterwards leaves SubLink with
		// the older name; for ID 42 and release "X", the link ends in "/subs/42/X".
		SubLink = "http://www.subtitlesource.org/subs/" + SubId + "/" + ReleaseName;
		DownloadLink = "http://www.subtitlesource.org/download/zip/" + SubId;
	}
	public void setReleaseName	(String _ReleaseName) 
	{ ReleaseName = _ReleaseName; }
	
	public void setName			(String _Name)		
	{ Name = _Name; }
	public void setLanguage		(String _Language)	
	{ Language = _Language; }
	public void setSeason		(String _Season)	
	{ Season = _Season; }
	public void setEpisode		(String _Episode)	
	{ Episode = _Episode; }
	
	// GETTERS //////////////////////////////////////////////////////////////////////////////
	public String getShowId()		{ return ShowId; }
	public String getSubId()		{ return SubId; }
	public String getShowLink()		{ return ShowLink; }
	public String getSubLink()		{ return SubLink; }
	public String getDownloadLink() { return DownloadLink; }
	public String getIMDbLink()		{ return IMDbLink; }
	
	public String getReleaseName()	{ return ReleaseName; }		
	public String getName()			{ return Name; }
	public String getLanguage()		{ return Language; }
	public String getSeason()		{ return Season; }
	public String getEpisode()		{ return Episode; }
	
}
