/*
 * Each task holds one query, language and site and is run once. onPreExecute clears the result
 * list. doInBackground calls the fragment's search manager. onPostExecute hands the list, or null
 * after a failure, to the adapter and shows a toast on error. The error field carries a caught
 * exception from the worker thread to the UI thread.
 */
package development.mVideoPlayer.fragments;

import afzkl.development.mVideoPlayer.App;
import afzkl.development.mVideoPlayer.R;
import afzkl.development.mVideoPlayer.exceptions.ProviderException;
import afzkl.development.mVideoPlayer.subtitles.SubtitleResult;

import android.os.AsyncTask;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Runs one provider search off the main thread and puts the results into the fragment's
 * ResultAdapter. The fragment shows its progress bar while it runs.
 */
class SearchTask extends AsyncTask<Void, Void, ArrayList<SubtitleResult>> {

	final FindSubtitleFragment fragment;
	private final String query;
	private final String language;
	private final int site;
	private Exception error;

	SearchTask(FindSubtitleFragment fragment, String query, String language,
			int site) {
		this.fragment = fragment;
		this.query = query;
		this.language = language;
		this.site = site;
	}

	boolean isRunning() {
		// A task that has not started yet counts as running. A cancelled task does not count, even
		// before it ends.
		return getStatus() != AsyncTask.Status.FINISHED && !isCancelled();
	}

	boolean isSameSearch(String query, String language, int site) {
		// query and language must be non-null, since equals is called on them.
		return isRunning() && this.site == site && this.query.equals(query)
				&& this.language.equals(language);
	}

	void cancel() {
		// cancel(true) may interrupt the worker. A cancelled task skips onPostExecute, so it
		// leaves the result list and the loading state as they are.
		cancel(true);
	}

	@Override
	protected void onPreExecute() {
		fragment.resultAdapter.setResults(null);
		fragment.setLoading(false, isShown());
	}

	@SuppressWarnings("unchecked")
	@Override
	protected ArrayList<SubtitleResult> doInBackground(Void... params) {
		try {
			return fragment.searchManager.search(query, language, site);
		} catch (ProviderException e) {
			error = e;
		} catch (IOException e) {
			error = e;
		} catch (RuntimeException e) {
			// A page in an unexpected form
			error = e;
		}
		return null;
	}

	@Override
	protected void onPostExecute(ArrayList<SubtitleResult> results) {
		fragment.resultAdapter.setResults(results);
		fragment.setLoading(true, isShown());

		if (error != null) {
			App.logWarning("Subtitle search failed: " + error);
			if (fragment.getActivity() != null) {
				Toast.makeText(fragment.getActivity(),
						R.string.find_subtitle_search_error, Toast.LENGTH_LONG).show();
			}
		}
	}

	private boolean isShown() {
		return fragment.getActivity() != null && !fragment.stopped;
	}
}
