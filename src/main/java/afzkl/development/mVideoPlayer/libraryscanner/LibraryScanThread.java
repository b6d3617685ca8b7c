/*
 * Background pass over a list of video file paths that stores each file in the video database and
 * tries to identify new files online. A file whose unique path is already known gets a minimal
 * media-info refresh and an update. A new file gets full media info and a thumbnail, then a
 * movie-or-episode guess from its name and duration, then a lookup. The thread posts code 0 at
 * start, code 1 after each new file, and code 2 at the end through the identifier's handler. The
 * running flag lets MediaIdentifier refuse a second scan while this one runs.
 */
package afzkl.development.mVideoPlayer.libraryscanner;

import afzkl.development.mVideoPlayer.App;
import afzkl.development.mVideoPlayer.imdb.EpisodeInfo;
import afzkl.development.mVideoPlayer.imdb.EpisodeScraper;
import afzkl.development.mVideoPlayer.imdb.ImdbScraper;
import afzkl.development.mVideoPlayer.imdb.ImdbSearch;
import afzkl.development.mVideoPlayer.imdb.MovieInfo;
import afzkl.development.mVideoPlayer.imdb.SearchResult;
import afzkl.development.mVideoPlayer.tmdb.MovieApi;
import afzkl.development.mVideoPlayer.tmdb.MovieDetails;
import afzkl.development.mVideoPlayer.tmdb.MovieSummary;
import afzkl.development.mVideoPlayer.util.ThumbnailCache;

import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

class LibraryScanThread extends Thread {

    /**
     * True for the duration of run; scanFiles reads it through isRunning.
     */
    private boolean running = false;
    private String[] files;
    private boolean autoIdentify = true;
    final MediaIdentifier identifier;

    public LibraryScanThread(MediaIdentifier mediaIdentifier, String[] files, boolean autoIdentify) {
        identifier = mediaIdentifier;
        this.files = files;
        this.autoIdentify = autoIdentify;
    }

    // 0 = movie, 1 = episode, 2 = not identified
    private int determineMatchType(VideoItem item) {
        // Episode markers are checked before duration, so a long file named with S01E02 is still
        // treated as an episode.
        if (FilenameParser.isEpisodeName(item.getTitle()))
            return 1;
        // 3600000 ms is one hour, and getDuration holds the duration set by fillMediaInfo. Non-episode
        // files longer than an hour count as movies; shorter ones stay unidentified.
        if (item.getDuration() > 3600000L)
            return 0;
        return 2;
    }

    private boolean identifyBySearch(VideoItem item) {
        // Movie path: the title cleaned by extractTitle is searched through MovieApi, the first
        // hit's details supply the id from getImdbId, and the scraper fetches the info that is
        // stored.
        String movieTitle = FilenameParser.extractTitle(item.getTitle());
        boolean valid = false;
        // Only the first search result is considered; an empty list leaves the item unidentified.
        ArrayList searchResults = MovieApi.searchMovies(movieTitle, false);
        Log.d("mVideoPlayer", "Results: " + searchResults.size());
        if (!searchResults.isEmpty()) {
            MovieDetails details = MovieApi.getMovie(((MovieSummary) searchResults.get(0)).getId());
            if (details != null) {
                ImdbScraper scraper = new ImdbScraper(identifier.context);
                MovieInfo movieInfo = null;
                try {
                    movieInfo = scraper.fetchMovie(details.getImdbId());
                } catch (Exception e) {
                    e.printStackTrace();
                    // A scrape failure is treated like no match, and run then sets video type 2.
                    return false;
                }
                if (movieInfo != null && !movieInfo.getTitle().equals("")) {
                    valid = true;
                    item.setVideoType(0);
                    item.setTitle(movieInfo.getTitle());
                    item.setMovieInfo(movieInfo);
                    identifier.fetchPoster(item);
                }
            }
        }
        return valid;
    }

