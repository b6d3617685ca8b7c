package afzkl.development.mVideoPlayer.imdb;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Addresses of the IMDb pages the imdb classes read. The source argument follows ImdbScraper and
 * ImdbSearch: 2 is the JSON API, 1 the mobile HTML site, 0 the desktop HTML site.
 */
class ImdbUrls {

	private static final String API = "http://app.imdb.com/";
	private static final String MOBILE = "http://m.imdb.com/";
	private static final String DESKTOP = "http://www.imdb.com/";

	// Poster widths in pixels for the sizes 0 (list), 1 (download) and 2 (large)
	private static final int[] POSTER_WIDTHS = { 100, 400, 800 };

	static String titleUrl(String id, int source) {
		if (source == 2)
			return API + "title/maindetails?tconst=" + encode(id);
		return (source == 1 ? MOBILE : DESKTOP) + "title/" + id + "/";
	}

	static String getSearchUrl(String query, int source) {
		if (source == 2)
			return API + "find?q=" + encode(query);
		if (source == 1)
			return MOBILE + "find?q=" + encode(query);
		return DESKTOP + "find?s=tt&q=" + encode(query);
	}

	static String episodesUrl(String showId) {
		return API + "title/episodes?tconst=" + encode(showId);
	}

	/**
	 * The address a search ended on after redirects is a title page when the search hit one
	 * title; that title's id is returned. Any other address is returned unchanged.
	 */
	static String normalizeUrl(String url) {
		Matcher m = Pattern.compile("/title/(tt\\d+)").matcher(url);
		return m.find() ? m.group(1) : url;
	}

	/**
	 * The template is an image address as the API gives it ("..._V1_.jpg"); the size is put in
	 * as a scale-to-width suffix. A title without a poster (no template) gives null.
	 */
	static String getPosterUrl(String template, int size) {
		if (template == null || template.length() == 0)
			return null;
		int i = template.lastIndexOf("._V1");
		if (i < 0)
			return template;
		int width = POSTER_WIDTHS[Math.max(0, Math.min(size, POSTER_WIDTHS.length - 1))];
		return template.substring(0, i) + "._V1_SX" + width + "_.jpg";
	}

	private static String encode(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return s;
		}
	}
}
