/*
 * Scrapes IMDb HTML pages with regular expressions. downloadPage, or setUrl with setContent, fills
 * the shared mUrl and mPage; getPageType, parseTitleLinks and parseTitlePage only read them, so a
 * page must be loaded first, and each instance holds one page at a time. search builds the search
 * URL, downloads it and parses the result sections into IMDbLink lists. For each field,
 * parseTitlePage tries an older markup pattern and falls back to a V2 pattern when the first
 * yields an empty string.
 */
package afzkl.development.mVideoPlayer.imdb;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringEscapeUtils;

public class IMDbParser {
	/**
	 * These start as empty strings, so parsing before any download matches nothing instead of
	 * handing null to a matcher.
	 */
	private String mUrl = "";
	private String mPage = "";

	/**
	 * These labels are copied into the category of every link parsed from that section.
	 */
	public static final String SECTION_POPULAR_TITLES = "Popular Titles";
	public static final String SECTION_EXACT_MATCHES = "Exact Matches";
	public static final String SECTION_PARTIAL_MATCHES = "Partial Matches";
	public static final String SECTION_APPROX_MATCHES = "Approximated Matches";

	public static final int PAGE_TYPE_SEARCH = 0;
	public static final int PAGE_TYPE_MOVIE = 1;

	/**
	 * Downloads the URL. Sets the URL and Content for this parser
	 * 
	 * @throws IOException
	 */
	public void downloadPage(String url) throws IOException {

		mUrl = url;
		// Clearing the page before connecting means a failed request does not leave the previous
		// page's content behind.
		mPage = "";

		// Make the GET request
		HttpURLConnection con = (HttpURLConnection) (new URL(mUrl))
				.openConnection();
		con.setRequestProperty("User-Agent", "Wget/1.12 (darwin10.2.0)");
		con.setRequestMethod("GET");
		con.setInstanceFollowRedirects(true);
		// Each blocking read gives up with a SocketTimeoutException after 10 seconds.
		con.setReadTimeout(10000);
		try {
			con.connect();

			// Get the page
			mPage = IOUtils.toString(con.getInputStream(), "ISO-8859-1");

			// Set the current URL in case it changed after the redirects
			if (!mUrl.equals(con.getURL().toString())) {
				// After a redirect, the final address is reduced to its tt id and rebuilt as a
				// title URL; parseTitlePage later stores this as the link.
				String id = IMDbConfig.getId(con.getURL().toString());
				mUrl = IMDbConfig.getTitleUrl(id);
			}
		} finally {
			// Disconnect runs even when reading throws; the IOException still reaches the caller.
			con.disconnect();
		}

	}

	public String getURL() {
		return mUrl;
	}

	public String getContent() {
		return mPage;
	}

	/**
	 * Together with setContent, this lets parsing run on a page fetched elsewhere, without network
	 * access.
	 */
	public void setUrl(String url) {
		mUrl = url;
	}

	public void setContent(String content) {
		mPage = content;
	}

	/**
	 * Checks the page title to determine whether it is a Search Result page
	 * (PAGE_TYPE_SEARCH) or Movie page (PAGE_TYPE_MOVIE)
	 * 
	 * @return int PAGE_TYPE, or -1 if the page has no title
	 */
	public int getPageType() {
		// The pattern has no DOTALL, so the title must sit on one line. For example, '<title>IMDb
		// Search</title>' gives PAGE_TYPE_SEARCH and '<title>Alien (1979)</title>' gives
		// PAGE_TYPE_MOVIE.
		Pattern p = Pattern.compile("<title>(.*?)</title>");
		Matcher m = p.matcher(mPage);
		if (m.find()) {
			return m.group(1).startsWith("IMDb") ? PAGE_TYPE_SEARCH
					: PAGE_TYPE_MOVIE;
		}
		return -1;
	}

	public IMDbSearchResult search(String query) throws IOException {
		String url = IMDbConfig.getSearchUrl(query);
		downloadPage(url);
		return parseTitleLinks();
	}

