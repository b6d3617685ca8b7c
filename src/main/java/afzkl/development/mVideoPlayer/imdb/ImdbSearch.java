/*
 * Runs a title search against IMDb and turns the response into SearchResult objects or, when the
 * response is a single movie page, into a MovieInfo. search() fills the shared page field through
 * fetchUrl, then parse() chooses a parser from the static source setting: parseJson for 2,
 * posterPattern for 1, and for 0 detectPageType followed by parseHtmlResults/parseSection or
 * ImdbScraper. Output stays in the results and details fields, so getResults and getDetails only
 * reflect a search after it has returned.
 */
package afzkl.development.mVideoPlayer.imdb;

import afzkl.development.mVideoPlayer.App;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringEscapeUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ClientConnectionManager;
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

public class ImdbSearch {

	/**
	 * Raw body of the last download, written by fetchUrl and read by every parser; parsing must
	 * therefore follow a fetch.
	 */
	private String page;
	/**
	 * Set only on the source 0 movie-page path; other searches leave the earlier value (null at
	 * first).
	 */
	private MovieInfo details;
	/**
	 * Replaced by a new list when a listing is parsed; the movie-page and -1 paths leave the
	 * previous list in place.
	 */
	private List results;

	// 0: detect page type, 1: HTML, 2: JSON
	private static int source = 2;

	private Context context;

	public ImdbSearch(Context c) {
		this.context = c;
	}

	/**
	 * Cuts a section into rows that start at an anchor and end at "</td></tr>", then reads id,
	 * image, title, year and TV flag from each row. A missing id or image becomes "", and an image
	 * is kept only if it ends in ".jpg", but a row whose title-and-year pattern fails is dropped.
	 * Example: a row holding ';">"Lost"</a> (2004) <small>(TV series)</small>' yields title Lost,
	 * year 2004 and tvSeries true.
	 */
	private static ArrayList parseSection(String sectionHtml,
			String sectionName) {
		ArrayList list = new ArrayList();
		Matcher matchResult = Pattern.compile("(<a href=.*?)</td></tr>")
				.matcher(sectionHtml);

		Pattern patternTitleId = Pattern.compile("<a href=\"/title/([\\w]+)/\"");
		Pattern patternImageUrl = Pattern.compile("<img src=\"(.*?)\"");
		Pattern patternTitleAndYear = Pattern
				.compile(";\">\"?([^<>]*?)\"?</a>\\s*?\\((\\d{4}).*?\\)(\\s*?<small>\\(TV\\sseries\\)</small>)?");

		int offset = 0;

		// find(offset) resets the matcher and starts scanning at offset, which is moved to the end
		// of each row so that rows never overlap.
		while (matchResult.find(offset)) {
			SearchResult result = new SearchResult();

			String row = StringEscapeUtils.unescapeHtml(matchResult.group(1));

			Matcher titleIdResult = patternTitleId.matcher(row);
			result.setTitleId(titleIdResult.find() ? titleIdResult.group(1) : "");

			Matcher imageUrlResult = patternImageUrl.matcher(row);
			result.setImageUrl(imageUrlResult.find()
					&& imageUrlResult.group(1).endsWith(".jpg") ? imageUrlResult
					.group(1) : "");

			Matcher titleAndYearResult = patternTitleAndYear.matcher(row);
			boolean found = titleAndYearResult.find();
			result.setTitle(found ? titleAndYearResult.group(1) : "");
			result.setYear(found ? titleAndYearResult.group(2) : "");
			result.setTvSeries(found ? titleAndYearResult.group(3) != null : false);

			result.setSection(sectionName);
			if (found)
				list.add(result);

			offset = matchResult.end();
		}

		return list;
	}

	/**
	 * Source 2 downloads through fetchContent and returns null, because no redirect is tracked
	 * there. The other sources follow redirects and return the normalized final URL, which parse
	 * hands to ImdbScraper when the search landed on a movie page. Source 1 decodes as UTF-8 and
	 * source 0 as ISO-8859-1.
	 */
	private String fetchUrl(String title) throws IOException {
		String fetchedUrl = null;

		if (source == 2) {
			String url = ImdbUrls.getSearchUrl(title, 2);
			page = fetchContent(url);
		} else {
			String url = ImdbUrls.getSearchUrl(title, source);
			URL u = new URL(url);
			HttpURLConnection conn = (HttpURLConnection) u.openConnection();
			conn.setRequestProperty(
					"User-Agent",
					"Mozilla/5.0 (Windows NT 6.1) AppleWebKit/534.30 (KHTML, like Gecko) Chrome/12.0.742.122 Safari/534.30");
			conn.setRequestMethod("GET");
			conn.setInstanceFollowRedirects(true);
			conn.setReadTimeout(10000);
			conn.connect();
			page = IOUtils.toString(conn.getInputStream(),
					(source == 1) ? "UTF-8" : "ISO-8859-1");
			conn.disconnect();
			// After connecting, getURL gives the address reached after any redirects, not the one
			// requested.
			fetchedUrl = ImdbUrls.normalizeUrl(conn.getURL().toString());
		}

		return fetchedUrl;
	}

