package development.mVideoPlayer.fragments;

import afzkl.development.mVideoPlayer.App;
import afzkl.development.mVideoPlayer.R;
import afzkl.development.mVideoPlayer.SortSettings;
import afzkl.development.mVideoPlayer.ToggleListener;
import afzkl.development.mVideoPlayer.data_objects.Playlist2;
import afzkl.development.mVideoPlayer.data_objects.StreamVideo;
import afzkl.development.mVideoPlayer.database.MovieInfoStore;
import afzkl.development.mVideoPlayer.database.VideoDatabase;
import afzkl.development.mVideoPlayer.imageloader.FileImageLoader;
import afzkl.development.mVideoPlayer.imdb.MovieInfo;
import afzkl.development.mVideoPlayer.util.DelayTimer;
import afzkl.development.mVideoPlayer.util.Directories;
import afzkl.development.mVideoPlayer.util.MediaUtils;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.database.Cursor;
import android.preference.PreferenceManager;

import java.io.File;
import java.util.ArrayList;

/**
 * Loads the seasons of one show as Playlist2 entries, one per season that has episodes, and can
 * also build the show's details. SortSettings changes come back through onToggle and cause
 * a reload.
 */
class TvEpisodeListLoader extends AsyncTaskLoader implements
        ToggleListener {

    /**
     * Must be set through setImdbId before the loader starts; otherwise onStartLoading throws.
     */
    private String imdbId = null;
    private ArrayList loadedData;
    /**
     * One-shot flag that consumeResetAdapter reads and clears.
     */
    private boolean resetAdapter = false;

    private StreamVideo showInfo;
    /**
     * Only the first buildSeasonList call waits for the timer interval.
     */
    private boolean firstLoad = true;
    private boolean loadShowInfo = false;

    public TvEpisodeListLoader(final Context context, final boolean resetAdapter) {
        super(context);
        this.resetAdapter = resetAdapter;
    }

    /**
     * Returns null when aImdbId is null. Otherwise the details come from the MovieInfoStore entry.
     * A poster is attached only when its file exists, decoded at the large poster size.
     */
    private StreamVideo buildShowInfo(final String aImdbId) {
        StreamVideo showInfo = null;
        if (aImdbId != null) {
            final MovieInfoStore store = MovieInfoStore
                    .getInstance(getContext().getApplicationContext());
            final MovieInfo movieInfo = store.getMovieInfo(aImdbId);
            File posterFile;
            try {
                posterFile = new File(Directories.getExternalDir(
                        getContext(), Directories.posterDir), aImdbId
                        + ".jpg");
            }
            catch (NullPointerException e) {
                e.printStackTrace();
                posterFile = null;
            }
            showInfo = new StreamVideo();
            if (posterFile != null && posterFile.exists()) {
                final int reqWidth = getContext().getResources()
                        .getDimensionPixelSize(R.dimen.poster_large_item_width);
                final int reqHeight = getContext()
                        .getResources()
                        .getDimensionPixelSize(R.dimen.poster_large_item_height);
                showInfo.thumbnail = FileImageLoader.decodeSampledBitmap(
                        posterFile.getPath(), reqWidth, reqHeight);
            }
            showInfo.title = movieInfo.getTitle();
            showInfo.durationText = MediaUtils.formatShortDuration(movieInfo.getRuntime());
            showInfo.rating = movieInfo.getRating();
            showInfo.genre = movieInfo.getGenres();
            showInfo.year = movieInfo.getYear();
            showInfo.plot = movieInfo.getPlot();
        }
        return showInfo;
    }

    private void releaseData(final ArrayList data) {
        // The loaded lists hold no resources that need releasing.
    }

    public StreamVideo getShowInfo() {
        return showInfo;
    }

    public void setImdbId(final String aImdbId) {
        imdbId = aImdbId;
    }

    /**
     * Called when there is new data to deliver to the client. The super class
     * will take care of delivering it; the implementation here just adds a
     * little more logic.
     */
    public void setData(final ArrayList data) {

        // Make sure that we do not care about returning a result if the loader
        // is reset (cancelled)
        if (!isReset()) {

            // Temp reference
            final ArrayList oldData = loadedData;
            // Cached even while stopped, so onStartLoading can deliver it later.
            loadedData = data;

            // If the loader is started we can deliver the result immediately
            if (isStarted()) {
                super.deliverResult(data);
            }

            // Release the old data
            if (oldData != null && oldData != data) {
                releaseData(oldData);
            }

        }

    }

    /**
     * Toggle listener callback.
     */
    @Override
    public void onToggle(final boolean resetAdapter) {

        // If started, onContentChanged forces a load now; if stopped, the next start sees the
        // change and reloads.
        this.resetAdapter = resetAdapter;

        // Trigger a reload, or mark the content as changed if the loader is stopped
        onContentChanged();
    }

    /**
     * Called when the loader has been canceled.
     */
    public void cancelData(final ArrayList data) {
        super.onCanceled(data);
        releaseData(data);
    }

    public void setLoadShowInfo(final boolean loadShowInfo) {
        this.loadShowInfo = loadShowInfo;
    }

    /**
     * Clears the flag, so only the first caller after a reset request sees true.
     */
    public boolean consumeResetAdapter() {
        final boolean doReset = resetAdapter;
        resetAdapter = false;
        return doReset;
    }

    /**
     * Builds a list of seasons based on current selected seriesId.
     */
    public ArrayList buildSeasonList() {
        final DelayTimer timer = DelayTimer.createDefault();
        final VideoDatabase db = VideoDatabase.getInstance(getContext());
        final SortSettings settings = SortSettings.getInstance();
        final boolean showHiddenFiles = PreferenceManager
                .getDefaultSharedPreferences(getContext()).getBoolean(
                        "media_browser_list_hidden_files", false);

        // Load the show details first if requested.
        if (loadShowInfo) {
            // Built on the background thread before the seasons, so onStartLoading can check it
            // before delivering cached data.
            showInfo = buildShowInfo(imdbId);
        }

        // Stays null when there are no seasons, so callers get null, not an empty list. A null
        // result also makes the next start reload.
        ArrayList playlists = null;
        final Cursor cursor = db.getTvSeasons(imdbId,
                settings.getEpisodeSort(), settings.getTvShowFilter(),
                showHiddenFiles);
        App.logDebug("TvEpisodeFragment, DataLoader: seasons=" + (cursor != null ? cursor.getCount() : 0));
        if (cursor != null && cursor.getCount() > 0) {
            playlists = new ArrayList();
            while (cursor.moveToNext()) {

                final int season = cursor.getInt(cursor
                        .getColumnIndex("tv_season"));
                // One episode query per season row, using the same sort, filter and hidden-file
                // settings.
                final ArrayList episodes = db.getTvEpisodes(imdbId,
                        season, SortSettings.getInstance().getEpisodeSort(),
                        SortSettings.getInstance().getTvShowFilter(),
                        showHiddenFiles);

                // Add the Playlist only if it has any items
                if (episodes != null && episodes.size() > 0) {
                    // The title is the localized season label, a space, then the number; season 2
                    // gives the label followed by " 2".
                    playlists.add(new Playlist2(getContext().getResources()
                            .getString(R.string.tv_episode_list_season) +" "+ season, episodes));
                }
            }

        }

        // On the first load, wait for the timer interval.
        if (firstLoad) {
            timer.waitForInterval();
            firstLoad = false;
        }
        return playlists;
    }

    ////////////////////////////////////
    //////// CALLBACK METHODS //////////
    ////////////////////////////////////

    /**
     * Runs on the UI thread
     */
    @Override
    public void deliverResult(final Object data) {
        // Goes through setData so every result is cached in loadedData, not only passed on.
        setData((ArrayList) data);
    }

    /**
     * This is where the bulk of our work is done. This function is called in a
     * background thread and should generate a new set of data to be
     * published by the loader.
     */
    @Override
    public Object loadInBackground() {

        // Perform the actual (relatively) expensive query.
        return buildSeasonList();
    }

    /**
     * Called when there is a request to cancel a load.
     */
    @Override
    public void onCanceled(final Object data) {
        cancelData((ArrayList) data);
    }

    /**
     * Handles a request to completely reset the Loader.
     */
    @Override
    protected void onReset() {

        // Stop for avoiding future updates
        onStopLoading();

        // Release data if it exists
        if (loadedData != null) {
            releaseData(loadedData);
            loadedData = null;
        }

        // Removes the same key that onStartLoading registers.
        SortSettings.getInstance().removeListener("fragment_tv_episodes");

    }

    /**
     * Handles a request to start the Loader.
     */
    @Override
    protected void onStartLoading() {

        if (imdbId == null) {
            throw new RuntimeException("Imdb DI has not been set!");
        }

        // If we currently have a result available, deliver it immediately.
        if (loadedData != null
                && (!loadShowInfo || (loadShowInfo && showInfo != null))) {
            // Cached data is delivered only if show details were not requested or are already
            // built.
            App.logDebug("TvEpisodeListFragment: onStartLoading() data not null, returning data immediatelly.");
            setData(loadedData);
        }

        // Register listener for receiving updates
        SortSettings.getInstance().addListener("fragment_tv_episodes", this);

        // If the content has changed or there is no data yet, trigger a reload.
        if (takeContentChanged() || loadedData == null) {
            App.logDebug("TvEpisodeListFragment: onStartLoading(), data is null or has changed, laoding new data.");
            // takeContentChanged also clears the changed flag, so one change causes one reload.
            forceLoad();
        }
    }

    /**
     * Handles a request to stop the Loader.
     */
    @Override
    protected void onStopLoading() {
        // Attempt to cancel the current load task if possible.
        cancelLoad();

    }

}
