/*
 * Searches a subtitle site that answers with XML when sXML=1 is in the query, and supports paging.
 * search resets the page counters and the result list and fetches the first page. parseSubtitles
 * then reads the pagination counters and every subtitle element. fetchNextPage asks for page
 * currentPage+1 using the inherited searchLanguage and searchTitle fields and appends the results
 * to the same list. download scrapes a detail page for its download link. fetchPage and the
 * parsers share the html field, which is cleared after each parse.
 */
package afzkl.development.mVideoPlayer.subtitle;

import org.apache.commons.io.IOUtils;

import afzkl.development.mVideoPlayer.App;
import afzkl.development.mVideoPlayer.subtitles.SubLanguages;
import afzkl.development.mVideoPlayer.subtitles.SubtitleApi;
import afzkl.development.mVideoPlayer.subtitles.SubtitleResult;
import afzkl.development.mVideoPlayer.xmlrpc.ProviderException;

import java.io.IOException;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class PodnapisiProvider extends SubtitleApi {

	/**
	 * Set from the last reply's pagination element; hasMorePages is true only while current is
	 * below count.
	 */
	private int currentPage = 0;
	private int pageCount = 0;

	private String html;
	
	/**
	 * Reads the first descendant with the given tag; when there is none, item(0) is null and the
	 * result is "".
	 */
	private String getChildText(Element parent, String tagName) {
		return getNodeText(parent.getElementsByTagName(tagName).item(0));
	}

	/**
	 * Returns the first direct text child of the node and skips other child types, so an element
	 * holding only CDATA or nested elements gives "".
	 */
	private final String getNodeText(Node parent) {

		if (parent != null) { 		
			
			if (parent.hasChildNodes()) {

				for (Node child = parent.getFirstChild(); child != null; child = child
						.getNextSibling()) {

					if (child.getNodeType() == Element.TEXT_NODE) {
						return child.getNodeValue();
					}

				}
			}

		}

		return "";
	}	
	
	/**
	 * On any parse error this logs a warning and returns null instead of throwing.
	 */
	private Document parseXml(String xml) {

		Document resultDoc = null;

		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		DocumentBuilder db = null;

		// Do not resolve external entities in downloaded XML
		try {
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (ParserConfigurationException e) {
			// Parser does not support these features
		}

		try {

			db = dbf.newDocumentBuilder();
			InputSource is = new InputSource();
			is.setCharacterStream(new StringReader(xml));
			resultDoc = db.parse(is);

		} catch (ParserConfigurationException e) {
			App.logWarning("Error: " + e.getMessage());
		} catch (SAXException e) {
			App.logWarning("Error: " + e.getMessage());
		} catch (IOException e) {
			App.logWarning("Error: " + e.getMessage());
		}

		return resultDoc;
	}

	private void fetchPage(String url) throws IOException {

		HttpURLConnection con = (HttpURLConnection) new URL(url)
				.openConnection();
		con.setRequestProperty("User-Agent",
				"Mozilla/5.0 (Windows NT 6.1) AppleWebKit/534.30 " +
				"(KHTML, like Gecko) Chrome/12.0.742.122 Safari/534.30");
		con.setRequestMethod("GET");
		con.setInstanceFollowRedirects(true);

		con.setReadTimeout(10000);

		try {
			// Unlike the search-only providers, connect is inside the try, so the connection is
			// disconnected even if connect fails.
			con.connect();

			html = IOUtils.toString(con.getInputStream(), "ISO-8859-1");
		} finally {
			con.disconnect();
		}

	}

	private ArrayList nextPage() throws IOException {

		ArrayList result = null;

		// Returns null once the last reported page has been fetched, or before any search has seen
		// pagination.
		if (currentPage >= pageCount) {
			return result;
		}

		// With currentPage 1, this requests page=2; the language value is inserted without
		// encoding.
		String url = "http://www.podnapisi.net/en/ppodnapisi/search?sJ="
				+ searchLanguage + "&sK=" + URLEncoder.encode(searchTitle, "UTF-8").replace("%2B", "+") + "&page="
				+ (currentPage + 1) + "&sXML=1";

		fetchPage(url);

		if (html != null) {
			getResults().addAll(parseSubtitles());
		}

		html = null;
		// The returned list holds every page fetched so far, not only the new one.
		result = getResults();

		return result;
	}

	private ArrayList parseSubtitles() {

		ArrayList<SubtitleResult> results = new ArrayList<SubtitleResult>();

		Document xDoc = parseXml(html);

		NodeList nl = xDoc.getElementsByTagName("pagination");
		if (nl.getLength() > 0) {
			Element pagination = (Element) nl.item(0);

			// A missing current or count child gives "", and Integer.valueOf then throws
			// NumberFormatException.
			currentPage = Integer.valueOf(getChildText(pagination, "current"));
			pageCount = Integer.valueOf(getChildText(pagination, "count"));
		}

		nl = xDoc.getElementsByTagName("subtitle");

		for (int index = 0; index < nl.getLength(); index++) {
			Element e = (Element) nl.item(index);

			String title = getChildText(e, "title");
			String url = getChildText(e, "url");
			String release = getChildText(e, "release");
			String languageId = getChildText(e, "languageId");

			// The release name is preferred over the title: "A B" becomes the two-line title
			// "A\nB", a non-blank release without spaces is used as it is, and a blank release
			// keeps the title.
			if (release.contains(" ")) {
				title = release.replace(" ", "\n");
			} else if (release.trim().length() != 0) {
				title = release;
			}

			SubtitleResult sr = new SubtitleResult(title, null, languageId,
					url, 1, getLanguageTable());

			results.add(sr);
		}

		return results;
	}

	@Override
	public String download(String url) throws IOException {

		HttpURLConnection con = (HttpURLConnection) new URL(url)
				.openConnection();
		con.setRequestProperty("User-Agent",
				"Mozilla/5.0 (Windows NT 6.1) AppleWebKit/534.30 " +
				"(KHTML, like Gecko) Chrome/12.0.742.122 Safari/534.30");
		con.setRequestMethod("GET");
		con.setInstanceFollowRedirects(true);

		con.setReadTimeout(10000);

		String html;
		try {
			con.connect();

			html = IOUtils.toString(con.getInputStream(), "ISO-8859-1");
		} finally {
			con.disconnect();
		}

		Pattern p = Pattern.compile("<a rel=\"nofollow\" target=\"_blank\" " +
			"class=\"button big download\" " +
			"href=\"(.*?)\".*?>");
		Matcher m = p.matcher(html);

		if (m.find()) {
			return "http://www.podnapisi.net" + 
				m.group(1).replace("/predownload/", "/download/");
		}

		return "";

	}

	@Override
	public ArrayList search(String title, String language)
			throws ProviderException, IOException {

		super.search(title, language);

		// The result list and page counters are reset here. currentPage and pageCount are then
		// overwritten only when the reply carries pagination.
		currentPage = 0;
		pageCount = 0;
		getResults().clear();

		// The first request carries no page parameter; later pages come from nextPage.
		String url = "http://www.podnapisi.net/en/ppodnapisi/search?sJ="
				+ language + "&sK=" + URLEncoder.encode(title, "UTF-8").replace("%2B", "+") + "&sXML=1";

		fetchPage(url);

		if (html != null) {
			getResults().addAll(parseSubtitles());
		}

		html = null;

		return getResults();
	}

	@Override
	public boolean needsLogin() {
		return false;
	}

	@Override
	public ArrayList fetchNextPage() throws IOException {
		return nextPage();
	}

	@Override
	public boolean hasMorePages() {
		// For example, with current 1 and count 3 this is true, and after page 3 is parsed current
		// becomes 3 and it turns false.
		return currentPage < pageCount;
	}
 
	public PodnapisiProvider(SubLanguages languageTable) {
		super(languageTable);
	}

}