	public IMDbSearchResult parseTitleLinks() {
		IMDbSearchResult mResult = new IMDbSearchResult();

		String selection = "";

		// Narrows the page to the span from the first '<p><b>' to the next '<script' and unescapes
		// entities; if that span is absent, selection stays empty, no section matches and an empty
		// result is returned.
		Pattern p = Pattern.compile("(<p><b>).*?(<script)", Pattern.DOTALL);
		Matcher m = p.matcher(mPage);
		if (m.find()) {
			selection = StringEscapeUtils.unescapeHtml(m.group());
		}

		// Each section ends at the next '<p><b>' heading or at a closing table followed by '</p>';
		// a section that is not found leaves its setter uncalled.
		p = Pattern.compile(
				"<p><b>Popular Titles</b>(.*?)(<p><b>|</table>\\s*?</p>)",
				Pattern.DOTALL);
		m = p.matcher(selection);
		if (m.find()) {
			mResult.setPopular(parseCategoryLinks(m.group(1),
					SECTION_POPULAR_TITLES));
		}

		p = Pattern.compile(
				"<b>Titles \\(Exact Matches\\)</b>(.*?)(<p><b>|</table>\\s*</p>)",
				Pattern.DOTALL);
		m = p.matcher(selection);
		if (m.find()) {
			mResult.setExact(parseCategoryLinks(m.group(1), SECTION_EXACT_MATCHES));
		}

		p = Pattern.compile(
				"<b>Titles \\(Partial Matches\\)</b>(.*?)(<p><b>|</table>\\s*</p>)",
				Pattern.DOTALL);
		m = p.matcher(selection);
		if (m.find()) {
			mResult.setPartial(parseCategoryLinks(m.group(1),
					SECTION_PARTIAL_MATCHES));
		}

		p = Pattern.compile(
				"<b>Titles \\(Approx Matches\\)</b>(.*?)(<p><b>|</table>\\s*</p>)",
				Pattern.DOTALL);
		m = p.matcher(selection);
		if (m.find()) {
			mResult.setApprox(parseCategoryLinks(m.group(1),
					SECTION_APPROX_MATCHES));
		}

		return mResult;

	}

	private static ArrayList<IMDbLink> parseCategoryLinks(String section,
			String category) {

		ArrayList<IMDbLink> mLinks = new ArrayList<IMDbLink>();

		// Each row runs from an '<a href=' to the next '</td></tr>' on the same line.
		Pattern p = Pattern.compile("(<a href=.*?)</td></tr>");
		Matcher m = p.matcher(section);

		Pattern pLink = Pattern.compile("<a href=\"/title/([\\w]+)/\"");
		Pattern pCover = Pattern.compile("<img src=\"(.*?)\"");
		// Drops optional quotes around the title and keeps the first four digits inside the
		// parentheses, so '(1999/I)' gives year 1999.
		Pattern pTitleYear = Pattern.compile(";\">\"?([^<>]*?)\"?</a>\\s*?\\((\\d{4}).*?\\)");

		int start = 0;
		// find(start) resets the matcher and searches from the end of the previous row. For
		// example, the row '<a href="/title/tt0000001/" onclick="x;">Alien</a> (1979)' yields id
		// tt0000001, title Alien and year 1979.
		while (m.find(start)) {

			IMDbLink mLink = new IMDbLink();
			String line = m.group(1);
			line = StringEscapeUtils.unescapeHtml(line);

			Matcher m1;

			m1 = pLink.matcher(line);
			mLink.setIMDbId(m1.find() ? m1.group(1) : "");

			m1 = pCover.matcher(line);
			// A cover is kept only when the first image source ends in .jpg; otherwise it is
			// empty.
			mLink.setCover((m1.find() && m1.group(1).endsWith(".jpg")) ? m1
					.group(1) : "");

			m1 = pTitleYear.matcher(line);
			boolean find = m1.find();
			mLink.setTitle(find ? m1.group(1) : "");
			mLink.setYear(find ? m1.group(2) : "");

			mLink.setCategory(category);

			// Rows without a title-and-year match are dropped, even if an id was found.
			if (find) {
				mLinks.add(mLink);
			}

			start = m.end();
		}

		return mLinks;

	}

