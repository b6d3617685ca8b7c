/*
 * Reads bookmarks from a text file on a background thread and hands them to the bookmarks dialog
 * on the UI thread. Each "digits;label" run in the file becomes one Bookmark. The first load
 * creates and attaches the adapter, and later loads such as imports append to it.
 */
package development.mVideoPlayer.fragments;

import afzkl.development.mVideoPlayer.util.MediaUtils;
import afzkl.development.mVideoPlayer.util.PathValidator;

import android.os.AsyncTask;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class BookmarkLoadTask extends AsyncTask<Void, Integer, ArrayList<Bookmark>> {
  final BookmarksDialogFragment fragment;

  public BookmarkLoadTask(BookmarksDialogFragment bookmarksDialogFragment, String path,
      boolean isRealPath) {
    super();
    this.fragment = bookmarksDialogFragment;
    // A media path is turned into a bookmark file path, with a fallback to the context-based
    // location when PathValidator rejects the first one; a real path from an import is used
    // unchanged.
    if (!isRealPath) {
      filePath = MediaUtils.getBookmarkPath(path);
      if (!PathValidator.isValid(filePath)) {
        filePath = MediaUtils.getBookmarkPath(fragment.getActivity().getApplicationContext(), path);
      }
    } else {
      filePath = path;
    }
  }

  private String filePath;

  protected ArrayList<Bookmark> parseBookmarks(final Void... files) {
    String content = "";
    ArrayList<Bookmark> results = new ArrayList<Bookmark>();
    // find scans for each "digits;text" run and the dot stops at a line end, so "90000;Intro"
    // yields label Intro at 90000 ms; text that does not match is skipped.
    Pattern p = Pattern.compile("(\\d+);(.*)");

    try {
      content = FileUtils.readFileToString(new File(filePath));
    } catch (FileNotFoundException e) {
      // a missing file leaves the list empty
    } catch (IOException e) {
      e.printStackTrace();
    }

    Matcher m = p.matcher(content);

    while (m.find()) {
      try {
        // A digit run too large for int throws NumberFormatException; that entry is dropped and
        // parsing continues.
        results.add(new Bookmark(m.group(2), Integer.parseInt(m.group(1))));
      } catch (NumberFormatException e) {
        e.printStackTrace();
      }
    }
    return results;
  }


  /**
   * Runs on the UI thread through onPostExecute; appended results are not compared with existing
   * ones, so loading the same file twice lists every entry twice.
   */
  protected void updateAdapter(ArrayList<Bookmark> result) {
    if (fragment.adapter == null) {
      fragment.adapter = new BookmarkAdapter(fragment, result);
      fragment.bookmarkList.setAdapter(fragment.adapter);
    } else {
      fragment.adapter.getBookmarks().addAll(result);
    }
    fragment.adapter.notifyDataSetChanged();
  }

  @Override
  protected ArrayList<Bookmark> doInBackground(Void... arg0) {
    return parseBookmarks(arg0);
  }

  @Override
  protected void onPostExecute(ArrayList<Bookmark> result) {
    updateAdapter(result);
  }
}
