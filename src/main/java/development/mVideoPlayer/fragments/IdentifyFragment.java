/*
 * Only one search task runs at a time, held in searchTask, and each new search cancels the
 * previous one. results and adapter are filled in the same order, so a list position indexes
 * results directly. Choosing a row hands the title id to MediaIdentifier. Its callbacks onStarted,
 * onError and onResult update the screen and, on success, write the video, movie and episode data
 * and signal a library change.
 */
package development.mVideoPlayer.fragments;

import afzkl.development.mVideoPlayer.R;
import afzkl.development.mVideoPlayer.SortSettings;
import afzkl.development.mVideoPlayer.database.EpisodeDatabase;
import afzkl.development.mVideoPlayer.database.MovieInfoStore;
import afzkl.development.mVideoPlayer.database.VideoDatabase;
import afzkl.development.mVideoPlayer.imdb.ImdbSearch;
import afzkl.development.mVideoPlayer.imdb.SearchResult;
import afzkl.development.mVideoPlayer.libraryscanner.FilenameParser;
import afzkl.development.mVideoPlayer.libraryscanner.MediaIdentifier;
import afzkl.development.mVideoPlayer.libraryscanner.ResultListener;
import afzkl.development.mVideoPlayer.libraryscanner.VideoItem;
import afzkl.development.mVideoPlayer.util.MediaUtils;

import android.app.Fragment;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

/**
 * Identifies one video by hand: searches IMDb for a title (at first the one read from the file
 * name), lists the results, and stores the chosen title for the video as the library scanner
 * does. Then it closes: through MediaActionListener.onCloseScreen("identify_video") in the media
 * browser, by finishing any other host.
 */
