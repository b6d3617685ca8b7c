/*
 * Builds a MovieInfo for a title id by loading the title's data and copying its fields across. The
 * static source setting picks the path: with 2, fetchPage downloads JSON through HttpClient and
 * fillFromJson reads it; with any other value, fetchPage downloads an HTML page through
 * HttpURLConnection and keeps a copy in a file cache, and the extract methods pull fields out with
 * regular expressions. The html field carries the text from fetchPage to the parse methods.
 * fetchMovie clears it after each parse, so an instance holds at most one title's text between
 * calls.
 */
package afzkl.development.mVideoPlayer.imdb;

import org.apache.commons.lang.StringEscapeUtils;
import afzkl.development.mVideoPlayer.App;
import afzkl.development.mVideoPlayer.util.Directories;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.params.ConnManagerPNames;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ImdbScraper
{
	/**
	 * Text of the downloaded or supplied page; null means nothing is loaded yet, and fetchMovie
	 * resets it to null after parsing.
	 */
	private String html;
	/**
	 * Directory of the title_<id> cache files, which are only read and written when source is not
	 * 2.
	 */
	private File cacheDir;
	// 2 reads the JSON API; other values scrape the HTML title page (1 is read as UTF-8)
	private static int source = 2;
	
	/**
	 * Resolves the cache directory once, so later fetches reuse it without the Context.
	 */
	public ImdbScraper(Context context)
	{
		cacheDir = Directories.getExternalDir(context, "cache");
	}
	
	/**
	 * Copies fields from the "data" object of the JSON in html into info, setting each optional
	 * field only when its key is present. Any JSONException, including a missing "data" or
	 * "title", is printed and stops the copy, so info keeps whatever was set before the failure.
	 */
	private void fillFromJson(MovieInfo info)
	{
		try
		{
			JSONObject jsonObject = new JSONObject(html).getJSONObject("data");
			JSONArray jsonGenres = jsonObject.optJSONArray("genres");
			JSONArray jsonDirectors = jsonObject.optJSONArray("directors_summary");
			JSONArray jsonWriters = jsonObject.optJSONArray("writers_summary");
			JSONObject jsonRunTime = jsonObject.optJSONObject("runtime");
			JSONObject jsonPlot = jsonObject.optJSONObject("plot");
			JSONObject jsonImage = jsonObject.optJSONObject("image");

			// getString throws when "title" is absent, which skips every later field; the other
			// fields use opt* lookups and fall back to defaults instead.
			info.setTitle(jsonObject.getString("title"));
			info.setYear(jsonObject.optString("year"));
			if(jsonGenres != null)
			{
				String genresString = "";
				int i = 0;
				while(i < jsonGenres.length())
				{
					// Adds ", " after every element except the last, so ["Drama","Crime"] becomes
					// "Drama, Crime" with no trailing separator.
					if(i < jsonGenres.length() - 1)
						genresString += jsonGenres.getString(i) + ", ";
					else
						genresString += jsonGenres.getString(i);
					i++;
				}
				info.setGenres(genresString);
			}
			if(jsonDirectors != null)
			{
				String name = "";
				int i = 0;
				while(i < jsonDirectors.length())
				{
					// Each director entry nests its display name as name.name; an entry without it
					// throws and ends the copy.
					JSONObject nameObject = jsonDirectors.getJSONObject(i).getJSONObject("name");
					if(i < jsonDirectors.length() - 1)
						name += nameObject.getString("name") + ", ";
					else
						name += nameObject.getString("name");
					i++;
				}
				info.setDirector(name);
			}
			if(jsonWriters != null)
			{
				String name = "";
				int i = 0;
				while(i < jsonWriters.length())
				{
					JSONObject nameObject = jsonWriters.getJSONObject(i).getJSONObject("name");
					if(i < jsonWriters.length() - 1)
						name += nameObject.getString("name") + ", ";
					else
						name += nameObject.getString("name");
					i++;
				}
				info.setWriters(name);
			}
			// A missing rating or vote count becomes 0, the same value the HTML path gives when
			// nothing matches.
			info.setRating(jsonObject.optDouble("rating", 0.0D));
			info.setVotes(jsonObject.optInt("num_votes", 0));
			// The runtime value is multiplied by 1000, so a time of 5400 becomes 5,400,000, the
			// millisecond scale extractRuntime also returns.
			if(jsonRunTime != null)
				info.setRuntime(jsonRunTime.optLong("time", 0) * 1000);
			info.setTagline(jsonObject.optString("tagline"));
			if(jsonPlot != null)
				info.setPlot(jsonPlot.optString("outline"));
			if(jsonImage != null)
				info.setPosterTemplate(jsonImage.optString("url"));
		} 
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Fills html from the network or from the cache; it never sets html to null, because fetchUrl
	 * returns an empty string on failure.
	 */
	private void fetchPage(String imdbId) throws IOException
	{
		// The JSON path always downloads and never reads or writes the file cache.
		if(source == 2)
		{
			html = fetchUrl(ImdbUrls.titleUrl(imdbId, 2));
		} 
		else
		{
			File file = new File(cacheDir, "title_" + imdbId);
			// A cache file is used only if it was modified less than 1,440,000 ms (24 minutes)
			// ago; older files are downloaded again and overwritten.
			if(file.exists() && System.currentTimeMillis() - file.lastModified() < 1440000L)
			{
				App.logDebug("Found cached imdb title page which is fresh");
				// The charset must match the one used when the file was written below, UTF-8 for
				// source 1 and ISO-8859-1 otherwise, or non-ASCII text would be misread.
				html = FileUtils.readFileToString(file, source == 1 ? "UTF-8" : "ISO-8859-1");
			} 
			else
			{
				URL url = new URL(ImdbUrls.titleUrl(imdbId, source));
				HttpURLConnection connection = (HttpURLConnection)url.openConnection();
				connection
						.setRequestProperty("User-Agent", 
								"Mozilla/5.0 (Windows NT 6.1) AppleWebKit/534.30 (KHTML, like Gecko) Chrome/12.0.742.122 Safari/534.30");
				connection.setRequestMethod("GET");
				// Redirects are followed, so the text read can come from a different address than
				// the one requested.
				connection.setInstanceFollowRedirects(true);
				connection.setReadTimeout(10000);
				connection.connect();
				// An HTTP error status makes getInputStream throw an IOException, which reaches
				// the caller of fetchMovie before html is set.
				html = IOUtils.toString(connection.getInputStream(), source == 1 ? "UTF-8" : "ISO-8859-1");
				connection.disconnect();
				// A failed cache write is only printed; the downloaded html is still used for this
				// parse.
				try
				{
					FileUtils.writeStringToFile(new File(cacheDir, "title_" + imdbId), html, source == 1 ? "UTF-8" : "ISO-8859-1");
				} 
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Returns {title, year} from the page's <title>, or null when it does not match. For
	 * "<title>Heat (1995)</title>" the title is the text before " (" and the year is the first
	 * four-digit run inside the parentheses, giving {"Heat", "1995"}.
	 */
	private String[] extractTitleYear()
	{
		Pattern pattern = Pattern.compile("<title>(.*?)\\s\\(.*?(\\d{4}).*?\\).*?</title>");
		Matcher matcher = pattern.matcher(html);
		String result[] = null;
		if(matcher.find())
		{
			result = new String[2];
			result[0] = StringEscapeUtils.unescapeHtml(matcher.group(1)).trim();
			result[1] = StringEscapeUtils.unescapeHtml(matcher.group(2)).trim();
		}
		return result;
	}
	
	/**
	 * Returns the genres joined by ", ", or "" when no genre block is found.
	 */
	private String extractGenres()
	{
		String result = "";
		if(source == 1)
		{
			// With DOTALL, .*? also matches across newlines in the page.
			Pattern pattern = Pattern.compile("<div class=\"\">\\s*?<h1>Genre</h1>\\s*?<p>(.*?)</p>\\s*?</div>", Pattern.DOTALL);
			Matcher matcher = pattern.matcher(html);
			if(matcher.find())
			{
				result = matcher.group(1);
				result = StringEscapeUtils.unescapeHtml(result).trim();
			}
		} 
		else
		{
			// The section runs from the Genres heading to the next </div>, and only the /genre/
			// links inside it are collected.
			Pattern pattern = Pattern.compile("<h4\\sclass=\"inline\">Genres:</h4>(.*?)</div>", Pattern.DOTALL);
			Matcher matcher = pattern.matcher(html);
			if(matcher.find())
			{
				String genreSection = matcher.group(1);
				Pattern linksPattern = Pattern.compile("<a\\shref=\"/genre/.*?\">(.*?)</a>");
				matcher = linksPattern.matcher(genreSection);
				StringBuilder genreBuilder = new StringBuilder();
				// Every match adds a trailing ", "; trim leaves "Drama, Comedy," and the check
				// below removes the final comma, giving "Drama, Comedy".
				for(; matcher.find(); genreBuilder.append(matcher.group(1) + ", "));
				result = genreBuilder.toString().trim();
				if(result.endsWith(","))
					result = result.substring(0, result.lastIndexOf(","));
				result = StringEscapeUtils.unescapeHtml(result);
			}
		}
		return result;
	}
	
	/**
	 * Performs a GET and returns the body with its lines joined without line breaks. A non-200
	 * status or an I/O error yields "", which fetchMovie treats as no data. The body is decoded
	 * with the platform default charset.
	 */
	private String fetchUrl(String url)
	{
		StringBuilder builder = new StringBuilder();
		SchemeRegistry schemeRegistry = new SchemeRegistry();
		schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		// SslSocketFactory is not the library's own class; it is resolved from this package.
		schemeRegistry.register(new Scheme("https", new SslSocketFactory(), 443));
		HttpParams params = new BasicHttpParams();
		params.setParameter(ConnManagerPNames.MAX_TOTAL_CONNECTIONS, 30);
		params.setParameter(ConnManagerPNames.MAX_CONNECTIONS_PER_ROUTE, new ConnPerRouteBean(30));
		params.setParameter("http.protocol.expect-continue", false);
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		// Each call builds its own connection manager and client, and the finally block shuts the
		// manager down, so no connection outlives the call.
		SingleClientConnManager cm = new SingleClientConnManager(params, schemeRegistry);
		HttpClient client = new DefaultHttpClient(cm, params);
		HttpGet request = new HttpGet(url);
		try
		{
			HttpResponse response = client.execute(request);
			// Only a 200 response is read; any other status leaves the builder empty.
			if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
			{
				HttpEntity entity = response.getEntity();
				InputStream content = entity.getContent();
				BufferedReader reader = new BufferedReader(new InputStreamReader(content));
				String line;
				while((line = reader.readLine()) != null)
					builder.append(line);
				reader.close();
			}
		}
		catch (ClientProtocolException e)
		{
			e.printStackTrace();
		} catch (IOException e)
		{
			e.printStackTrace();
		}
		finally
		{
			cm.shutdown();
		}
		// Returns "" rather than null on any failure, so callers only need to check the length.
		return builder.toString();
	}
	
	/**
	 * Starts from a MovieInfo holding just the id and fills the remaining fields from whichever
	 * format source selects.
	 */
	private MovieInfo parseMovie(String imdbId)
	{
		MovieInfo i = new MovieInfo();
		i.setImdbId(imdbId);
		// In HTML mode every setter is called even when its pattern misses, so unmatched fields
		// get "" or 0 rather than staying unset; only title and year are skipped when
		// extractTitleYear returns null.
		if(source == 2)
			fillFromJson(i);
		else
		{
			String year[] = extractTitleYear();
			if(year != null)
			{
				i.setTitle(year[0]);
				i.setYear(year[1]);
			}
			i.setGenres(extractGenres());
			i.setDirector(extractDirectors());
			i.setWriters(extractWriters());
			double ratingVotes[] = extractRating();
			i.setRating(ratingVotes[0]);
			// The vote count is stored as a double in the rating array and narrowed to int here.
			i.setVotes((int)ratingVotes[1]);
			i.setRuntime(extractRuntime());
			i.setTagline(extractTagline());
			i.setPlot(extractPlot());
			i.setPosterTemplate(extractPosterUrl());
		}
		return i;
	}
	
	/**
	 * Returns the link texts under the Director or Directors heading joined by ", ", or "" when
	 * the heading is not found.
	 */
	private String extractDirectors()
	{
		String result = "";
		if(source == 1)
		{
			Pattern pattern = Pattern.compile("<div>\\s*?<h1>Directors?</h1>(.*?)</div>", Pattern.DOTALL);
			Matcher matcher = pattern.matcher(html);
			if(matcher.find())
			{
				String directorsSection = matcher.group(1);
				// The link pattern takes the text of each anchor in the section, whatever its
				// href, so every link under the heading counts as a director.
				Pattern linksPattern = Pattern.compile("<a\\s.*?href=\".*?\">(.*?)</a>");
				matcher = linksPattern.matcher(directorsSection);
				StringBuilder directorsBuilder = new StringBuilder();
				for(; matcher.find(); directorsBuilder.append(matcher.group(1) + ", "));
				result = directorsBuilder.toString().trim();
				if(result.endsWith(","))
					result = result.substring(0, result.lastIndexOf(","));
				result = StringEscapeUtils.unescapeHtml(result);
			}
		} 
		else
		{
			Pattern pattern = Pattern.compile("<h4\\sclass=\"inline\">\\s*?Directors?:\\s*?</h4>(.*?)</div>", Pattern.DOTALL);
			Matcher matcher = pattern.matcher(html);
			if(matcher.find())
			{
				String directorsSection = matcher.group(1);
				Pattern linksPattern = Pattern.compile("<a\\s.*?href=\".*?\">(.*?)</a>");
				matcher = linksPattern.matcher(directorsSection);
				StringBuilder directorsBuilder = new StringBuilder();
				for(; matcher.find(); directorsBuilder.append(matcher.group(1) + ", "));
				result = directorsBuilder.toString().trim();
				if(result.endsWith(","))
					result = result.substring(0, result.lastIndexOf(","));
				result = StringEscapeUtils.unescapeHtml(result);
			}
		}
		return result;
	}
	
	private String extractWriters()
	{
		String result = "";
		if(source == 1)
		{
			Pattern pattern = Pattern.compile("<div>\\s*?<h1>Writers?</h1>(.*?)</div>", Pattern.DOTALL);
			Matcher matcher = pattern.matcher(html);
			if(matcher.find())
			{
				String writersSection = matcher.group(1);
				// In this layout a writer link is only taken when it is followed by "(creator)";
				// other links in the section are ignored.
				Pattern linksPattern = Pattern.compile("<a\\s.*?href=\".*?\">(.*?)</a>\\s*?\\(creator\\)");
				StringBuilder writersBuilder = new StringBuilder();
				matcher = linksPattern.matcher(writersSection);
				for(; matcher.find(); writersBuilder.append(matcher.group(1) + ", "));
				result = writersBuilder.toString().trim();
				if(result.endsWith(","))
					result = result.substring(0, result.lastIndexOf(","));
				result = StringEscapeUtils.unescapeHtml(result);
			}
		} 
		else
		{
			// The non-1 layout reads the Creator or Creators heading, not a writers heading, and
			// takes every link under it.
			Pattern pattern = Pattern.compile("<h4\\sclass=\"inline\">\\s*?Creators?:\\s*?</h4>(.*?)</div>", Pattern.DOTALL);
			Matcher matcher = pattern.matcher(html);
			if(matcher.find())
			{
				String writersSection = matcher.group(1);
				Pattern linksPattern = Pattern.compile("<a\\s.*?href=\".*?\">(.*?)</a>");
				StringBuilder writersBuilder = new StringBuilder();
				matcher = linksPattern.matcher(writersSection);
				for(; matcher.find(); writersBuilder.append(matcher.group(1) + ", "));
				result = writersBuilder.toString().trim();
				if(result.endsWith(","))
					result = result.substring(0, result.lastIndexOf(","));
				result = StringEscapeUtils.unescapeHtml(result);
			}
		}
		return result;
	}
	
	/**
	 * Returns {rating, votes}, both 0 when the pattern misses. The rating is the first bold
	 * number, and the votes are the first digits-and-commas run followed by " votes" after it.
	 */
	private double[] extractRating()
	{
		double result[] = new double[2];
		if(source == 1)
		{
			Pattern pattern = Pattern.compile("<strong>([0-9./]+)</strong>.*?([\\d,]+)\\svotes", Pattern.DOTALL);
			Matcher matcher = pattern.matcher(html);
			if(matcher.find())
			{
				result[0] = Double.parseDouble(matcher.group(1));
				// Commas are removed before parsing, so "12,345" becomes 12345.0.
				result[1] = Double.parseDouble(matcher.group(2).replace(",", ""));
			}
		} 
		else
		{
			Pattern pattern = Pattern.compile("<b>([0-9./]+)</b>.*?([\\d,]+)\\svotes", Pattern.DOTALL);
			Matcher matcher = pattern.matcher(html);
			if(matcher.find())
			{
				result[0] = Double.parseDouble(matcher.group(1));
				result[1] = Double.parseDouble(matcher.group(2).replace(",", ""));
			}
		}
		return result;
	}
	
	/**
	 * Returns the runtime in milliseconds, or 0 when it cannot be found.
	 */
	private long extractRuntime()
	{
		long result = 0;
		if(source == 1)
		{
			// The hours part is optional but the minutes part is required. For "2 hrs 10 mins",
			// group 2 is "2" and group 4 is "10", giving 2*3,600,000 + 10*60,000 = 7,800,000.
			Pattern pattern = Pattern.compile("<div\\sclass=\"\">\\s*?<h1>Run time</h1>\\s*?<p>((\\d+) hrs?)?\\s?((\\d+) mins?)</p>\\s*?</div>", Pattern.DOTALL);
			Matcher matcher = pattern.matcher(html);
			if(matcher.find())
			{
				String hour = matcher.group(2);
				String min = matcher.group(4);
				if(hour != null)
					result += Integer.valueOf(hour.trim()).intValue() * 60 * 60 * 1000;
				if(min != null)
					result += Integer.valueOf(min.trim()).intValue() * 60 * 1000;
			}
		} 
		else
		{
			// The non-1 layout reads only the first "<n> min" figure after the Runtime heading;
			// for "132 min" the result is 132*60,000 = 7,920,000.
			Pattern pattern = Pattern.compile("<h4\\sclass=\"inline\">Runtime:</h4>(.*?)</div>", Pattern.DOTALL);
			Matcher matcher = pattern.matcher(html);
			String runtimeSection;
			if(matcher.find())
			{
				runtimeSection = matcher.group(1).trim();
				pattern = Pattern.compile("(\\d+)\\smin");
				matcher = pattern.matcher(runtimeSection);
				if(matcher.find())
				{
					String minutes = matcher.group(1).trim();
					result = Integer.valueOf(minutes).intValue() * 60 * 1000;
				}
			}
		}
		return result;
	}

	/**
	 * Returns the tagline text, or "" when no match is found.
	 */
	private String extractTagline()
	{
		String result = "";
		if(source == 1)
		{
			Pattern pattern = Pattern.compile("<div\\sclass=\"mainInfo\">.*?<p>(.*?)</p>.*?</div>", Pattern.DOTALL);
			Matcher matcher = pattern.matcher(html);
			if(matcher.find())
			{
				result = matcher.group(1).trim();
				result = StringEscapeUtils.unescapeHtml(result);
			}
		} 
		else
		{
			// Without DOTALL the tagline and the whitespace around it must sit on one line, and
			// the capture ends at the first <span or </div> after it.
			Pattern pattern = Pattern.compile("<h4\\s+class=\"inline\">Taglines:</h4>\\s+(.*?)\\s+(<span|</div>)");
			Matcher matcher = pattern.matcher(html);
			if(matcher.find())
			{
				result = matcher.group(1);
				result = StringEscapeUtils.unescapeHtml(result).trim();
			}
		}
		return result;
	}

	/**
	 * Returns the plot text up to the first link or paragraph end, unescaped and trimmed, or ""
	 * when no match is found.
	 */
	private String extractPlot()
	{
		String result = "";
		if(source == 1)
		{
			Pattern pattern = Pattern.compile("<div>\\s*?<h1>Plot Summary</h1>\\s*?<p>(.*?)(<a href|</p>)", Pattern.DOTALL);
			Matcher matcher = pattern.matcher(html);
			if(matcher.find())
			{
				result = matcher.group(1);
				result = StringEscapeUtils.unescapeHtml(result);
				result = result.trim();
			}
		} 
		else
		{
			// This pattern needs a literal newline right after the plot text, and since no DOTALL
			// is set the text itself cannot span lines.
			Pattern pattern = Pattern.compile("<p>\\s*?<p>(.*?)\n(<a href|</p>)");
			Matcher matcher = pattern.matcher(html);
			if(matcher.find())
			{
				result = matcher.group(1);
				result = StringEscapeUtils.unescapeHtml(result);
				result = result.trim();
			}
		}
		return result;
	}

	/**
	 * Returns the poster address as it appears in the page, or "" when no match is found.
	 */
	private String extractPosterUrl()
	{
		String result = "";
		if(source == 1)
		{
			Pattern posterPattern = Pattern.compile("<div\\sclass=\"poster\">\\s*?<a href=\"(.*?)\".*?</div>", Pattern.DOTALL);
			Matcher matcher = posterPattern.matcher(html);
			if(matcher.find())
				result = matcher.group(1);
		} 
		else
		{
			// The image is searched only inside the img_primary cell, so pictures elsewhere on the
			// page are not mistaken for the poster.
			Pattern posterPattern = Pattern.compile("<td.*?id=\"img_primary\">(.*?)</td>", Pattern.DOTALL);
			Matcher matcher = posterPattern.matcher(html);
			if(matcher.find())
			{
				String posterSection = matcher.group(1);
				// Only .jpg images under that image path are accepted; any other image in the cell
				// leaves the result "".
				posterPattern = Pattern.compile("<img src=\"(http://ia.media-imdb.com/images/M/.*?\\.jpg)\".*?/>", Pattern.DOTALL);
				matcher = posterPattern.matcher(posterSection);
				if(matcher.find())
					result = matcher.group(1);
			}
		}
		return result;
	}
	
	/**
	 * Parses the title whose text is already in html, or fetches it first when html is null.
	 * Returns null when the text is empty, and IOException from fetching propagates.
	 */
	public MovieInfo fetchMovie(String imdbId) throws IOException
	{
		// A page set beforehand by fetchMovieFromHtml skips the fetch, and imdbId is then used
		// only to label the result.
		if(html == null)
			fetchPage(imdbId);
		MovieInfo m;
		// An empty page, for example after fetchUrl failed, gives null rather than a MovieInfo
		// with default fields.
		if(html != null && html.length() > 0)
			m = parseMovie(imdbId);
		else
			m = null;
		// Clearing html makes the next call fetch again instead of reparsing this page under
		// another id.
		html = null;
		return m;
	}
	
	/**
	 * Parses the supplied text instead of downloading it. The text is read as JSON or HTML
	 * according to source, the same as downloaded data.
	 */
	public MovieInfo fetchMovieFromHtml(String imdbId, String imdbHtml) throws IOException
	{
		html = imdbHtml;
		return fetchMovie(imdbId);
	}
	
	/**
	 * Discards any loaded page so that the next fetchMovie downloads again.
	 */
	public void clear()
	{
		html = null;
	}

}