	public IMDbTitle parseTitlePage() {

		IMDbTitle mTitle = new IMDbTitle();
		mTitle.setLink(mUrl);

		// Splits '<title>Alien (1979)</title>' into title 'Alien' and year '1979'; without a
		// match, neither setter is called.
		Pattern p = Pattern
				.compile("<title>(.*?)\\s\\(.*?(\\d{4}).*?\\).*?</title>");
		Matcher m = p.matcher(mPage);
		if (m.find()) {
			mTitle.setTitle(StringEscapeUtils.unescapeHtml(m.group(1))
					.trim());
			mTitle.setYear(StringEscapeUtils.unescapeHtml(m.group(2)).trim());
		}

		// Each get* helper returns an empty string rather than null on no match; the equals checks
		// rely on that to decide whether to try the V2 pattern.
		mTitle.setGenre(StringEscapeUtils.unescapeHtml(getGenres()));
		if (mTitle.getGenre().equals("")) {
			mTitle.setGenre(StringEscapeUtils.unescapeHtml(getGenresV2()));
		}

		mTitle.setDirector(StringEscapeUtils.unescapeHtml(getDirector()));
		if (mTitle.getDirector().equals("")) {
			mTitle.setDirector(StringEscapeUtils.unescapeHtml(getDirectorV2()));
		}

		// Ratings have no second pattern to fall back on.
		mTitle.setRatings(StringEscapeUtils.unescapeHtml(getUserRatings()));

		mTitle.setTagline(StringEscapeUtils.unescapeHtml(getTagline()));
		if (mTitle.getTagline().equals("")) {
			mTitle.setTagline(StringEscapeUtils.unescapeHtml(getTaglineV2()));
		}

		mTitle.setLanguage(StringEscapeUtils.unescapeHtml(getLanguages()));
		if (mTitle.getLanguage().equals("")) {
			mTitle.setLanguage(StringEscapeUtils.unescapeHtml(getLanguagesV2()));
		}

		mTitle.setRuntime(StringEscapeUtils.unescapeHtml(getRuntime()));
		if (mTitle.getRuntime().equals("")) {
			mTitle.setRuntime(StringEscapeUtils.unescapeHtml(getRuntimeV2()));
		}

		mTitle.setPlot(StringEscapeUtils.unescapeHtml(getPlot()));
		if (mTitle.getPlot().equals("")) {
			mTitle.setPlot(StringEscapeUtils.unescapeHtml(getPlotV2()));
		}

		mTitle.setPlotKeywords(StringEscapeUtils.unescapeHtml(getPlotKeywords()));
		if (mTitle.getPlotKeywords().equals("")) {
			mTitle.setPlotKeywords(StringEscapeUtils.unescapeHtml(getPlotKeywordsV2()));
		}

		// The poster URL is stored without unescaping entities.
		mTitle.setPosterLink(getPosterLink());
		if (mTitle.getPosterLink().equals("")) {
			mTitle.setPosterLink(getPosterLinkV2());
		}

		return mTitle;
	}

	/**
	 * Takes the span from the first genre link to 'more</a>' and joins the link texts. For
	 * example, 'Drama, Horror, ' trims to 'Drama, Horror,' and the last comma is cut, giving
	 * 'Drama, Horror'.
	 */
	private String getGenres() {
		Pattern p = Pattern
				.compile("<a href=\"/Sections/Genres/.*?more</a>");
		Matcher m = p.matcher(mPage);

		if (m.find()) {
			String result = m.group();

			m = Pattern.compile("<a href=\"/Sections/Genres/.*?\">(.*?)</a>")
					.matcher(result);

			StringBuilder sBuilder = new StringBuilder();

			while (m.find()) {
				sBuilder.append(m.group(1) + ", ");
			}

			result = sBuilder.toString().trim();
			if (result.endsWith(",")) {
				result = result.substring(0, result.lastIndexOf(","));
			}

			return result;
		}

		return "";
	}

	/**
	 * Takes the first run of letters, digits, underscores and spaces that sits directly between
	 * ';">' and '</a><br/>'.
	 */
	private String getDirector() {
		Pattern p = Pattern
				.compile("(?<=';\">)[\\w ]+(?=</a><br/>)");
		Matcher m = p.matcher(mPage);

		return m.find() ? m.group() : "";

	}

