/*
 * Fetches a show's episode list from the IMDb JSON API and finds the entry whose season token and
 * episode number match. That entry's id, title and air date go into an EpisodeInfo. A second
 * request, ImdbScraper.fetchMovie on the episode's own id, adds rating and plot when it returns
 * details.
 */
package afzkl.development.mVideoPlayer.imdb;

import afzkl.development.mVideoPlayer.util.DateUtils;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Looks up one episode of a show on IMDb. The show's episode list (JSON) gives the episode's id,
 * title and air date ("dd MMMM yyyy"); the episode's own title record gives rating and plot.
 * Expected list:
 * {"data":{"seasons":[{"token":"1","list":[{"tconst":S,"title":S,"episode":I,"release_date":{"normal":S}}]}]}}
 */
public class EpisodeScraper {
	private final Context context;

	public EpisodeScraper(Context context) {
		this.context = context;
	}

	/**
	 * Returns null when the show has no such season and episode.
	 */
	public EpisodeInfo getEpisode(String showId, int season, int episode) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(ImdbUrls.episodesUrl(showId)).openConnection();
		connection.setReadTimeout(10000);
		String page;
		InputStream in = null;
		try {
			in = connection.getInputStream();
			page = IOUtils.toString(in, "UTF-8");
		} finally {
			if (in != null)
				in.close();
			connection.disconnect();
		}

		EpisodeInfo info = null;
		try {
			JSONArray seasons = new JSONObject(page).getJSONObject("data").getJSONArray("seasons");
			// The info == null test ends the season loop once a match is filled, because the inner
			// break only leaves the episode loop.
			for (int i = 0; i < seasons.length() && info == null; i++) {
				JSONObject s = seasons.getJSONObject(i);
				// Season tokens are text, so the number is compared as its decimal string; for
				// example, season 3 matches only the token "3".
				if (!String.valueOf(season).equals(s.optString("token")))
					continue;
				JSONArray list = s.getJSONArray("list");
				for (int j = 0; j < list.length(); j++) {
					JSONObject e = list.getJSONObject(j);
					// An entry without an episode number reads as -1, so it is skipped for any
					// requested episode from 0 upward.
					if (e.optInt("episode", -1) != episode)
						continue;
					info = new EpisodeInfo();
					info.setEpisodeId(e.getString("tconst"));
					info.setShowId(showId);
					info.setSeason(season);
					info.setEpisode(episode);
					info.setEpisodeTitle(e.optString("title"));
					JSONObject released = e.optJSONObject("release_date");
					if (released != null) {
						Calendar date = DateUtils.parseDate(released.optString("normal"));
						// When parseDate gives null, the air date stays at the epoch default.
						if (date != null)
							info.setAirDate(date.getTimeInMillis());
					}
					break;
				}
			}
		} catch (JSONException e) {
			// Malformed or unexpected JSON surfaces as an IOException, the only checked exception
			// this method declares.
			throw new IOException(e.toString());
		}

		if (info != null) {
			MovieInfo details = new ImdbScraper(context).fetchMovie(info.getEpisodeId());
			if (details != null) {
				info.setRating((float) details.getRating());
				info.setPlot(details.getPlot());
			}
		}
		return info;
	}
}
