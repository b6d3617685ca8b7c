package afzkl.development.mVideoPlayer.tmdb;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The few calls of The Movie Database's v3 JSON API the program makes: a movie search, a movie's
 * details (for its IMDb id), a lookup by IMDb id and the poster lists of a movie or a TV show.
 * The API key comes from the system property "tmdb.api.key" (empty when unset). Every call
 * returns an empty result instead of throwing.
 */
public class MovieApi {
	private static final String API = "http://api.themoviedb.org/3/";

	private static JSONObject get(String path, String query) throws Exception {
		String url = API + path + "?api_key=" + URLEncoder.encode(System.getProperty("tmdb.api.key", ""), "UTF-8")
				+ (query != null ? "&" + query : "");
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setRequestProperty("Accept", "application/json");
		connection.setReadTimeout(10000);
		InputStream in = null;
		try {
			in = connection.getInputStream();
			return new JSONObject(IOUtils.toString(in, "UTF-8"));
		} finally {
			if (in != null)
				in.close();
			connection.disconnect();
		}
	}

	/**
	 * Returns the results as MovieSummary objects, best match first; an empty list on failure.
	 */
	public static ArrayList searchMovies(String title, boolean includeAdult) {
		ArrayList list = new ArrayList();
		try {
			JSONArray results = get("search/movie", "query=" + URLEncoder.encode(title, "UTF-8")
					+ "&include_adult=" + includeAdult).getJSONArray("results");
			for (int i = 0; i < results.length(); i++) {
				JSONObject r = results.getJSONObject(i);
				list.add(new MovieSummary(r.getInt("id"), r.optString("title")));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Returns null on failure.
	 */
	public static MovieDetails getMovie(int id) {
		try {
			JSONObject movie = get("movie/" + id, null);
			return new MovieDetails(movie.getInt("id"), movie.optString("imdb_id"));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * The first movie, else the first TV show, with this IMDb id; null when there is none.
	 */
	public static MovieDetails findByImdbId(String imdbId) {
		try {
			JSONObject found = get("find/" + URLEncoder.encode(imdbId, "UTF-8"), "external_source=imdb_id");
			for (String key : new String[] { "movie_results", "tv_results" }) {
				JSONArray results = found.optJSONArray(key);
				if (results != null && results.length() > 0)
					return new MovieDetails(results.getJSONObject(0).getInt("id"), imdbId);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public static PosterImage[] getMoviePosters(int id) {
		return getPosters("movie/" + id + "/images");
	}

	public static PosterImage[] getTvPosters(int id) {
		return getPosters("tv/" + id + "/images");
	}

	private static PosterImage[] getPosters(String path) {
		try {
			JSONArray posters = get(path, null).getJSONArray("posters");
			PosterImage[] images = new PosterImage[posters.length()];
			for (int i = 0; i < images.length; i++)
				images[i] = new PosterImage(posters.getJSONObject(i).getString("file_path"));
			return images;
		} catch (Exception e) {
			e.printStackTrace();
			return new PosterImage[0];
		}
	}
}