	/**
	 * Builds a new client with a single-connection manager on each call and shuts it down in
	 * finally. A non-200 status or an I/O error gives an empty or partial string, and search
	 * reports an empty one as -1. Lines are joined without separators, so the parsers never see
	 * line breaks. No charset is given to the reader, so the platform default is used.
	 */
	private String fetchContent(String url) {
		StringBuilder sb = new StringBuilder();

		SchemeRegistry schemeRegistry = new SchemeRegistry();
		schemeRegistry.register(new Scheme("http", PlainSocketFactory
				.getSocketFactory(), 80));
		schemeRegistry.register(new Scheme("https", new SslSocketFactory(),
				443));

		HttpParams params = new BasicHttpParams();
		params.setParameter(ConnManagerPNames.MAX_TOTAL_CONNECTIONS, 30);
		params.setParameter(ConnManagerPNames.MAX_CONNECTIONS_PER_ROUTE,
				new ConnPerRouteBean(30));
		// Turns off the "Expect: 100-continue" handshake so a request is not held back waiting for
		// an interim reply.
		params.setParameter("http.protocol.expect-continue", false);
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);

		ClientConnectionManager cm = new SingleClientConnManager(params,
				schemeRegistry);
		HttpClient client = new DefaultHttpClient(cm, params);

		HttpGet request = new HttpGet(url);

		// Execute the request.
		HttpResponse response;
		try {
			response = client.execute(request);

			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

				HttpEntity entity = response.getEntity();
				InputStream is = entity.getContent();

				BufferedReader reader = new BufferedReader(
						new InputStreamReader(is));

				String line;
				try {
					while ((line = reader.readLine()) != null) {
						sb.append(line);
					}
				} finally {
					reader.close();
				}
			} else {
				App.logDebug("Failed to download file");
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			cm.shutdown();
		}

