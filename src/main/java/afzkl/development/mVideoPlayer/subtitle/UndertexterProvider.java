/*
 * Searches a subtitle site by title and scrapes its HTML result page into SubtitleResult entries.
 * search clears the inherited result list, downloadPage stores the page in the html field, and
 * parseResults turns each regex match into a result and then clears html, so the two helpers must
 * run in that order. Every result gets the language code "swe"; the language argument does not
 * change the URL. Paging is not offered.
 */
package afzkl.development.mVideoPlayer.subtitle;

import org.apache.commons.io.IOUtils;

import afzkl.development.mVideoPlayer.subtitles.SubLanguages;
import afzkl.development.mVideoPlayer.subtitles.SubtitleApi;
import afzkl.development.mVideoPlayer.subtitles.SubtitleResult;
import afzkl.development.mVideoPlayer.xmlrpc.ProviderException;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UndertexterProvider extends SubtitleApi {

	/**
	 * Page text passed from downloadPage to parseResults; parseResults sets it back to null.
	 */
	private String html;
	
	/**
	 * Group 1 captures the whole laddatext.php link with its numeric id, and group 2 captures the
	 * cell text after the spacer image and its br, used as the title. DOTALL lets the lazy
	 * wildcards cross line breaks.
	 */
	private static final Pattern searchPattern = Pattern.compile(
			"<td colspan=\"2\" align=\"left\" valign=\"top\".*?" +
			"href=\"(http://www.undertexter.se/laddatext.php\\?id=\\d+)" +
			"\\s*?\".*?<img src=\"http://www.undertexter.se/bilder/spacer." +
			"gif\" height=\"3\"><br>\\s*(.*?)</td>", Pattern.DOTALL);
	
	public UndertexterProvider(SubLanguages languages) {
		super(languages);
	}

	
	private void downloadPage(String url) throws IOException {
		
		HttpURLConnection con = (HttpURLConnection) new URL(url)
			.openConnection();
		con.setRequestProperty("User-Agent",
				"Mozilla/5.0 (Windows NT 6.1) AppleWebKit/534.30 " +
				"(KHTML, like Gecko) Chrome/12.0.742.122 Safari/534.30");

		con.setRequestMethod("GET");
		con.setInstanceFollowRedirects(true);

		//Timeout after 10 seconds
		con.setReadTimeout(10000);

		try {
			// connect is inside the try, so disconnect runs whether connect or the read fails; on
			// failure html keeps its previous value and the exception reaches search.
			con.connect();

			html = IOUtils.toString(con.getInputStream(), "ISO-8859-1");
		} finally {
			con.disconnect();
		}

	}
	
	
	private void parseResults() {
		
		if (html != null) {
			
			Matcher matcher = searchPattern.matcher(html);
	    	
			while (matcher.find()) {

				// The title comes from group 2 and the download link from group 1, the reverse of
				// the group order in the pattern.
				getResults().add(new SubtitleResult(
						matcher.group(2).trim(),
						matcher.group(1).trim(),
						"swe", null, 3,
						getLanguageTable()));
				
			}
		}

		// Cleared even when nothing matched, so the page text is not held between searches.
		html = null;
		
	}
	
	@Override
	public String download(String url) {
		return null;
		
	}

	@Override
	public ArrayList search(String title, String language)
		throws ProviderException, IOException {

		super.search(title, language);

		String url = "http://www.undertexter.se/" +
			"?p=soek&add=arkiv&str=" + URLEncoder.encode(title, "ISO-8859-1").replace("%2B", "+");

		// Cleared before the download, so if downloadPage throws, the list is already empty.
		getResults().clear();

		downloadPage(url);

		parseResults();

		return getResults();
	}

	@Override
	public boolean needsLogin() {
		return false;
	}

	@Override
	public ArrayList fetchNextPage() {
		return null;
	}


	@Override
	public boolean hasMorePages() {
		return false;
	}

}
