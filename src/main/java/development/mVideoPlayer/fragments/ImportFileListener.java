/*
 * Loads the bookmark file picked for import into the bookmarks dialog, using its path as given and
 * appending entries.
 */
package development.mVideoPlayer.fragments;

import java.io.File;

class ImportFileListener implements OnFileSelectedListener {
  final BookmarksMenuClickListener owner;

  ImportFileListener(BookmarksMenuClickListener menuItemClickListener) {
    owner = menuItemClickListener;
  }

  @Override
  public void onFileSelected(int MODE, File file) {
    new BookmarkLoadTask(owner.owner, file.getPath(), true).execute();
  }
}
