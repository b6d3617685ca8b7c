/*
 * Backs the bookmarks list view. It keeps its own list of Bookmark objects and binds each one to a
 * row showing the label, the timecode and a remove button. After each notified change it rewrites
 * the owning dialog's subtitle with the item count. BookmarkLoadTask creates the adapter and may
 * append to getBookmarks directly, while single adds and removals go through methods that notify.
 */
package development.mVideoPlayer.fragments;

import afzkl.development.mVideoPlayer.R;
import afzkl.development.mVideoPlayer.views.DontPressWithParentLayout;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

class BookmarkAdapter extends BaseAdapter {
  /**
   * Copies the given items into the adapter's own list, so later changes leave the caller's list
   * untouched; a null argument gives an empty list.
   */
  public BookmarkAdapter(BookmarksDialogFragment bookmarksLoadFragment, ArrayList<Bookmark> items) {
    fragment = bookmarksLoadFragment;
    inflater = LayoutInflater.from(bookmarksLoadFragment.getActivity());
    if (items != null)
      bookmarks.addAll(items);
  }

  private ArrayList<Bookmark> bookmarks = new ArrayList<Bookmark>();
  private LayoutInflater inflater;
  final BookmarksDialogFragment fragment;

  /**
   * Returns the live list; code that changes it directly, as BookmarkLoadTask does, must call
   * notifyDataSetChanged afterwards.
   */
  public ArrayList<Bookmark> getBookmarks() {
    return bookmarks;
  }

  public void removeBookmark(int position) {
    bookmarks.remove(position);
    notifyDataSetChanged();
  }

  public void addBookmark(Bookmark bookmark) {
    bookmarks.add(bookmark);
    notifyDataSetChanged();
  }

  public Bookmark getBookmark(int position) {
    return (Bookmark) bookmarks.get(position);
  }

  @Override
  public int getCount() {
    return bookmarks.size();
  }

  @Override
  public Object getItem(int position) {
    return getBookmark(position);
  }

  @Override
  public long getItemId(int position) {
    return 0;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    if (convertView == null)
      convertView = inflater.inflate(R.layout.item_bookmarks, parent, false);

    TextView labelText = (TextView) convertView.findViewById(android.R.id.title);
    TextView timecodeText = (TextView) convertView.findViewById(android.R.id.text1);
    DontPressWithParentLayout removeButton =
        (DontPressWithParentLayout) convertView.findViewById(android.R.id.button1);

    // Rows are recycled, so the tag is reset on every bind to the row's current position, which
    // RemoveClickListener reads back.
    removeButton.setTag(Integer.valueOf(position));


    Bookmark bookmark = getBookmark(position);


    // With no label, the timecode becomes the title and the second line is hidden.
    if (bookmark.getLabel() == null || bookmark.getLabel().equals("")) {
      labelText.setText(bookmark.getTimecode());
      timecodeText.setVisibility(View.GONE);
    } else {
      labelText.setText(bookmark.getLabel());
      timecodeText.setVisibility(View.VISIBLE);
      timecodeText.setText(bookmark.getTimecode());
    }

    removeButton.setOnClickListener(new RemoveClickListener(this));
    return convertView;
  }

  @Override
  public void notifyDataSetChanged() {
    super.notifyDataSetChanged();

    // Needs fragment.subtitle and fragment.adapter to be set; with 3 items it shows "3 " followed
    // by the plural string chosen for quantity 3.
    fragment.subtitle.setText(fragment.adapter.getCount()
        + " "
        + fragment.getResources().getQuantityString(R.plurals.bookmarks_fragment_subtitle_items,
            fragment.adapter.getCount()));
  }
}