		return sb.toString();
	}

	/**
	 * Returns 1 when a result list was built, 2 when a movie page was handed to the scraper, and
	 * -1 for an unknown page type or source.
	 */
	private int parse(String fetchedUrl) {
		int result = 1;

		if (source == 2) { // JSON
			results = new ArrayList();
			parseJson();
		} else if (source == 1) { // HTML
			results = new ArrayList();
			// posterPattern puts the image URL in group 2, the id in 3, the title in 4, the year
			// in 6 and "TV series" in 7.
			Matcher matchResult = posterPattern.matcher(page);

			while (matchResult.find()) {
				SearchResult res = new SearchResult();

				// 2: image url, 3: id, 4: title, 6: year, 7: TV series or
				// null
				res.setImageUrl(matchResult.group(2));
				res.setTitleId(matchResult.group(3));
				res.setTitle(StringEscapeUtils.unescapeHtml(matchResult.group(4)));
				res.setYear(matchResult.group(6));
				res.setTvSeries(matchResult.group(7) != null);

				results.add(res);
			}
		} else if (source == 0) {
			int responseType = detectPageType();
			if (responseType == 1) { // HTML
				results = parseHtmlResults();
			} else if (responseType == 2) { // Movie Page
				ImdbScraper is = new ImdbScraper(context);
				try {
					details = is.fetchMovieFromHtml(fetchedUrl, page);
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					is.clear();
				}
				// This stays 2 even when the scraper threw, in which case details may still be
				// null or stale.
				result = 2;
			} else
				result = -1; // other
		} else
			result = -1;

		return result;
	}

	/**
	 * Walks data.results and reads only blocks labelled "Search results", keeping entries of the
	 * listed types. A missing required key such as tconst or title throws JSONException, which
	 * stops the walk but keeps the entries already added.
	 */
	private void parseJson() {
		JSONObject json;
		try {
			json = new JSONObject(page);
			JSONArray jsonArray = json.getJSONObject("data").getJSONArray(
					"results");

			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonResult = jsonArray.getJSONObject(i);

				if (jsonResult.getString("label").equals("Search results")) {
					JSONArray r = jsonResult.getJSONArray("list");
					for (int j = 0; j < r.length(); j++) {
						JSONObject res = r.getJSONObject(j);

						String type = res.getString("type");

						if (type.equals("feature") || type.equals("video")
								|| type.equals("tv_series")
								|| type.equals("short")
								|| type.equals("tv_special")
								|| type.equals("documentary")) {
							SearchResult result = new SearchResult();

							// The image object is optional; without it the image URL keeps the
							// SearchResult default.
							JSONObject poster = res.optJSONObject("image");
							if (poster != null)
								result.setImageUrl(poster.optString("url"));
							result.setTitleId(res.getString("tconst"));

							result.setTitle(res.getString("title"));
							// optString gives "" when the year is absent, so entries without a
							// year are still kept.
							result.setYear(res.optString("year"));
							result.setTvSeries(res.getString("type").equals(
									"tv_series"));
							results.add(result);
						}
					}
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * A page title starting with "IMDb" counts as a search listing (1), any other title as a movie
	 * page (2), and a page with no title gives -1.
	 */
	private int detectPageType() {
		int responseType = -1;

		Pattern titlePattern = Pattern.compile("<title>(.*?)</title>");
		Matcher titleMatch = titlePattern.matcher(page);

		if (titleMatch.find()) {
			responseType = (titleMatch.group(1).startsWith("IMDb")) ? 1 : 2;
		}
		return responseType;
	}

	/**
	 * The argument is passed to ImdbUrls.getSearchUrl as the search text; if nothing was
	 * downloaded the method returns -1 without parsing.
	 */
	public int search(String url) throws IOException {
		String obtainedUrl = fetchUrl(url);
		if (page == null || page.length() <= 0)
			return -1;

		return parse(obtainedUrl);
	}

	public MovieInfo getDetails() {
		return details;
	}

	public List getResults() {
		return results;
	}

	private static final String[] sectionTitles = { "Popular Titles",
			"Titles (Partial Matches)", "Titles (Approx Matches)",
			"Titles (Exact Matches)" };

	/**
	 * DOTALL lets matches span markup; the alternation in group 1 sets group 2 only for src values
	 * starting with "http", and the final group repeated four times consumes the closing divs
	 * after the year.
	 */
	private static final Pattern posterPattern = Pattern
			.compile(
					"<div\\sclass=\"poster \">\\s*?" +
							"<img\\ssrc=\"((http.*?)|.*?)\".*?>\\s*?" +
							"<div\\sclass=\"label\">\\s*?" + 
							"<div\\sclass=\"title\">\\s*?" +
							"<a\\shref=\"/title/(\\w+)/\".*?>(.*?)</a>\\s*?" +
							"\\(((\\d{4}).*?(TV series)?)\\)\\s(.*?</div>){4}",
					Pattern.DOTALL);

	/**
	 * Takes everything from the first "<p><b>" up to "<script", then extracts sections in a fixed
	 * order: Popular, Exact, Partial, Approx. The labels stored on results, such as "Approximated
	 * Matches", differ from the page headings. If the outer block is not found, every section
	 * searches "" and the list comes back empty. The local list hides the field, and parse assigns
	 * the return value to it.
	 */
	public ArrayList parseHtmlResults() {
		ArrayList results = new ArrayList();

		// Get entire list
		String results_section = "";
		Pattern pRoot = Pattern.compile("(<p><b>).*?(<script)", Pattern.DOTALL);
		Matcher mRoot = pRoot.matcher(page);

		if (mRoot.find())
			results_section = StringEscapeUtils.unescapeHtml(mRoot.group());

		// Popular Titles
		Pattern pPopular = Pattern
				.compile(
						"<p><b>Popular Titles</b>(.*?)(<p><b>|</table>\\s*?</p>)",
						Pattern.DOTALL);
		Matcher mPopular = pPopular.matcher(results_section);
		if (mPopular.find()) {
			ArrayList popularTitles = parseSection(mPopular.group(1),
					"Popular Titles");
			results.addAll(popularTitles);
		}

		// Exact Matches
		Pattern pExact = Pattern
				.compile(
						"<b>Titles \\(Exact Matches\\)</b>(.*?)(<p><b>|</table>\\s*</p>)",
						Pattern.DOTALL);
		Matcher mExact = pExact.matcher(results_section);
		if (mExact.find()) {
			ArrayList exactTitles = parseSection(mExact.group(1),
					"Exact Matches");
			results.addAll(exactTitles);
		}

		// Partial Matches
		Pattern pPartial = Pattern
				.compile(
						"<b>Titles \\(Partial Matches\\)</b>(.*?)(<p><b>|</table>\\s*</p>)",
						Pattern.DOTALL);
		Matcher mPartial = pPartial.matcher(results_section);
		if (mPartial.find()) {
			ArrayList partialTitles = parseSection(mPartial.group(1),
					"Partial Matches");
			results.addAll(partialTitles);
		}

		// Approximated Matches
		Pattern pApprox = Pattern
				.compile(
						"<b>Titles \\(Approx Matches\\)</b>(.*?)(<p><b>|</table>\\s*</p>)",
						Pattern.DOTALL);
		Matcher mApprox = pApprox.matcher(results_section);
		if (mApprox.find()) {
			ArrayList approxTitles = parseSection(mApprox.group(1),
					"Approximated Matches");
			results.addAll(approxTitles);
		}

		return results;
	}

}
