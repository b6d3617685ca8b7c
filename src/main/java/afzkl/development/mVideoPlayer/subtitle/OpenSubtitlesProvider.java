/*
 * Searches subtitles through the OpenSubtitles XML-RPC service and keeps a session token across
 * calls. search logs in anonymously when no token is held. It then sends SearchSubtitles with the
 * token and a one-entry query list, and keeps only entries whose SubLanguageID the language table
 * accepts. Because call drops the token on any failed request, the next search logs in again.
 * Paging is not offered.
 */
package afzkl.development.mVideoPlayer.subtitle;

import afzkl.development.mVideoPlayer.subtitles.SubLanguages;
import afzkl.development.mVideoPlayer.subtitles.SubtitleApi;
import afzkl.development.mVideoPlayer.subtitles.SubtitleResult;
import afzkl.development.mVideoPlayer.xmlrpc.ProviderException;
import afzkl.development.mVideoPlayer.xmlrpc.XmlRpcClient;

import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OpenSubtitlesProvider extends SubtitleApi {

	private static final URI API_URI =
		URI.create("http://api.opensubtitles.org/xml-rpc");

	/**
	 * Token from the last successful LogIn; null makes the next search log in first.
	 */
	private String token = null;
	private XmlRpcClient client = null;

	/**
	 * Casts each response to a Map. A ProviderException clears the token before it is rethrown; a
	 * ClassCastException from a non-map response is not caught and leaves the token as it is.
	 */
	@SuppressWarnings("unchecked")
	private Map call(String methodName, Object... params)
		throws ProviderException {

		try {

			return (Map) client.call(methodName, params);

		} catch (ProviderException e) {
			token = null;
			throw e;
		}

	}

	/**
	 * Casts each element to HashMap, so a non-HashMap element throws a ClassCastException that
	 * search catches. A null input returns null, and an empty array returns an empty array.
	 */
	private HashMap[] toHashMapArray(Object[] objectArray) {

		if (objectArray != null) {

			List lst = new ArrayList();

			for (int i = 0; i < objectArray.length; i++) {
				lst.add((HashMap) objectArray[i]);
			}

			return (HashMap[]) lst.toArray(new HashMap[lst.size()]);
		}

		return null;

	}

	/**
	 * The request takes a list of query maps; only one is sent, holding the language id and the
	 * title.
	 */
	private List buildQuery(String language, String title) {

		List queryList = new ArrayList();

		HashMap queryMap = new HashMap();
		queryMap.put("sublanguageid", language);
		queryMap.put("query", title);
		queryList.add(queryMap);

		return queryList;
	}

	@Override
	public String download(String url) {
		return null;

	}

	@Override
	public ArrayList search(String title, String language)
		throws ProviderException, IOException {

		super.search(title, language);

		getResults().clear();

		if (token == null) {
			logInAnonymously();
		}

		Map xmlArray = call("SearchSubtitles", token,
			buildQuery(language, title));

		HashMap[] mapArray = null;
		try {
			// A missing "data" key yields null and returns null. A "data" value that is not an
			// array is caught below. Either way mapArray stays null, and search returns the empty
			// list.
			mapArray = toHashMapArray((Object[]) xmlArray.get("data"));
		} catch (ClassCastException e) {
			e.printStackTrace();
		}

		if (mapArray != null) {

			for (HashMap map : mapArray) {

				// An entry whose SubLanguageID is absent throws a NullPointerException here.
				if (getLanguageTable().containsLanguage(
						map.get("SubLanguageID").toString(),
						0)) {

					getResults().add(new SubtitleResult(
						map, getLanguageTable()));
				}

			}
		}

		return getResults();
	}

	public synchronized void logIn(String user, String pass, String language)
		throws ProviderException {
		Map xmlArray = call("LogIn", user, pass, language, "mVideoPlayer");
		// If the reply has no "token" entry, toString throws a NullPointerException and the
		// previous token stays in place.
		token = xmlArray.get("token").toString();

	}

	@Override
	public boolean needsLogin() {
		return false;
	}

	/**
	 * Constructor.
	 * @param languageTable the subtitle language table
	 */
	public OpenSubtitlesProvider(SubLanguages languageTable) {

		super(languageTable);

		client = new XmlRpcClient(API_URI);

	}

	@Override
	public ArrayList fetchNextPage() {
		return null;
	}

	@Override
	public boolean hasMorePages() {
		return false;
	}

	public void logInAnonymously() throws ProviderException {

		// An empty user name and password ask for an anonymous session, with "en" as the language.
		logIn("", "", "en");

	}

}
