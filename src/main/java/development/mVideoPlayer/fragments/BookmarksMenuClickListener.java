/*
 * Handles the bookmarks dialog's menu. Item 0 opens a file browser to import a bookmark file, item
 * 1 exports the list to external storage, and item 2 closes the dialog.
 */
package development.mVideoPlayer.fragments;

import afzkl.development.mVideoPlayer.util.MediaUtils;
import afzkl.development.mVideoPlayer.views.ListMenuPopup;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;

import java.io.File;

class BookmarksMenuClickListener implements AdapterView.OnItemClickListener {
  final BookmarksDialogFragment owner;
  private final ListMenuPopup menu;

  BookmarksMenuClickListener(BookmarksDialogFragment bookmarksDialogFragment, ListMenuPopup menu) {
    owner = bookmarksDialogFragment;
    this.menu = menu;
  }

  @Override
  public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
    // close menu
    menu.dismiss();

    // Switches on the item id given when the item was added, not on the row position.
    switch (menu.getItem(position).getItemId()) {
      case 0: {
        final FragmentTransaction ft = owner.getFragmentManager().beginTransaction();
        // Removes any earlier "file_dialog" fragment so that only one browser is shown at a time.
        final Fragment prev = owner.getFragmentManager().findFragmentByTag("file_dialog");
        if (prev != null) {
          ft.remove(prev);
        }

        // Opens in the media file's folder, filtered to .bkm files; the chosen file is appended
        // through ImportFileListener.
        FileBrowserDialog fragment =
            FileBrowserDialog.newInstanceFor(1,
                new File(owner.filePath).getParent(), new String[] {".bkm"});
        fragment.setListener(new ImportFileListener(this));
        fragment.show(ft, "file_dialog");
      }
        break;
      case 1: {
        // Keeps the bookmark file's name but places it in the root of external storage, and passes
        // true because dest is already a full path.
        String fileName = new File(MediaUtils.getBookmarkPath(owner.filePath)).getName();
        File dest = new File(Environment.getExternalStorageDirectory(), fileName);
        new BookmarkExportTask(owner, dest.getPath(), true).execute();
      }
        break;
      case 2:
        // close
        owner.dismiss();
        break;
    }
  }
}
