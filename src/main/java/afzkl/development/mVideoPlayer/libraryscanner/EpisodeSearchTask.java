/*
 * Runs one user-requested episode lookup on its own thread and reports through the identifier's
 * handler with code 3 (started), 4 (result, item attached) or 5 (error, exception attached or
 * none). It builds the item with createItem, stamps the requested season and episode on it, and
 * fetches show details for searchName. On a non-empty title it marks the item as video type 1,
 * downloads the poster, then fetches episode details for that show's id, season and episode. A
 * failure in either fetch ends the run with a code 5 message instead of a result.
 */
package afzkl.development.mVideoPlayer.libraryscanner;

import afzkl.development.mVideoPlayer.imdb.EpisodeInfo;
import afzkl.development.mVideoPlayer.imdb.EpisodeScraper;
import afzkl.development.mVideoPlayer.imdb.ImdbScraper;
import afzkl.development.mVideoPlayer.imdb.MovieInfo;

import android.os.Message;

import java.io.IOException;

/**
 * Same flow as NameSearchTask, for one episode. Season and episode are kept in the item's season
 * and episode, and getEpisode reads them back.
 */
class EpisodeSearchTask implements Runnable {

    private final String filePath;
    private final int seasonNumber;
    private final int episodeNumber;
    private final String searchName;
    final MediaIdentifier identifier;

    EpisodeSearchTask(MediaIdentifier mediaIdentifier, String filePath, int seasonNumber, int episodeNumber,
                      String searchName) {
        identifier = mediaIdentifier;
        this.filePath = filePath;
        this.seasonNumber = seasonNumber;
        this.episodeNumber = episodeNumber;
        this.searchName = searchName;
    }

    @Override
    public void run() {
        // Sent before the item is built, so onStarted fires while createItem may still be probing
        // the file.
        identifier.handler.sendEmptyMessage(3);

        ImdbScraper scraper = new ImdbScraper(identifier.context);
        VideoItem item = identifier.createItem(filePath);
        // Set after createItem, which zeroes season and episode for paths already in the database,
        // so the requested values win.
        item.setSeason(seasonNumber);
        item.setEpisode(episodeNumber);
        MovieInfo movieInfo = null;
        Message msg;

        try {
            movieInfo = scraper.fetchMovie(searchName);
        } catch (Exception e) {
            e.printStackTrace();
            msg = identifier.handler.obtainMessage();
            msg.obj = e;
            msg.what = 5;
            identifier.handler.sendMessage(msg);
            return;
        }

        // An empty title counts as no match, the same as null.
        if (movieInfo != null && !movieInfo.getTitle().equals("")) {
            item.setVideoType(1);
            item.setTitle(movieInfo.getTitle());
            item.setMovieInfo(movieInfo);
            identifier.fetchPoster(item);

            EpisodeScraper episodeScraper = new EpisodeScraper(identifier.context);
            EpisodeInfo episodeInfo = null;
            try {
                // Only an IOException aborts here; a null episodeInfo is still attached and the
                // item is posted with code 4.
                episodeInfo = episodeScraper.getEpisode(
                        movieInfo.getImdbId(), item.getSeason(), item.getEpisode());
            } catch (IOException e) {
                e.printStackTrace();
                msg = identifier.handler.obtainMessage();
                msg.obj = e;
                msg.what = 5;
                identifier.handler.sendMessage(msg);
                return;
            }
            item.setEpisodeInfo(episodeInfo);
            msg = identifier.handler.obtainMessage();
            msg.what = 4;
            msg.obj = item;
            identifier.handler.sendMessage(msg);
            return;
        }

        // No match is reported as an error without an exception.
        identifier.handler.sendEmptyMessage(5);
    }
}
