/*
 * Drives SubtitleManager against a local SiteServer on port 80, registering canned XML-RPC replies
 * for OpenSubtitles and XML pages for Podnapisi under the URLs the providers request. setUp starts
 * the server and builds a new manager, and tearDown stops the server so the port is free for the
 * next test. The public static helpers build XML-RPC response bodies and can be used by other
 * tests as well.
 */
package afzkl.development.mVideoPlayer.subtitles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import afzkl.development.mVideoPlayer.R;
import afzkl.development.mVideoPlayer.exceptions.ProviderException;

import org.robolectric.RuntimeEnvironment;

import java.net.BindException;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sites.SiteServer;

/**
 * The providers against the stand-in sites (stubs/sites; the JVM runs with
 * -Djdk.net.hosts.file=stubs/sites/hosts).
 */
@RunWith(RobolectricTestRunner.class)
public class SubtitleManagerTest {

	/**
	 * Both the LogIn and SearchSubtitles calls post here, so one registered reply answers both.
	 */
	public static final String OS_URL = "api.opensubtitles.org/xml-rpc";
	/**
	 * The tests append "&sXML=1" for page 1 and "&page=2&sXML=1" for page 2.
	 */
	static final String POD_SEARCH = "www.podnapisi.net/en/ppodnapisi/search?sJ=2&sK=The+Movie";

	private SiteServer server;
	private SubtitleManager manager;

	/** Waits for port 80 while another test run holds it. */
	public static SiteServer startSites() throws Exception {
		// Tries to bind up to 61 times, 500 ms apart, about 30 seconds in all. The BindException
		// is rethrown on the last failure, and any other exception propagates at once.
		for (int i = 0;; i++) {
			try {
				return SiteServer.start();
			} catch (BindException e) {
				if (i == 60)
					throw e;
				Thread.sleep(500);
			}
		}
	}

	/**
	 * Wraps the given member elements in a methodResponse struct that always carries status "200
	 * OK", ahead of the given members.
	 */
	public static String xmlRpcReply(String members) {
		return "<methodResponse><params><param><value><struct>"
				+ "<member><name>status</name><value><string>200 OK</string></value></member>"
				+ members + "</struct></value></param></params></methodResponse>";
	}

	/**
	 * One search hit as an XML-RPC struct holding release name, language id and zip link.
	 */
	public static String osEntry(String release, String lang, String link) {
		return "<value><struct>"
				+ "<member><name>MovieReleaseName</name><value><string>" + release + "</string></value></member>"
				+ "<member><name>SubLanguageID</name><value><string>" + lang + "</string></value></member>"
				+ "<member><name>ZipDownloadLink</name><value><string>" + link + "</string></value></member>"
				+ "</struct></value>";
	}

	@Before
	public void setUp() throws Exception {
		// Started fresh for each test, so the registered replies and the request log begin empty.
		server = startSites();
		manager = new SubtitleManager(RuntimeEnvironment.getApplication());
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void openSubtitlesKeepsKnownLanguagesAndLogsInAgainAfterAFault() throws Exception {
		// A fault reply makes search throw ProviderException, and no login token is kept.
		server.put(OS_URL, "<methodResponse><fault><value><struct><member><name>faultString</name>"
				+ "<value><string>503 Service Unavailable</string></value></member>"
				+ "</struct></value></fault></methodResponse>");
		try {
			manager.search("The+Movie", "all", 0);
			fail();
		} catch (ProviderException expected) {
		}

		// one reply serves both LogIn (token) and SearchSubtitles (data)
		server.put(OS_URL, xmlRpcReply("<member><name>token</name><value><string>t0k</string></value></member>"
				+ "<member><name>data</name><value><array><data>"
				+ osEntry("The.Movie.2010.DVDRip", "eng", "http://dl.opensubtitles.org/1.zip")
				+ osEntry("The.Movie.2010.XX", "xxx", "http://dl.opensubtitles.org/2.zip")
				+ "</data></array></value></member>"));
		// Asked for "all" languages, the result drops the "xxx" entry and keeps only the English
		// one with its name and flag.
		ArrayList<SubtitleResult> results = manager.search("The+Movie", "all", 0);
		assertEquals(1, results.size());
		assertEquals("The.Movie.2010.DVDRip", results.get(0).getReleaseName());
		assertEquals("English", results.get(0).getLanguageName());
		assertEquals(R.drawable.ic_flag_english, results.get(0).getFlagResId());

		// the token is kept: one call for the next search
		server.put(OS_URL, xmlRpcReply("<member><name>data</name><value><boolean>0</boolean></value></member>"));
		assertTrue(manager.search("Other", "eng", 0).isEmpty());
		// fault LogIn, then LogIn + SearchSubtitles, then SearchSubtitles only
		assertEquals(4, server.requests().size());
	}

	@Test
	public void podnapisiFetchesFurtherPagesUntilTheLastOne() throws Exception {
		// Two XML pages, both reporting a page count of 2: page 1 has language id 2, page 2 has
		// language id 27.
		server.put(POD_SEARCH + "&sXML=1", podPage(1, "The Movie 2010 DVDRip", "2"));
		server.put(POD_SEARCH + "&page=2&sXML=1", podPage(2, "TheMovie.720p", "27"));

		// Provider index 1 is Podnapisi, asked for language id "2".
		ArrayList<SubtitleResult> results = manager.search("The+Movie", "2", 1);
		assertEquals(1, results.size());
		// The spaces in the release text come back as newlines.
		assertEquals("The\nMovie\n2010\nDVDRip", results.get(0).getReleaseName());
		assertEquals("http://www.podnapisi.net/pod/1", results.get(0).getFileId());

		// The api still reports another page, so it keeps the paging position from the search
		// above.
		SubtitleApi api = manager.getApi(1);
		assertFalse(api.needsLogin());
		assertTrue(api.hasMorePages());
		results = api.fetchNextPage();
		// Two results after page 2, one from each page, so index 1 is the entry with language id
		// 27.
		assertEquals(2, results.size());
		assertEquals(R.drawable.ic_flag_russian, results.get(1).getFlagResId());
		// current 2 equals count 2, so there are no further pages.
		assertFalse(api.hasMorePages());
	}

	/**
	 * Builds one Podnapisi page with pagination (the given current page, count 2) and a single
	 * subtitle whose URL ends in the page number.
	 */
	private static String podPage(int page, String release, String languageId) {
		return "<results><pagination><current>" + page + "</current><count>2</count></pagination>"
				+ "<subtitle><title>The Movie</title><url>http://www.podnapisi.net/pod/" + page
				+ "</url><release>" + release + "</release><languageId>" + languageId
				+ "</languageId></subtitle></results>";
	}
}
