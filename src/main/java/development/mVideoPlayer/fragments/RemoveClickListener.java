/*
 * Removes the bookmark whose row position is stored in the clicked button's tag, then refreshes
 * the list and its count.
 */
package development.mVideoPlayer.fragments;

import android.view.View;

class RemoveClickListener implements View.OnClickListener {
  final BookmarkAdapter adapter;

  RemoveClickListener(BookmarkAdapter bookmarkAdapter) {
    adapter = bookmarkAdapter;
  }

  @Override
  public void onClick(final View v) {
    adapter.fragment.adapter.removeBookmark((Integer) v.getTag());
  }
}
