/*
 * Dialog listing the bookmarks of one media file. Once the views exist, loadBookmarks starts a
 * BookmarkLoadTask. The add panel turns a typed timecode and label into a new Bookmark, tapping a
 * row reports its time to the host activity and closes the dialog, and the menu button offers
 * import, export and close. Views and state used by the helper classes are package-visible fields,
 * and adapter stays null until the first load task finishes. On every pause the list is handed to
 * BookmarkExportTask.
 */
package development.mVideoPlayer.fragments;

import afzkl.development.mVideoPlayer.R;
import afzkl.development.mVideoPlayer.util.DisplayUtils;
import afzkl.development.mVideoPlayer.util.MediaUtils;
import afzkl.development.mVideoPlayer.views.ListMenuPopup;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BookmarksDialogFragment extends DialogFragment implements
    View.OnClickListener, AdapterView.OnItemClickListener {

  /**
   * Stores the media path and current playback position in the arguments, which loadBookmarks
   * reads back.
   */
  public static BookmarksDialogFragment newInstance(String path, int currentPosition) {
    BookmarksDialogFragment fragment = new BookmarksDialogFragment();

    Bundle args = new Bundle();
    args.putInt("position", currentPosition);
    args.putString("path", path);

    fragment.setArguments(args);

    return fragment;
  }

  BookmarkAdapter adapter;

  private LinearLayout addPanel;
  private Button addButton;
  private ImageButton menuButton;
  private TextView timecodeText;
  private TextView labelText;
  ListView bookmarkList;
  TextView subtitle;
  String filePath;
  private OnTimeSelectedListener listener;

  /**
   * Needs the views from onCreateView; without arguments the position defaults to 0 and filePath
   * stays null.
   */
  private void loadBookmarks() {
    int position = 0;
    if (getArguments() != null) {
      filePath = getArguments().getString("path");
      position = getArguments().getInt("position");
    }
    // Prefills the add field with the current playback position, so adding a bookmark there needs
    // no typing.
    timecodeText.setText(MediaUtils.formatTime(position));
    BookmarkLoadTask loadTask = new BookmarkLoadTask(this, filePath, false);
    loadTask.execute();
  }

  /**
   * Anchored match of two-digit fields in MM:SS or HH:MM:SS form after trimming: "01:30" and
   * "23:59:59" pass, while "1:30" and "24:00:00" fail.
   */
  private static boolean isValidTimecode(String timecode) {
    Pattern p = Pattern.compile("^((\\d{2}):)?(\\d{2}):(\\d{2})$");
    Matcher m = p.matcher(timecode.trim());

    if (m.find()) {
      int hours = 0;
      if (m.group(2) != null)
        hours = Integer.parseInt(m.group(2));
      int minutes = Integer.parseInt(m.group(3));
      int seconds = Integer.parseInt(m.group(4));

      if (hours < 24 && minutes < 60 && seconds < 60) { return true; }
    }

    return false;
  }

  /**
   * Unanchored, but only called after isValidTimecode has passed; "01:02:03" gives 3600000 +
   * 120000 + 3000 = 3723000 ms.
   */
  private static int parseTimecode(String timecode) {
    Pattern p = Pattern.compile("((\\d{2}):)?(\\d{2}):(\\d{2})");
    Matcher m = p.matcher(timecode.trim());

    int milliseconds = 0;

    if (m.find()) {
      int hours = 0;
      if (m.group(2) != null)
        hours = Integer.parseInt(m.group(2));
      int minutes = Integer.parseInt(m.group(3));
      int seconds = Integer.parseInt(m.group(4));

      milliseconds = hours * 60 * 60 * 1000 + minutes * 60 * 1000 + seconds
          * 1000;
    }
    return milliseconds;
  }

  private boolean isMobileLayout() {
    return getResources().getBoolean(R.bool.is_mobile_layout);
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // Loading waits until here because loadBookmarks writes to timecodeText and the load task uses
    // the list view.
    loadBookmarks();
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    try {
      // The host activity must implement OnTimeSelectedListener; otherwise attaching fails with a
      // ClassCastException.
      listener = (OnTimeSelectedListener) activity;
    } catch (ClassCastException e) {
      throw new ClassCastException(activity.toString()
          + " must implement OnFileSelectedListener");
    }

  }

  @Override
  public void onClick(View v) {
    if (v.getId() == R.id.btn_add) {
      String timecodeString = timecodeText.getText().toString();
      // check if its a valid time code
      if (isValidTimecode(timecodeString)) {

        // An invalid timecode is ignored with no message and the typed text is kept.
        int milliseconds = parseTimecode(timecodeString);

        adapter.addBookmark(new Bookmark(labelText.getText().toString().trim(),
            milliseconds));
        labelText.setText("");
        // Scrolls to the last row, where addBookmark placed the new entry.
        bookmarkList.setSelection(adapter.getCount() - 1);
      }
    } else if (v.getId() == android.R.id.button1) {
      // Item ids 0, 1 and 2 are the ids BookmarksMenuClickListener switches on: import, export and
      // close.
      ListMenuPopup menu = new ListMenuPopup(getActivity(), menuButton);
      menu.addItemFromResource(0, R.string.bookmarks_fragment_menu_import);
      menu.addItemFromResource(1, R.string.bookmarks_fragment_menu_export);
      menu.addItemFromResource(2, R.string.bookmarks_fragment_menu_close);
      menu.setOnItemClickListener(new BookmarksMenuClickListener(this, menu));
      menu.show();
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setStyle(STYLE_NO_TITLE, android.R.style.Theme_Holo_Dialog_MinWidth);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    View fragView =
        (View) inflater.inflate(R.layout.dialog_bookmarks, container, true);

    subtitle = (TextView) fragView.findViewById(android.R.id.text1);
    bookmarkList = (ListView) fragView.findViewById(android.R.id.list);
    bookmarkList.setOnItemClickListener(this);
    View empty = fragView.findViewById(android.R.id.empty);
    bookmarkList.setEmptyView(empty);
    timecodeText = (TextView) fragView.findViewById(R.id.bookmark_timecode);
    labelText = (TextView) fragView.findViewById(R.id.bookmark_label);
    menuButton = (ImageButton) fragView.findViewById(android.R.id.button1);
    addPanel =
        (LinearLayout) fragView.findViewById(R.id.bookmark_panel_add);
    addButton = (Button) fragView.findViewById(R.id.btn_add);
    addButton.setOnClickListener(this);
    menuButton.setOnClickListener(this);
    return fragView;
  }

  @Override
  public void onItemClick(AdapterView<?> arg0, View view, int position,
      long id) {
    InputMethodManager imm =
        (InputMethodManager) getActivity().getSystemService(
            Context.INPUT_METHOD_SERVICE);
    // Hides the soft keyboard before the dialog closes, since the label field may have had focus.
    imm.hideSoftInputFromWindow(labelText.getWindowToken(), 0);
    if (listener != null) {
      Bookmark selectedBookmark = adapter.getBookmark(position);
      listener.onTimeSelected(selectedBookmark.getTimeMillis());
    }
    dismiss();

  }

  @Override
  public void onPause() {
    // Writes the current list out on every pause, giving BookmarkExportTask the same media path
    // and false flag that loadBookmarks gives BookmarkLoadTask.
    new BookmarkExportTask(this, filePath, false).execute();
    super.onPause();
  }

  @Override
  public void onStart() {
    super.onStart();
    if (getDialog() != null) {
      WindowManager window =
          (WindowManager) getActivity().getSystemService(
              Context.WINDOW_SERVICE);

      Display display = window.getDefaultDisplay();
      final Point size = new Point();
      display.getSize(size);

      // Sizes in dp: 450 by 300 on the mobile layout, 550 by 380 otherwise.
      int width =
          (int) DisplayUtils.dpToPx(getResources(),
              isMobileLayout() ? 450 : 550);
      int height =
          (int) DisplayUtils.dpToPx(getResources(),
              isMobileLayout() ? 300 : 380);

      // check dialog has fitted on screen...
      if (width > size.x * 0.9f) {
        // If the width exceeds 90% of the screen width, for example over 648 px on a 720 px
        // screen, the dialog uses the full width.
        width = ViewGroup.LayoutParams.MATCH_PARENT;
      }
      getDialog().getWindow().setLayout(width, height);

      // On the larger layout the add panel is fixed at 200 dp wide and the add button at 48 dp
      // high.
      if (!isMobileLayout()) {
        // set correct widths

        ViewGroup.LayoutParams addLayoutParams =
            addPanel.getLayoutParams();
        addLayoutParams.width =
            (int) DisplayUtils.dpToPx(getResources(), 200);
        addPanel.setLayoutParams(addLayoutParams);

        ViewGroup.LayoutParams addBtnLayoutParams =
            addButton.getLayoutParams();
        addBtnLayoutParams.height =
            (int) DisplayUtils.dpToPx(getResources(), 48);
        addButton.setLayoutParams(addBtnLayoutParams);
      }
    }
  }
}
