/*
 * Shows the list of TV shows from a cursor delivered by a TvShowsLoader with id 1, and forwards
 * choices to the hosting activity, which onAttach requires to be a MediaActionListener.
 * onActivityCreated starts the loader, and onLoadFinished passes the cursor to updateAdapter.
 * updateAdapter builds or reuses a TvShowsAdapter, restores the saved scroll in mobile layout and,
 * in dual pane, opens the first row automatically once. A FileImageLoader sized from the small
 * poster dimensions is created in onCreate and kept in posterLoader.
 */
package development.mVideoPlayer.fragments;

import afzkl.development.mVideoPlayer.App;
import afzkl.development.mVideoPlayer.R;
import app.development.mVideoPlayer.activities.MediaBrowserActivity;
import afzkl.development.mVideoPlayer.data_objects.Dimensions;
import afzkl.development.mVideoPlayer.imageloader.CacheParams;
import afzkl.development.mVideoPlayer.imageloader.FileImageLoader;
import afzkl.development.mVideoPlayer.imageloader.ImageCache;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import java.util.ArrayList;

public class TvShowsFragment extends BaseListFragment implements
        LoaderManager.LoaderCallbacks {

    public static TvShowsFragment newInstance() {
        return new TvShowsFragment();
    }

    private MediaActionListener listener;
    private TvShowsAdapter adapter;
    FileImageLoader posterLoader;
    private int posterWidth;
    private int posterHeight;

    private void initPosterLoader(final Bundle savedInstanceState) {
        final CacheParams cacheParams = new CacheParams(null);
        // Poster requests are sized at 1.2 times the small poster dimensions and truncated to int;
        // for example, 100 px becomes 120 px.
        posterWidth = (int) (getResources().getDimensionPixelSize(
                R.dimen.poster_small_item_width) * 1.2f);
        posterHeight = (int) (getResources().getDimensionPixelSize(
                R.dimen.poster_small_item_height) * 1.2f);
        posterLoader = new FileImageLoader(getActivity(), posterWidth,
                posterHeight);
        posterLoader.setPlaceholder(R.drawable.no_poster);
        posterLoader.setImageCache(ImageCache.getInstance(getActivity(),
                MediaBrowserActivity.sharedConfig));
    }

    /**
     * initLoader reuses an existing loader with id 1 and its data, whereas restartLoader drops it
     * and builds a new one from these args; the flag reaches TvShowsLoader through onCreateLoader.
     */
    private void startLoader(final boolean initialLoad,
            final boolean resetAdapter) {
        final Bundle args = new Bundle();
        args.putBoolean("reset_adapter", resetAdapter);
        if (initialLoad) {
            getLoaderManager().initLoader(1, args,
                    this);
        }
        else {
            getLoaderManager().restartLoader(1, args,
                    this);
        }
    }

    /**
     * Updates the adapter with a new cursor.
     *
     * @param aLoader
     * @param aCursor
     */
    public void updateAdapter(final Loader aLoader, final Cursor aCursor) {
        App.logDebug("TvShowsFragment: onLoadFinished()");
        final TvShowsLoader loader = (TvShowsLoader) aLoader;
        App.logDebug("mAdapter == null: " + (adapter == null));
        final boolean resetAdapter = loader.isResetAdapter();
        // A fresh adapter is built when the loader asks for one or none exists; otherwise the new
        // cursor goes to the existing adapter through changeCursor.
        if (resetAdapter || adapter == null) {
            App.logDebug("TvShowsFragment: create new adapter!");
            adapter = new TvShowsAdapter(this, getActivity(), aCursor);
        }
        else {
            // notify adapter that data has changed.
            adapter.changeCursor(aCursor);
        }

        // setAdapter runs only when the adapter object has changed; otherwise a notify is enough
        // for the list to redraw.
        if (adapter != getAdapter()) {
            App.logDebug("not same adapter!");
            setAdapter(adapter);
        }
        else {
            adapter.notifyDataSetChanged();
        }

        // The scroll position is only restored in mobile layout
        if (isMobileLayout()) {
            // The saved position is consumed once; its width field is used as the row index and
            // its height as the top offset.
            final Dimensions savedPosition = takeSavedPosition();
            if (savedPosition != null) {
                getListView().setSelectionFromTop(savedPosition.width,
                        savedPosition.height);
            }
        }

        // In dual pane, the first show is opened automatically only while the pending flag is set
        // and only when there is at least one row.
        if (!isMobileLayout() && takeFirstItemPending() && adapter != null
                && !adapter.isEmpty()) {
            onListItemClick(null, null, 0, 0);
        }
    }

    /** Called when item is clicked. */
    @Override
    public void onListItemClick(final AdapterView l, final View view,
            final int position, final long id) {

        // Notify the listener of the clicked show
        if (listener != null && l != null) {
            // A null AdapterView marks the automatic first-item call from updateAdapter, which
            // skips onOpenTvShow and only sends the show's path for playback below.
            listener.onOpenTvShow(
                    adapter.getColumn("title", position),
                    adapter.getColumn("imdb_id", position));
        }

        // if in dual pane, pass the item clicked playlist to fragment activity
        if (!isMobileLayout()) {
            // Dual pane hands the clicked show's path to the listener as a one-item list, with
            // index 0 and type 1 in the bundle.
            final ArrayList paths = new ArrayList();
            paths.add(adapter.getColumn("path", position));
            final Bundle args = new Bundle();
            args.putInt("index", 0);
            args.putInt("type", 1);
            if (listener != null) {
                listener.onPlayMedia(paths, args, 0);
            }
        }
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        App.logDebug("TvShowsFragment: onActivityCreated()");

        // reset_adapter is requested only when no adapter exists yet, as on first creation.
        startLoader(true, adapter == null);
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);

        // This makes sure that the container activity has implemented
        // the callback interfaces. If not, it throws an exception
        try {
            // A host that does not implement MediaActionListener fails here at attach time instead
            // of later on a click.
            listener = (MediaActionListener) activity;
        }
        catch (final ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement MediaActionListener");
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.logDebug("TvShowsFragment: onCreate()");
        initPosterLoader(savedInstanceState);
    }

    @Override
    public Loader onCreateLoader(final int id, final Bundle args) {
        return new TvShowsLoader(getActivity(), args.getBoolean("reset_adapter"));
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
            final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tv_shows, container, false);
    }

    @Override
    public void onDestroy() {
        App.logDebug("TvShowsFragment: onDestroy()");
        // Dropping the listener stops callbacks from reaching the host after destroy.
        listener = null;
        super.onDestroy();
    }

    @Override
    public void onLoadFinished(final Loader loader, final Object data) {
        updateAdapter(loader, (Cursor) data);
    }

    @Override
    public void onLoaderReset(final Loader loader) {
        App.logDebug("TvShowsFragment: onLoaderReset()");

        // The cursor is detached before the adapter is dropped and cleared from the list, so
        // nothing keeps reading data the loader is releasing.
        adapter.swapCursor(null);
        adapter = null;
        setAdapter(adapter);
    }

}
