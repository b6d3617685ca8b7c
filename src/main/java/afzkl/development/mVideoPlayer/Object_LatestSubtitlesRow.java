/*
 * Holds one entry of a latest-subtitles listing, filling its fields by parsing raw strings:
 * setTitle splits language from title, setLink extracts a numeric ID for the download link, and
 * setDescription pulls a poster URL out of HTML, downloads the image and derives an IMDb link.
 */
package afzkl.development.mVideoPlayer;

import android.graphics.drawable.Drawable;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Object_LatestSubtitlesRow {

	private String Title 	= "";
	private String Link 	= "";
	private String Language = "";
	private String IMDbLink	= "";
	private String DownloadLink = "";
	
	private Drawable Poster	= null;
	
	/**
	 * Shallow copy: the Poster drawable is shared by reference, not duplicated.
	 */
	public Object_LatestSubtitlesRow Copy()
	{
		Object_LatestSubtitlesRow o = new Object_LatestSubtitlesRow();
		
		o.Title 	= Title;
		o.Link 		= Link;
		o.Language  = Language;
		o.Poster 	= Poster;
		o.DownloadLink = DownloadLink;
		o.IMDbLink = IMDbLink;
		return o;
	}
	
	public String getTitle()		{ return Title; 	}
	public String getLink()			{ return Link; 		}
	public String getLanguage()		{ return Language; 	}
	public String getIMDbLink()		{ return IMDbLink; 	}
	public String getDownloadLink() { return DownloadLink; }
	
	public Drawable getPoster()		{ return Poster; 	}
	
	public void setTitle(String _Title)
	{
		// Splits at the first hyphen, so "English - Spider-Man" gives language "English" and title
		// "Spider-Man"; a title with no hyphen makes indexOf return -1 and substring throw.
		Language = _Title.substring(0, _Title.indexOf("-") ).trim();
		Title = _Title.substring(_Title.indexOf("-")+1).trim();
	}
	
	public void setLink(String _Link)
	{
		String subID = "";
		Pattern p = Pattern.compile("(?<=subs/)\\d+(?=/)");
		Matcher m = p.matcher(_Link);
		// For ".../subs/12345/Some.Release" the lookarounds capture "12345"; with no match, no ID
		// is appended to the download link.
		if( m.find() )
		{
			subID = _Link.substring(m.start(), m.end() );
		}
		
		DownloadLink = "http://www.subtitlesource.org/download/zip/" + subID;
		Link = _Link;
	}
	
	public void setDescription(String Description)
	{
		
		Pattern p = Pattern.compile("(?<=<img\\ssrc=\").*?(?=\")" );
		Matcher m = p.matcher(Description);
		if( m.find())
		{
			String Link = Description.substring(m.start(),m.end() );
			
			// Downloads the poster image synchronously
			try {
				// The download runs on the calling thread; if it fails, the previous poster is
				// kept.
				InputStream is = (InputStream)new URL(Link).getContent();
				try {
					Drawable d = Drawable.createFromStream(is, "src");
					this.Poster = d;
				} finally {
					is.close();
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
		}
		else
		{
			Poster = null;
		}
		
		m = Pattern.compile("(?<=poster/)\\d+(?=.)").matcher(Description);
		if( m.find() )
		{
			String IMDbID = Description.substring(m.start(), m.end());
			
			this.IMDbLink = "http://imdb.com/title/tt" + IMDbID;
		}
		
	}
}
