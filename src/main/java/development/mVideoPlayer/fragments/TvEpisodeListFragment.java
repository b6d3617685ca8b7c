/*
 * Shows one show's episodes as a sectioned list under a header, loading them through a
 * TvEpisodeListLoader under loader id 2 and turning clicks into play requests sent to the host's
 * MediaActionListener. The show id comes from the arguments in onCreate, or later from setImdbId,
 * which restarts the loader. Each result goes to applyEpisodes, which refills or rebuilds the
 * adapter and fills the header when show info came back. On the mobile layout it also restores a
 * saved scroll position. The mobile layout gets multi-select and a header menu, while other
 * layouts close the screen on header click and handle long clicks.
 */
package development.mVideoPlayer.fragments;

import afzkl.development.mVideoPlayer.App;
import afzkl.development.mVideoPlayer.R;
import afzkl.development.mVideoPlayer.data_objects.Dimensions;
import afzkl.development.mVideoPlayer.data_objects.EpisodeItem;
import afzkl.development.mVideoPlayer.data_objects.Playlist2;
import afzkl.development.mVideoPlayer.data_objects.PlaylistSelection;
import afzkl.development.mVideoPlayer.data_objects.StreamVideo;
import afzkl.development.mVideoPlayer.imageloader.ImageCache;
import afzkl.development.mVideoPlayer.imageloader.PathImageLoader;
import afzkl.development.mVideoPlayer.util.DisplayUtils;
import app.development.mVideoPlayer.activities.MediaBrowserActivity;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.Loader;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

public class TvEpisodeListFragment extends BaseListFragment implements LoaderManager.LoaderCallbacks<ArrayList<Playlist2>> {

	private ViewGroup headerContainer;

	/**
	 * Assigned only on the mobile layout, where EpisodeMenuClickListener anchors its popup to it.
	 */
	ImageView extraMenuButton;

	EpisodeListAdapter adapter;

	MediaActionListener listener;

	PathImageLoader imageLoader;

	private int thumbWidth, thumbHeight;

	String imdbId = null;

	boolean skipInfoScreen = false;

