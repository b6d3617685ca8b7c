/*
 * Downloads a page from a URL and pulls display fields out of its HTML with regular expressions.
 * Parse stores the source in imdbSource, then runs each fetch method over it and caches the
 * results, so the getters return meaningful values only after Parse succeeds. Before that they
 * return "". A field whose pattern finds nothing becomes "No Information Found". The poster is a
 * second download, taken from an image link found in the same source.
 */
package afzkl.development.mVideoPlayer;

import android.graphics.drawable.Drawable;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.IllegalCharsetNameException;
import java.nio.charset.UnsupportedCharsetException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringEscapeUtils;

public class Class_IMDbParser {
	
	private String Title = "", Genre = "", Director = "",
					Ratings = "", Language = "", Runtime = "",
					Plot = "", PlotKeywords = "";
	
	private Drawable Poster = null;
	
	private String imdbSource = "";
	
	private boolean Done = false;

	/**
	 * Done is cleared first, so it stays false if downloadSource throws or returns an empty page.
	 * In those cases the fields keep their earlier values.
	 */
	public boolean Parse(String IMDbUrl) throws IllegalCharsetNameException, UnsupportedCharsetException, IOException{
		Done = false;
		imdbSource = downloadSource(IMDbUrl);
		if(imdbSource != null && imdbSource.length() != 0){
			Title = fetchIMDbTitle();
			Genre = fetchIMDbGenre();
			Director = fetchIMDbDirector();
			Ratings = fetchIMDbUserRatings();
			Language = fetchIMDbLanguage();
			Runtime = fetchIMDbRuntime();
			Plot = fetchIMDbPlot();
			PlotKeywords = fetchIMDbPlotKeywords();
			Poster = fetchIMDbPoster();
			Done = true;
			return Done;
		}
		return false;
	}

	public String downloadSource(String IMDbUrl)
			throws IllegalCharsetNameException, UnsupportedCharsetException,
			IOException, NullPointerException {
		URL url = new URL(IMDbUrl);
		URLConnection uc;
		uc = url.openConnection();
		InputStream in = uc.getInputStream();
		try {
			// IOUtils.toString without a charset decodes with the platform default charset.
			String html = IOUtils.toString(in);
			return html;
		} finally {
			IOUtils.closeQuietly(in);
		}
	}
	
	
	private String fetchIMDbTitle(){
		
		// Look-behind and look-ahead keep only the text between the title tags. The character
		// classes make the tag case-insensitive, and without DOTALL the title must sit on one
		// line.
		Pattern p = Pattern.compile("(?<=<[tT][iI][tT][lL][eE]>).*?(?=</[tT][iI][tT][lL][eE]>)");
		Matcher m = p.matcher(imdbSource);
		return (m.find() ? StringEscapeUtils.unescapeHtml(imdbSource.substring(m.start(), m.end())) : "No Information Found");
	}
	
	private String fetchIMDbGenre(){
		
		Pattern p = Pattern.compile("<a\\shref=\"/Sections/Genres/.*?more</a>");
		Matcher m = p.matcher(imdbSource);
		
		// The match is reduced to its link texts by stripping tags, removing the word "more" and
		// trimming.
		return (m.find() ? StringEscapeUtils.unescapeHtml(imdbSource.substring(m.start(), m.end()).replaceAll("<(.|\n)*?>", "").replaceAll("more","").trim()) : "No Information Found");
	}
	
	private String fetchIMDbDirector(){
		

		// Only letters, digits, underscores and spaces fit [\w ]+, so a name holding other
		// punctuation is not matched.
		Pattern p = Pattern.compile("(?<=';\">)[\\w ]+(?=</a><br/>)");
		Matcher m = p.matcher(imdbSource);
		
		return (m.find() ? StringEscapeUtils.unescapeHtml(imdbSource.substring(m.start(), m.end())) : "No Information Found");
	}
	
	private String fetchIMDbUserRatings(){
		
		Pattern p = Pattern.compile("(?<=<b>)[0-9./]+(?=</b>)");
		Matcher m = p.matcher(imdbSource);
		
		Pattern p2 = Pattern.compile("[\\d,]+\\svotes(?=</a>)");
		Matcher m2 = p2.matcher(imdbSource);
		
		// The vote search starts where the rating match ended, so the count must come after the
		// rating. For example, "7.5/10" and "12,345 votes" give "7.5/10 (12,345 votes)".
		return ((m.find()) && (m2.find(m.end())) ? StringEscapeUtils.unescapeHtml(imdbSource.substring(m.start(), m.end()) + " (" + imdbSource.substring(m2.start(), m2.end()) + ")") : "No Information Found");
	}