    private boolean identifyByEpisodeName(VideoItem item) {
        boolean valid = false;
        String title = item.getTitle();
        // Parsed before extractTitle, which drops the marker. Without a marker the item's season
        // and episode are left as they were.
        int[] seasEp = FilenameParser.parseSeasonEpisode(title);
        if (seasEp != null) {
            item.setSeason(seasEp[0]);
            item.setEpisode(seasEp[1]);
        }
        title = FilenameParser.extractTitle(title);
        App.logDebug("Decoded Filename: " + title);
        ImdbSearch imdbSearch = new ImdbSearch(identifier.context);
        // Any code from search other than 1 or 2 leaves movieInfo null, so the method returns
        // false.
        int searchResult = 0;
        try {
            searchResult = imdbSearch.search(title);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        SearchResult result = null;
        MovieInfo movieInfo = null;

        // 1 = several results, 2 = a single result
        if (searchResult == 1) {
            List<SearchResult> results = imdbSearch.getResults();

            if (results != null) {
                // The first TV series result is used. The rest are ignored.
                for (SearchResult res : results) {
                    if (res.isMovie())
                        continue;
                    result = res;
                    break;
                }
                if (result != null) {
                    ImdbScraper scraper = new ImdbScraper(identifier.context);
                    try {
                        movieInfo = scraper.fetchMovie(result.getTitleId());
                    } catch (IOException e) {
                        e.printStackTrace();
                        return false;
                    } finally {
                        scraper.clear();
                    }
                }
            }

        } else if (searchResult == 2) {
            movieInfo = imdbSearch.getDetails();
        }

        // Same acceptance test as identifyBySearch, but the item becomes video type 1.
        if (movieInfo != null && !movieInfo.getTitle().equals("")) {
            valid = true;
            item.setVideoType(1);
            item.setTitle(movieInfo.getTitle());
            item.setMovieInfo(movieInfo);
            identifier.fetchPoster(item);

            EpisodeScraper episodeScraper = new EpisodeScraper(identifier.context);
            EpisodeInfo episodeInfo = null;
            try {
                // Unlike the single-episode task, a failure here is only logged: the show match
                // still counts, and the item is saved with a null episodeInfo.
                episodeInfo = episodeScraper.getEpisode(
                        movieInfo.getImdbId(), item.getSeason(), item.getEpisode());
            } catch (IOException e) {
                e.printStackTrace();
            }
            item.setEpisodeInfo(episodeInfo);
        }

        return valid;
    }

    public boolean isRunning() {
        return running;
    }

    @Override
    public void run() {
        running = true;
        identifier.handler.sendEmptyMessage(0);
        VideoItem videoItem = null;
        Message msg = null;
        int type;
        // Loaded once before the loop. New paths are added as they are seen, so a duplicate later
        // in the same list takes the quick branch.
        HashSet uniqueFileNames = identifier.mediaDatabase.getUniquePaths();

        for (int i = 0; i < files.length; i++) {
            String filePath = files[i];
            videoItem = new VideoItem(filePath);

            // Quick scan if file exists in database
            if (videoItem.getUniquePath() != null &&
                    uniqueFileNames.contains(videoItem.getUniquePath())) {
                identifier.fillMediaInfo(videoItem, true);
                identifier.mediaDatabase.updateVideo(videoItem, filePath);
                continue;
            }

            // Files with a null unique path are never added, so they always take the full branch.
            if (videoItem.getUniquePath() != null)
                uniqueFileNames.add(videoItem.getUniquePath());

            identifier.fillMediaInfo(videoItem, false);
            ThumbnailCache.saveThumbnail(filePath, identifier.context);

            type = determineMatchType(videoItem);
            // With auto-identify off, media info and a thumbnail are still gathered, but the file
            // is saved with video type 2.
            if (autoIdentify == false)
                type = 2;

            switch (type) {
                case 0:
                    if (identifyBySearch(videoItem) == false)
                        videoItem.setVideoType(2);
                    break;
                case 1:
                    if (identifyByEpisodeName(videoItem) == false)
                        videoItem.setVideoType(2);
                    break;
                case 2:
                    videoItem.setVideoType(2);
                    break;
            }

            // Saved whatever the outcome. Movie info and episode info are stored only when a lookup
            // attached them.
            identifier.mediaDatabase.saveVideo(videoItem, filePath);
            if (videoItem.getMovieInfo() != null)
                identifier.posterCache.insertMovieInfo(videoItem.getMovieInfo(), false);
            if (videoItem.getEpisodeInfo() != null)
                identifier.imageCache.saveEpisode(videoItem.getEpisodeInfo(), false);
            // Progress is posted only for new files. Quick-scanned files continue before this
            // point, so arg1 (i + 1) can skip values, and the last message may not reach arg2.
            msg = identifier.handler.obtainMessage();
            msg.what = 1;
            msg.arg1 = i + 1;
            msg.arg2 = files.length;
            identifier.handler.sendMessage(msg);
        }

        // Posted after the loop even when files is empty.
        identifier.handler.sendEmptyMessage(2);
        running = false;
    }
}