	/**
	 * Collects the path of every EpisodeItem in list order, skipping all other items, and finds
	 * the clicked item's index among them. For example, items [section, A, B, section, C] with
	 * position 4 give [A, B, C] and index 2. openEpisode passes the field adapter, so the
	 * parameter and this.adapter are the same list. indexOf returns the first match, so duplicate
	 * paths resolve to the earliest one.
	 */
	private PlaylistSelection buildEpisodeList(EpisodeListAdapter adapter, int position){
		EpisodeItem eItem = (EpisodeItem) this.adapter.getItem(position);
		String imdbId = eItem.path;
		ArrayList<String> imdbIds = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); ++i){
			Object item = adapter.getItem(i);
			if (item instanceof EpisodeItem){
				imdbIds.add(((EpisodeItem) item).path);
			}
		}
		position = imdbIds.indexOf(imdbId);

		return new PlaylistSelection(imdbIds, position);
	}

	public static TvEpisodeListFragment newInstance(String imdbId){
		TvEpisodeListFragment f = new TvEpisodeListFragment();
		Bundle b = new Bundle();
		b.putString("imdb_id", imdbId);
		f.setArguments(b);
		return f;
	}

	private Spanned formatInfoLine(int prefix, String suffix){
		return Html.fromHtml("<font color=\"black\">" + getString(prefix) + "</font>" +
				"  -  " + suffix);
	}

	/**
	 * Null or empty values become the not-available text. When plurised, the label is a plural
	 * resource whose quantity is the number of comma-separated parts, so "Drama, Comedy" gives 2.
	 */
	private Spanned formatInfo(int prefix, String suffix, boolean plurised){
		if (suffix == null || suffix.equals("")){
			suffix = getString(R.string.info_sidepanel_not_available);
		}
		if (plurised){
			return Html.fromHtml("<b>" + " " + getResources().getQuantityString(prefix, suffix.split(",").length) + "</b><br>" + suffix);
		}else{
			return Html.fromHtml("<b>" + getString(prefix) + "</b><br>" + suffix);
		}
	}

	private void ensureListView(){
		loadSkipInfoPreference();

		thumbWidth = (int) (getResources().getDimensionPixelSize(R.dimen.thumbnail_list_item_width) * 1.2f);
		thumbHeight = (int) (getResources().getDimensionPixelSize(R.dimen.thumbnail_list_item_height) * 1.2f);

		imageLoader = new PathImageLoader(getActivity(), thumbWidth, thumbHeight);
		imageLoader.setPlaceholder(R.drawable.ic_mobile_no_thumb);
		imageLoader.setImageCache(ImageCache.getInstance(getActivity(), MediaBrowserActivity.sharedConfig));
	}

	/**
	 * position is an adapter position with header rows already removed. The index sent is the
	 * episode's place among episode items only.
	 */
	void openEpisode(int position, int playbackType){
		PlaylistSelection selection;
		selection = buildEpisodeList(adapter, position);
		final EpisodeItem epItem = (EpisodeItem) adapter.getItem(position);
		final Bundle extras = new Bundle();
		extras.putInt("index", selection.getIndex());
		extras.putInt("type", 2);
		extras.putInt("resume", epItem.resumePosition);
		extras.putBoolean("watched", epItem.watched);
		extras.putString("title", epItem.title);

		if (listener != null){
			listener.onPlayMedia(selection.getPaths(), extras, playbackType);
		}

	}

	private void populateHeader(StreamVideo info){
		ImageView thumbnail = (ImageView) headerContainer.findViewById(android.R.id.icon);
		TextView title = (TextView) headerContainer.findViewById(android.R.id.title);
		TextView subtitle = (TextView) headerContainer.findViewById(android.R.id.text1);
		TextView rating = (TextView) headerContainer.findViewById(R.id.rating);
		TextView genre = (TextView) headerContainer.findViewById(R.id.genre);
		TextView year = (TextView) headerContainer.findViewById(R.id.year);
		TextView plot = (TextView) headerContainer.findViewById(android.R.id.text2);

		// Any exception here is printed and leaves the later fields unset. An example is
		// Double.valueOf throwing on a null or non-numeric rating.
		try{
			if (info.thumbnail != null){
				thumbnail.setImageBitmap(info.thumbnail);
			}else{
				thumbnail.setImageResource(R.drawable.no_poster);
			}

			title.setText(info.title);
			subtitle.setText(formatInfoLine(R.string.info_sidepanel_type_tv_show, info.durationText));
			rating.setText(DisplayUtils.formatDecimal(Double.valueOf(info.rating)) + " / " + 10);
			genre.setText(formatInfo(R.plurals.info_sidepanel_genre, info.genre, true));
			year.setText(formatInfo(R.string.info_sidepanel_year, info.year, false));
			plot.setText(formatInfo(R.string.info_sidepanel_plot, info.plot, false));

		}catch (Exception e){
			e.printStackTrace();
		}
	}

	void showAddToPlaylistDialog(ArrayList<String> paths){
		String[] imdbIds = new String[paths.size()];
		imdbIds = paths.toArray(imdbIds);
		AddToPlaylistDialogFragment dialog = AddToPlaylistDialogFragment.newInstance(imdbIds);

		dialog.show(getFragmentManager(), "add_to_playlist_dialog");
	}

	/**
	 * initLoader reuses an existing loader 2 and ignores these args, while restartLoader builds a
	 * new loader from them. The reset_adapter flag reaches the loader in onCreateLoader and comes
	 * back through consumeResetAdapter.
	 */
	private void setContentShown(boolean show, boolean forceReset){
		Bundle args = new Bundle();
		args.putBoolean("reset_adapter", forceReset);
		if (show){
			getLoaderManager().initLoader(2, args, this);
		}else{
			getLoaderManager().restartLoader(2, args, this);
		}
	}

	private void loadSkipInfoPreference(){
		skipInfoScreen = PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("media_browser_skip_info_screen", false);
	}

	public void applyEpisodes(Loader<ArrayList<Playlist2>> loader, ArrayList<Playlist2> sections){
		App.logDebug("TvEpisodeListFragment: onLoadFinished()");
		StreamVideo showInfo = null;
		// The existing adapter is cleared and reused unless the loader asked for a reset or none
		// exists yet, in which case a new one is built.
		if (!((TvEpisodeListLoader) loader).consumeResetAdapter() && adapter != null){
			adapter.clear();
		}else{
			adapter = new EpisodeListAdapter(this, getActivity());
		}
		if (sections != null){
			for (Playlist2 section : sections){
				adapter.addSection(section.getName(), section.getEntries());
			}
		}
		// A new adapter is set on the list, while the same adapter is only notified.
		if (getAdapter() == adapter){
			adapter.notifyDataSetChanged();
		}else{
			setAdapter(adapter);
		}
		showInfo = ((TvEpisodeListLoader) loader).getShowInfo();
		if (showInfo != null){
			populateHeader(showInfo);
		}
		if (isMobileLayout()){
			Dimensions position = takeSavedPosition();
			if (position != null){
				// Dimensions carries the list position in width and the top offset in height.
				getListView().setSelectionFromTop(position.width, position.height);
			}
		}
	}

	@Override
	public void onListItemClick(AdapterView parent, View view, int position, long id){
		// List positions count the header added in onCreateView, so that count is subtracted
		// before indexing the adapter. Plain clicks use playback type 0.
		openEpisode(position - getListView().getHeaderViewsCount(), 0); // offset for
		// the added
		// header
	}

	public void setImdbId(String imdbId){
		this.imdbId = imdbId;
		// Restarts with a reset so the list is rebuilt for the new show.
		setContentShown(false, true);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState){
		super.onActivityCreated(savedInstanceState);

		App.logDebug("TvEpsisodeListFragment: onActivityCreated()");

		// A reset is requested only when there is no adapter yet.
		setContentShown(true, adapter == null);
	}

	@Override
	public void onAttach(Activity activity){
		super.onAttach(activity);
		try{
			listener = (MediaActionListener) activity;
		}catch (ClassCastException e){
			throw new ClassCastException(activity.toString() + " must implement MediaActionListener");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);

		App.logDebug("TvEpisodeListFragment: onCreate()");

		Bundle args = getArguments();
		if (args != null){
			imdbId = args.getString("imdb_id");
		}
		ensureListView();

	}

	@Override
	public Loader<ArrayList<Playlist2>> onCreateLoader(int id, Bundle args){
		TvEpisodeListLoader loader = new TvEpisodeListLoader(getActivity(), args.getBoolean("reset_adapter"));
		// Show info for the header is requested only on the mobile layout.
		loader.setLoadShowInfo(isMobileLayout());
		loader.setImdbId(imdbId);
		return loader;
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
							 ViewGroup container, Bundle savedInstanceState){

		App.logDebug("TvEpisodeListFragment: onCreateView()");
		View v = inflater.inflate(R.layout.fragment_tv_episode_list, container, false);
		ListView listView = (ListView) v.findViewById(R.id.adapterView);
		headerContainer = (ViewGroup) LayoutInflater.from(getActivity()).inflate(R.layout.item_tv_episodes_top_header, listView, false);
		// The header is added as non-selectable, which is why onListItemClick subtracts the header
		// count.
		listView.addHeaderView(headerContainer, null, false);
		if (isMobileLayout()){
			listView.setChoiceMode(GridView.CHOICE_MODE_MULTIPLE_MODAL);
			listView.setMultiChoiceModeListener(new EpisodeActionModeCallback(this));
			TextView title = (TextView) headerContainer.findViewById(android.R.id.title);

			extraMenuButton = (ImageView) headerContainer.findViewById(R.id.extra_menu);
			extraMenuButton.setOnClickListener(new EpisodeMenuClickListener(this, title));
		}else{

			headerContainer.setOnClickListener(new EpisodeHeaderClickListener(this));
			listView.setOnItemLongClickListener(new EpisodeLongClickListener(this));
		}
		return v;
	}

	@Override
	public void onLoaderReset(Loader<ArrayList<Playlist2>> loader){
		App.logDebug("TvEpsisodeListFragment: onLoaderReset()");
		// Nulls the field so the next applyEpisodes builds a fresh adapter.
		adapter.clear();
		adapter = null;
		setAdapter(adapter);
	}

	@Override
	public void onResume(){
		// Rereads the preference on every resume, so a change made while away takes effect.
		loadSkipInfoPreference();
		super.onResume();
	}

	@Override
	public void onLoadFinished(
		Loader<ArrayList<Playlist2>> loader,
		ArrayList<Playlist2> sections){
		applyEpisodes(loader, sections);
	}

}
