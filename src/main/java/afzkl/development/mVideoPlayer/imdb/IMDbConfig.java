package afzkl.development.mVideoPlayer.imdb;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class IMDbConfig {

	/**
	 * Base URL
	 */
	public static final String BASE_URL = "http://akas.imdb.com/";

	/**
	 * URL for Title pages
	 */
	public static final String BASE_URL_TITLE = BASE_URL + "title/";

	/**
	 * URL for Search. Followed by the query
	 */
	public static final String BASE_URL_SEARCH = BASE_URL + "find?s=tt&q=";

	/**
	 * Returns the title page for provided IMDb id
	 * 
	 * @param id
	 *            the IMDb id for a title (movie) in the format 'tt1234567'
	 * @return the title page url
	 */
	public static final String getTitleUrl(String id) {
		// A null id throws. The "tt" prefix is added only when missing, so "0497116" gives
		// ".../title/tt0497116".
		id = id.trim();
		return BASE_URL_TITLE + (id.startsWith("tt") ? id : "tt" + id);
	}

	/**
	 * Returns the search page for provided query
	 * 
	 * @param query
	 *            the search query
	 * @return the search url
	 */
	public static final String getSearchUrl(String query) {
		// The query is URL-encoded as UTF-8; spaces become '+'.
		try {
			return BASE_URL_SEARCH + URLEncoder.encode(query, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return BASE_URL_SEARCH + query.replace(" ", "+");
		}
	}

	/**
	 * Returns the IMDb id from a title page link
	 * 
	 * @param imdbLink
	 *            a valid IMDb title page link (eg.
	 *            http://www.imdb.com/title/tt0497116)
	 * @return the id if the provided string is a valid IMDb title page link;
	 *         ("") empty string otherwise.
	 */
	public static final String getId(String imdbLink) {

		String id = "";

		// Takes the first "tt" followed by digits anywhere in the string. For example,
		// ".../title/tt0497116/" gives "tt0497116".
		Pattern p = Pattern.compile("tt\\d+");
		Matcher m = p.matcher(imdbLink);

		if (m.find()) {
			id = m.group();
		}

		return id;
	}

}