public class IdentifyFragment extends Fragment implements AdapterView.OnItemClickListener,
		ResultListener {

	private String path;
	private String query;
	/**
	 * Parallel to the adapter's strings: entry n here is the title shown in row n.
	 */
	private final ArrayList<SearchResult> results = new ArrayList<SearchResult>();
	private ArrayAdapter<String> adapter;
	private ListView listView;
	private TextView emptyView;
	private View progress;
	private AsyncTask<String, Void, Object> searchTask;

	public static IdentifyFragment newInstance(String path) {
		IdentifyFragment f = new IdentifyFragment();
		Bundle args = new Bundle();
		args.putString("path", path);
		f.setArguments(args);
		return f;
	}

	public String getQuery() {
		return query;
	}

	/**
	 * Searches again for the given title.
	 */
	public void setQuery(String query) {
		this.query = query;
		// Before the view exists the query is only stored, and onActivityCreated runs the search
		// later.
		if (getView() != null)
			search();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		path = getArguments() != null ? getArguments().getString("path") : null;
		// A saved query wins over the file name, so a query set through setQuery survives
		// recreation.
		if (savedInstanceState != null)
			query = savedInstanceState.getString("query");
		// The query is derived from the video's file name only when nothing was saved and a path
		// was given.
		if (query == null && path != null)
			query = FilenameParser.extractTitle(MediaUtils.getFileName(path, false));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_identify, container, false);
		listView = (ListView) v.findViewById(android.R.id.list);
		emptyView = (TextView) v.findViewById(android.R.id.empty);
		progress = v.findViewById(android.R.id.progress);
		adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1);
		listView.setAdapter(adapter);
		listView.setEmptyView(emptyView);
		listView.setOnItemClickListener(this);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		search();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("query", query);
	}

	@Override
	public void onDestroy() {
		// Once the task is cancelled, onPostExecute is not called, so no results reach a destroyed
		// view.
		if (searchTask != null)
			searchTask.cancel(true);
		super.onDestroy();
	}

	private void setLoading(boolean loading) {
		progress.setVisibility(loading ? View.VISIBLE : View.GONE);
		// The empty view is blanked while loading, so the "no results" text does not show before
		// the answer arrives.
		emptyView.setText(loading ? "" : getString(R.string.identify_video_no_results));
	}

	private void search() {
		// A null or blank query leaves the current list and task untouched.
		if (query == null || query.trim().length() == 0)
			return;
		// Cancelling the older task keeps its late results from mixing into the new list.
		if (searchTask != null)
			searchTask.cancel(true);
		results.clear();
		adapter.clear();
		setLoading(true);
		final Context context = getActivity().getApplicationContext();
		searchTask = new AsyncTask<String, Void, Object>() {
			@Override
			protected Object doInBackground(String... q) {
				try {
					ImdbSearch search = new ImdbSearch(context);
					int found = search.search(q[0]);
					// 2: the search went straight to one title's page
					if (found == 2 && search.getDetails() != null) {
						SearchResult r = new SearchResult();
						r.setTitleId(search.getDetails().getImdbId());
						r.setTitle(search.getDetails().getTitle());
						r.setYear(search.getDetails().getYear());
						ArrayList<SearchResult> one = new ArrayList<SearchResult>();
						one.add(r);
						return one;
					}
					// Any other code, and 2 without details, gives an empty list, which shows the
					// no-results text.
					return found == 1 ? search.getResults() : new ArrayList<SearchResult>();
				} catch (Exception e) {
					// The exception is returned as the result because doInBackground cannot touch
					// the UI. onPostExecute tells it apart from a list by its type.
					return e;
				}
			}

			@Override
			protected void onPostExecute(Object result) {
				// A result that arrives after the fragment has left its activity is dropped.
				if (getActivity() == null)
					return;
				setLoading(false);
				if (result instanceof Exception) {
					Toast.makeText(getActivity(), R.string.identify_video_search_failed,
							Toast.LENGTH_SHORT).show();
					return;
				}
				for (Object o : (List) result) {
					SearchResult r = (SearchResult) o;
					results.add(r);
					// For example, title "Alien" with year "1979" shows as "Alien (1979)", and an
					// empty year shows the title alone. The year must not be null.
					adapter.add(r.getYear().length() > 0 ? r.getTitle() + " (" + r.getYear() + ")"
							: r.getTitle());
				}
			}
		};
		searchTask.execute(query);
	}

	/**
	 * A series is looked up as an episode when the file name holds season and episode numbers.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Valid because results and adapter rows are added together in search.
		SearchResult r = results.get(position);
		MediaIdentifier identifier = new MediaIdentifier(getActivity().getApplicationContext());
		identifier.setResultListener(this);
		int[] seasonEpisode = FilenameParser.parseSeasonEpisode(MediaUtils.getFileName(path, true));
		// A movie result always goes by name, even when the file name holds season and episode
		// numbers.
		if (!r.isMovie() && seasonEpisode != null)
			identifier.identifyByEpisode(path, r.getTitleId(), seasonEpisode[0], seasonEpisode[1]);
		else
			identifier.identifyByName(path, r.getTitleId());
	}

	@Override
	public void onStarted() {
		if (getActivity() != null)
			setLoading(true);
	}

	@Override
	public void onError(Exception e) {
		if (getActivity() == null)
			return;
		// Loading is cleared here only on failure. On success onResult closes the screen instead.
		setLoading(false);
		Toast.makeText(getActivity(), R.string.identify_video_search_failed, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onResult(VideoItem item) {
		if (getActivity() == null)
			return;
		Context context = getActivity().getApplicationContext();
		// The video row is saved first, under the path this screen was opened for, and then its
		// movie or episode info is stored.
		VideoDatabase.getInstance(context).saveVideo(item, path);
		if (item.getMovieInfo() != null)
			MovieInfoStore.getInstance(context).insertMovieInfo(item.getMovieInfo(), true);
		if (item.getEpisodeInfo() != null)
			EpisodeDatabase.getInstance(context).saveEpisode(item.getEpisodeInfo(), true);
		// The flag of this change asks listening lists, such as those using CursorListLoader, for
		// a new adapter.
		SortSettings.getInstance().notifyChanged(true);
		if (getActivity() instanceof MediaActionListener)
			((MediaActionListener) getActivity()).onCloseScreen("identify_video");
		else
			getActivity().finish();
	}
}
