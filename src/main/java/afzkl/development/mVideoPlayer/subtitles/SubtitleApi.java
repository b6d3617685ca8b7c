/*
 * Base provider type holding the shared language table and a result list that starts empty and is
 * never filled here. Its defaults report no login, no further pages and no results. search records
 * the latest query in protected fields before returning null, and download and fetchNextPage
 * return null.
 */
package afzkl.development.mVideoPlayer.subtitles;

import afzkl.development.mVideoPlayer.xmlrpc.ProviderException;

import java.io.IOException;
import java.util.ArrayList;

public class SubtitleApi {
	protected String searchTitle = null;
	protected String searchLanguage = null;

	private SubLanguages languages;
	private ArrayList<SubtitleResult> results;

	public SubtitleApi(SubLanguages languages) {
		this.languages = languages;
		this.results = new ArrayList<SubtitleResult>();
	}

	/**
	 * Ids 0 to 3 map to provider display names and any other id gives an empty string.
	 * getProviderNames asks for exactly those four ids, so its array never contains an empty
	 * entry.
	 */
	public static final String getProviderName(int apiId) {
		String apiName = "";

		switch (apiId) {
		case 0:
			apiName = "OpenSubitles.org";
			break;

		case 1:
			apiName = "Sub-titles.net";
			break;

		case 2:
			apiName = "Engsub.net";
			break;

		case 3:
			apiName = "Undertexter.se";
			break;
		default:
			break;
		}

		return apiName;
	}

	public static final String[] getProviderNames() {
		return new String[] { SubtitleApi.getProviderName(0),
				SubtitleApi.getProviderName(1), SubtitleApi.getProviderName(2),
				SubtitleApi.getProviderName(3) };
	}

	public String download(String url) throws IOException {
		return null;
	}

	public ArrayList<SubtitleResult> search(String title, String language)
			throws ProviderException, IOException {
		searchTitle = title;
		searchLanguage = language;
		return null;
	}

	public SubLanguages getLanguageTable() {
		return languages;
	}

	public ArrayList<SubtitleResult> getResults() {
		return results;
	}

	public boolean needsLogin() {
		return false;
	}

	public ArrayList<SubtitleResult> fetchNextPage() throws IOException {
		return null;
	}
	
	public boolean hasMorePages() {
		return false;
	}
}
