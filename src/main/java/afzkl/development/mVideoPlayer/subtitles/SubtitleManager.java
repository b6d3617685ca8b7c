/*
 * Owns one language table and lazily creates one provider per id on first search. It caches each
 * provider in a map keyed by the boxed id so later searches reuse it. search is the only place
 * providers are created, so getApi returns null for an id until a search with that id has run.
 * lastApiId records the id of the most recent search that found a provider.
 */
package afzkl.development.mVideoPlayer.subtitles;

import afzkl.development.mVideoPlayer.App;
import afzkl.development.mVideoPlayer.exceptions.ProviderException;
import afzkl.development.mVideoPlayer.subtitle.OpenSubtitlesProvider;
import afzkl.development.mVideoPlayer.subtitle.PodnapisiProvider;
import afzkl.development.mVideoPlayer.subtitle.EngSubProvider;
import afzkl.development.mVideoPlayer.subtitle.UndertexterProvider;

import android.content.Context;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class SubtitleManager {
	private SubLanguages subLanguages;
	private HashMap apis;
	private int lastApiId = -1;

	public SubtitleManager(Context context) {
		this.subLanguages = new SubLanguages(context);
		this.apis = new HashMap<Integer, SubtitleApi>();
	}

	public SubLanguages getSubLanguages() {
		return subLanguages;
	}

	public SubtitleApi getApi(int apiId) {
		return apis != null ? (SubtitleApi) apis.get(apiId) : null;
	}

	public ArrayList search(String title, String language, int apiId)
			throws ProviderException, IOException {
		SubtitleApi api = (SubtitleApi) apis.get(apiId);
		if (api == null) {
			App.logDebug("Api not loaded, loaing for: "
					+ SubtitleApi.getProviderName(apiId));

			// An id outside 0 to 3 leaves api null, so nothing is cached, lastApiId keeps its
			// value and search returns null.
			switch (apiId) {
			case 0:
				api = new OpenSubtitlesProvider(getSubLanguages());
				break;
			case 1:
				api = new PodnapisiProvider(getSubLanguages());
				break;
			case 2:
				api = new EngSubProvider(getSubLanguages());
				break;
			case 3:
				api = new UndertexterProvider(getSubLanguages());
				break;
			default:
				break;
			}			
		}

		ArrayList results = null;

		if (api != null) {
			lastApiId = apiId;
			apis.put(apiId, api);
			results = api.search(title, language);
		}

		return results;
	}
}
