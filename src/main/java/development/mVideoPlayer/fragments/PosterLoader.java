/*
 * Background loader for the poster candidates of one IMDb id. loadPosters gathers at most one
 * entry from the IMDb scraper first, then one entry per image from the TMDb lookup, storing three
 * URLs of each in a Metadata's title, artist and album fields. Results are cached in data:
 * onStartLoading hands back the cache and reloads only when there is none or the content changed.
 * deliverResult routes through setData, so a reset loader drops late results, and onReset clears
 * the cache.
 */
package development.mVideoPlayer.fragments;

import afzkl.development.mVideoPlayer.App;
import afzkl.development.mVideoPlayer.data_objects.Metadata;
import afzkl.development.mVideoPlayer.imdb.ImdbScraper;
import afzkl.development.mVideoPlayer.imdb.MovieInfo;
import afzkl.development.mVideoPlayer.tmdb.MovieApi;
import afzkl.development.mVideoPlayer.tmdb.MovieDetails;
import afzkl.development.mVideoPlayer.tmdb.PosterImage;

import android.content.AsyncTaskLoader;
import android.content.Context;

import java.util.ArrayList;

class PosterLoader extends AsyncTaskLoader {
	private ArrayList data;
	private String imdbId;
	private boolean isMovie = false;

	public PosterLoader(Context context, String id, boolean isMovie) {
		super(context);
		imdbId = id;
		this.isMovie = isMovie;
	}

	public ArrayList loadPosters() {
		ArrayList data = new ArrayList();

		ImdbScraper scraper = new ImdbScraper(getContext());
		// A scraper failure is only logged, so the TMDb results can still be returned.
		try {
			MovieInfo info = scraper.fetchMovie(imdbId);
			if (info.getPosterUrl(0) != null) {
				Metadata item = new Metadata();
				item.title = info.getPosterUrl(0);
				item.artist = info.getPosterUrl(1);
				item.album = info.getPosterUrl(2);
				data.add(item);
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		// If the TMDb lookup finds nothing, the list holds at most the scraped poster and may be
		// empty.
		MovieDetails details = MovieApi.findByImdbId(imdbId);
		PosterImage[] posters = null;
		if (details != null) {
			if (isMovie) {
				posters = MovieApi.getTvPosters(details.getId());
			} else {
				posters = MovieApi.getMoviePosters(details.getId());
			}
		}

		if (posters != null) {
			for (PosterImage p : posters) {
				Metadata item = new Metadata();
				item.title = p.getPosterUrl(3);
				item.artist = p.getPosterUrl(2);
				item.album = p.getPosterUrl(1);
				data.add(item);
			}
		}
		return data;
	}

	public void setData(ArrayList data) {
		// Results arriving after a reset are dropped; while the loader is stopped they are only
		// stored, and onStartLoading delivers them later.
		if (!isReset()) {
			ArrayList oldData = this.data;
			this.data = data;
			if (isStarted()) {
				// If the Loader is currently started, we can immediately
				// deliver its results.
				super.deliverResult(data);
			}
		}
	}

	public void cancelData(ArrayList data) {
		super.onCanceled(data);
	}

	@Override
	public void deliverResult(Object data) {
		// The framework calls this on the main thread with loadInBackground's result, so every
		// delivery passes through setData.
		setData((ArrayList) data);
	}

	/********************************************************/
	/** (1) A task that performs the asynchronous load **/
	/********************************************************/
	@Override
	public ArrayList loadInBackground() {
		return loadPosters();
	}

	@Override
	public void onCanceled(Object data) {
		cancelData((ArrayList) data);
	}

	/**
	 * Handles a request to completely reset the Loader.
	 */
	@Override
	protected void onReset() {
		// Ensure the loader is stopped
		onStopLoading();

		if (data != null) {
			data = null;
		}
	}

	// Handles a request to start the Loader.
	@Override
	protected void onStartLoading() {
		App.logDebug("MoviesFragment: onStartLoading()");
		if (data != null) {
			App.logDebug("FindPosterFragment: onStartLoading() data not null, returning data immediatelly.");
			// Deliver any previously loaded data immediately.
			setData(data);
		}
		// takeContentChanged also clears the changed flag, so one content change triggers one
		// reload; a first start with no data always calls forceLoad.
		if (takeContentChanged() || data == null) {
			App.logDebug("FindPosterFragment: onStartLoading(), data is null or has changed, laoding new data.");
			forceLoad();
		}
	}

	// Handles a request to stop the Loader.
	@Override
	protected void onStopLoading() {
		// Attempt to cancel the current load task if possible.
		cancelLoad();
	}
}