	/**
	 * The tagline text stops at the first '<a class' or '</div>' after the info-content div; any
	 * other markup inside it is kept.
	 */
	private String getTagline() {
		Pattern p = Pattern
				.compile(
						"<h5>Tagline:</h5>.*?<div class=\"info-content\">(.*?)(<a class|</div>)",
						Pattern.DOTALL);
		Matcher m = p.matcher(mPage);

		return m.find() ? m.group(1).trim() : "";
	}

	/**
	 * Pairs the first bold number with the next vote count, so '<b>7.5/10</b> ... 12,345 votes'
	 * becomes '7.5/10 (12,345 votes)'.
	 */
	private String getUserRatings() {
		Pattern p = Pattern.compile(
				"<b>([0-9./]+)</b>.*?([\\d,]+ votes)",
				Pattern.DOTALL);
		Matcher m = p.matcher(mPage);

		return m.find() ? m.group(1) + " (" + m.group(2) + ")" : "";
	}

	/**
	 * Scans the whole page for language links rather than one labelled block.
	 */
	private String getLanguages() {
		Pattern p = Pattern
				.compile("<a href=\"/Sections/Languages/.*?/\">(.*?)</a>");
		Matcher m = p.matcher(mPage);

		StringBuilder mBuilder = new StringBuilder();

		while (m.find()) {
			mBuilder.append(m.group(1) + ", ");
		}

		String result = mBuilder.toString().trim();
		if (result.endsWith(",")) {
			result = result.substring(0, result.lastIndexOf(","));
		}

		return result;
	}

	private String getRuntime() {
		Pattern p = Pattern
				.compile("<h5>Runtime:</h5><div class=\"info-content\">(.*?)</div>",
						Pattern.DOTALL);
		Matcher m = p.matcher(mPage);

		return m.find() ? m.group(1).trim() : "";
	}

	/**
	 * Takes the text after the Plot heading up to the next '</div>', cuts it at the first '<a
	 * class=', strips tags (including ones that span lines) and '|' characters, then trims.
	 */
	private String getPlot() {
		Pattern p = Pattern
				.compile(
						"(?<=<h5>Plot:</h5>).*?(?=</div>)",
						Pattern.DOTALL);
		Matcher m = p.matcher(mPage);

		if (m.find()) {
			String r = m.group();
			if (r.contains("<a class=")) {
				r = r.substring(0, r.indexOf("<a class="));
			}
			r = r.replaceAll("<(.|\n)+?>", "").replace("|", "").trim();
			return r.length() > 0 ? r : "";
		}

		return "";
	}

	/**
	 * Collects every keyword link on the page and joins them the same way as getGenres.
	 */
	private String getPlotKeywords() {
		Pattern p = Pattern
				.compile("<a href=\"/keyword/.*?/\">(.*?)</a>");
		Matcher m = p.matcher(mPage);

		StringBuilder mBuilder = new StringBuilder();

		while (m.find()) {
			mBuilder.append(m.group(1) + ", ");
		}

		String result = mBuilder.toString().trim();
		if (result.endsWith(",")) {
			result = result.substring(0, result.lastIndexOf(","));
		}

		return result;
	}

	/**
	 * Only an http image source that follows the poster anchor on the same line counts.
	 */
	private String getPosterLink() {
		Pattern p = Pattern
				.compile("<a name=\"poster\".*?src=\"(http://.*?.jpg)\".*?</a>");
		Matcher m = p.matcher(mPage);

		return m.find() ? m.group(1) : "";
	}

	/**
	 * Unlike getGenres, only genre links inside the Genres block count.
	 */
	private String getGenresV2() {
		Pattern p = Pattern
				.compile("<h4\\sclass=\"inline\">Genres:</h4>(.*?)</div>",
						Pattern.DOTALL);
		Matcher m = p.matcher(mPage);

		if (m.find()) {
			String result = m.group(1);

			m = Pattern
					.compile("<a\\shref=\"/genre/.*?\">(.*?)</a>")
					.matcher(result);

			StringBuilder sBuilder = new StringBuilder();

			while (m.find()) {
				sBuilder.append(m.group(1) + ", ");
			}

			result = sBuilder.toString().trim();
			if (result.endsWith(",")) {
				result = result.substring(0, result.lastIndexOf(","));
			}

			return result;
		}

		return "";
	}