	private String fetchIMDbLanguage(){
		
		Pattern p = Pattern.compile("<a\\shref=\"/Sections/Languages.*?</a>", Pattern.DOTALL);
		Matcher m = p.matcher(imdbSource);
		
		if(m.find()){
			String lang = "", entry;
			// The first find only tested for a match and consumed it, so the matcher is reset
			// before the loop collects every language link.
			m.reset();
			while(m.find()){
				entry = imdbSource.substring(m.start(), m.end()).replaceAll("<(.|\n)*?>", "");
				lang += entry + ", ";
			}
			// For example, "English" and "French" build "English, French, ", and cutting at the
			// last comma gives "English, French".
			return StringEscapeUtils.unescapeHtml(lang.substring(0, lang.lastIndexOf(",")).replace("\n", ""));
		}
		
		return "No Information Found";
	}
	
	private String fetchIMDbRuntime(){
		
		Pattern p = Pattern.compile("(?<=<h5>Runtime:</h5>\\s<div class=\"info-content\">).*?(?=</div>)", Pattern.DOTALL);
		Matcher m = p.matcher(imdbSource);
		
		return (m.find() ? StringEscapeUtils.unescapeHtml(imdbSource.substring(m.start(), m.end())).trim() : "No Information Found"); 
	}
	
	private String fetchIMDbPlot(){
		
		Pattern p = Pattern.compile("(?<=<h5>Plot:</h5>).*?(?=</div>)", Pattern.DOTALL);
		Matcher m = p.matcher(imdbSource);
		
		if(m.find()){
			String plot = StringEscapeUtils.unescapeHtml(imdbSource.substring(m.start(), m.end()));
			// Text from the first link with a class attribute onward is dropped before tags and
			// "|" are stripped. A plot that ends up empty counts as not found.
			if(plot.contains("<a class="))
				plot = plot.substring(0, plot.indexOf("<a class="));
			plot = plot.replaceAll("<(.|\n)+?>", "").replace("|", "").trim();
			return plot.length() == 0 ? "No Information Found" : plot;
		} else 
			return "No Information Found";
	}
	
	private String fetchIMDbPlotKeywords(){
		
		Pattern p = Pattern.compile("(?<=<h5>Plot\\sKeywords:</h5>).*?(?=</span></div>)", Pattern.DOTALL);
		Matcher m = p.matcher(imdbSource);
		
		// Tags and newlines are removed, and the " | " separators become ", ".
		return (m.find() ? StringEscapeUtils.unescapeHtml(imdbSource.substring(m.start(), m.end())).replaceAll("<(.|\n)+?>", "").replace("\n","").replace(" | ", ", ").trim() : "No Information Found");
	}
	
	private Drawable fetchIMDbPoster(){
		
		// The greedy .* without DOTALL runs to the last "</a>" on the same line. The first src
		// attribute within that stretch is then taken as the image link.
		Pattern p = Pattern.compile("<a\\sname=\"poster\".*</a>");
		Matcher m = p.matcher(imdbSource);
		
		if(m.find()){
			String row = imdbSource.substring(m.start(), m.end());
			
			m = Pattern.compile("(?<=src=\").*?(?=\")").matcher(row);
			if(m.find()){
				String Link = row.substring(m.start(), m.end());
				try {
					URL PosterUrl = new URL(Link);
					// A malformed link or a failed download is printed and falls through to return
					// null.
					InputStream in = (InputStream) PosterUrl.getContent();
					Drawable Poster;
					try {
						Poster = Drawable.createFromStream(in, "src");
					} finally {
						IOUtils.closeQuietly(in);
					}
					
					return Poster;
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} 
			}
		}
		
		return null;
	}
	
	
	public String getTitle(){
		return this.Title;
	}
	
	public String getGenre(){
		return this.Genre;
	}
	
	public String getDirector(){
		return this.Director;
	}
	
	public String getRatings(){
		return this.Ratings;
	}
	
	public String getLanguage(){
		return this.Language;
	}
	
	public String getRuntime(){
		return this.Runtime;
	}
	
	public String getPlot(){
		return this.Plot;
	}
	
	public String getPlotKeywords(){
		return this.PlotKeywords;
	}
	
	public Drawable getPoster(){
		return this.Poster;
	}
	
	public boolean Done(){
		return Done;
	}
}
