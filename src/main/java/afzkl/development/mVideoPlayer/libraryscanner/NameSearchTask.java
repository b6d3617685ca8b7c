/*
 * Runs one user-requested movie lookup on its own thread. It builds the item with createItem and
 * fetches details for searchName. On a non-empty title it marks the item as video type 0,
 * downloads its poster and posts code 4 with the item. Before that the handler gets code 3. A
 * fetch exception posts code 5 with the exception, and an empty result posts code 5 with no
 * object.
 */
package afzkl.development.mVideoPlayer.libraryscanner;

import afzkl.development.mVideoPlayer.imdb.ImdbScraper;
import afzkl.development.mVideoPlayer.imdb.MovieInfo;

import android.os.Message;

class NameSearchTask implements Runnable {

    private final String filePath;
    private final String searchName;
    final MediaIdentifier identifier;

    NameSearchTask(MediaIdentifier mediaIdentifier, String filePath, String searchName) {
        identifier = mediaIdentifier;
        this.filePath = filePath;
        this.searchName = searchName;
    }

    @Override
    public void run() {
        identifier.handler.sendEmptyMessage(3);

        ImdbScraper scraper = new ImdbScraper(identifier.context);
        VideoItem item = identifier.createItem(filePath);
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

        if (movieInfo != null && !movieInfo.getTitle().equals("")) {
            // Type 0 is the same movie code the scan thread uses.
            item.setVideoType(0);
            item.setTitle(movieInfo.getTitle());
            item.setMovieInfo(movieInfo);
            // The download runs before code 4 is posted, so the listener gets the item after the
            // poster file exists or the download has failed.
            identifier.fetchPoster(item);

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