	/**
	 * Matches only a singular 'Director:' heading followed by one link that closes the div.
	 */
	private String getDirectorV2() {
		Pattern p = Pattern
				.compile(
						"<h4\\sclass=\"inline\">\\s*Director:\\s*</h4>\\s*<a\\s+href=\"/name/.*?\">(.*?)</a></div>",
						Pattern.DOTALL);
		Matcher m = p.matcher(mPage);

		return m.find() ? m.group(1) : "";
	}

	/**
	 * The tagline itself must lie on one line, though the whitespace around it may span lines; it
	 * ends before a '<span' or '</div>'.
	 */
	private String getTaglineV2() {
		Pattern p = Pattern
				.compile("<h4\\s+class=\"inline\">Taglines:</h4>\\s+(.*?)\\s+(<span|</div>)");
		Matcher m = p.matcher(mPage);

		return m.find() ? m.group(1).trim() : "";
	}

	private String getLanguagesV2() {
		Pattern p = Pattern
				.compile("<h4\\sclass=\"inline\">Language:</h4>(.*?)</div>",
						Pattern.DOTALL);
		Matcher m = p.matcher(mPage);

		if (m.find()) {
			String block = m.group(1);

			m = Pattern
					.compile("<a\\shref=\"/language/.*?\">(.*?)</a>")
					.matcher(block);

			StringBuilder sBuilder = new StringBuilder();

			while (m.find()) {
				sBuilder.append(m.group(1) + ", ");
			}

			block = sBuilder.toString().trim();
			if (block.endsWith(",")) {
				block = block.substring(0, block.lastIndexOf(","));
			}

			return block;
		}

		return "";
	}

	/**
	 * Keeps just the first 'N min' and any parenthesised note after it, such as '142 min
	 * (extended)'; if there is none, the whole trimmed block is returned.
	 */
	private String getRuntimeV2() {
		Pattern p = Pattern
				.compile("<h4\\sclass=\"inline\">Runtime:</h4>(.*?)</div>",
						Pattern.DOTALL);
		Matcher m = p.matcher(mPage);

		if (m.find()) {
			String block = m.group(1).trim();

			m = Pattern.compile("\\d+\\smin(\\s+\\(.*?\\))?").matcher(block);

			return m.find() ? m.group().trim() : block.trim();
		}

		return "";
	}

	/**
	 * Requires the exact newline layout of nested paragraph tags around the text, and the text
	 * between them must be on one line.
	 */
	private String getPlotV2() {
		Pattern p = Pattern.compile("<p>\n<p>(.*?)\n</p>\n</p>");
		Matcher m = p.matcher(mPage);

		return m.find() ? m.group(1).trim() : "";
	}

	private String getPlotKeywordsV2() {
		Pattern p = Pattern
				.compile("<h4\\sclass=\"inline\">Plot Keywords:</h4>(.*?)</div>",
						Pattern.DOTALL);
		Matcher m = p.matcher(mPage);

		if (m.find()) {
			String block = m.group(1).trim();
			m = Pattern.compile("<a\\shref=\"/keyword/.*?\">(.*?)</a>")
					.matcher(block);

			StringBuilder sBuilder = new StringBuilder();

			while (m.find()) {
				sBuilder.append(m.group(1) + ", ");
			}

			block = sBuilder.toString().trim();

			if (block.endsWith(",")) {
				block = block.substring(0, block.lastIndexOf(","));
			}

			return block;
		}

		return "";

	}

	/**
	 * Looks only inside the img_primary cell and accepts a jpg only from the ia.media-imdb.com
	 * images/M path.
	 */
	private String getPosterLinkV2() {
		Pattern p = Pattern.compile(
						"<td.*?id=\"img_primary\">(.*?)</td>",
						Pattern.DOTALL);
		Matcher m = p.matcher(mPage);

		if (m.find()) {
			String s = m.group(1);
			m = Pattern
							.compile("<img src=\"(http://ia.media-imdb.com/images/M/.*?\\.jpg)\".*?/>", Pattern.DOTALL)
							.matcher(s);
			if (m.find()) {
				return m.group(1);
			}

		}
		return "";
	}

}
