/*
 * Binds TV show cursor rows to list items, and lets callers read one column at a position.
 * getColumn moves the adapter's own cursor, which is the same one bindView reads from.
 */
package development.mVideoPlayer.fragments;

import afzkl.development.mVideoPlayer.R;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Rows of the TV show list: poster (by imdb id), title, episode count and year.
 */
class TvShowsAdapter extends CursorAdapter {

	private final TvShowsFragment fragment;
	private final LayoutInflater inflater;

	public TvShowsAdapter(TvShowsFragment fragment, Context context, Cursor c) {
		// The last argument, false, turns off the adapter's automatic requery.
		super(context, c, false);
		this.fragment = fragment;
		inflater = LayoutInflater.from(context);
	}

	/**
	 * The named column at a row, or "" when it can't be read.
	 */
	public String getColumn(String column, int position) {
		Cursor c = getCursor();
		// A null cursor, a position outside the rows or an unknown column all give "", and so does
		// a null value.
		if (c == null || !c.moveToPosition(position) || c.getColumnIndex(column) < 0)
			return "";
		String value = c.getString(c.getColumnIndex(column));
		return value != null ? value : "";
	}

	@Override
	public void bindView(View view, Context context, Cursor c) {
		fragment.posterLoader.loadImage(c.getString(c.getColumnIndex("imdb_id")),
				(ImageView) view.findViewById(android.R.id.icon));
		((TextView) view.findViewById(android.R.id.title)).setText(
				c.getString(c.getColumnIndex("title")));
		// The count also picks the plural form. For example, 1 gives "1 " followed by the singular
		// form of the episodes string.
		int count = c.getInt(c.getColumnIndex("video_count"));
		((TextView) view.findViewById(android.R.id.text1)).setText(count + " "
				+ fragment.getResources().getQuantityString(R.plurals.tv_episode_list_episodes, count));
		String year = c.getString(c.getColumnIndex("year"));
		((TextView) view.findViewById(android.R.id.text2)).setText(year != null ? year : "");
	}

	@Override
	public View newView(Context context, Cursor c, ViewGroup parent) {
		return inflater.inflate(R.layout.item_tv_shows, parent, false);
	}
}
