/*
 * Binds a movie cursor to list or grid item views for MoviesFragment and answers row lookups for
 * the action mode. Column indices are resolved once in the constructor and reused by bindView and
 * getPathsForChecked. getStringValue and getIntValue instead look columns up by name on each call.
 * The checked-position helpers take the list view's SparseBooleanArray, whose positions match
 * cursor rows one to one. bindView picks its layout branch from fragment.isMobileLayout() and
 * loads posters through the fragment's posterLoader.
 */
package development.mVideoPlayer.fragments;

import afzkl.development.mVideoPlayer.R;
import afzkl.development.mVideoPlayer.drawables.GradientArcDrawable;
import afzkl.development.mVideoPlayer.drawables.GradientColors;
import afzkl.development.mVideoPlayer.drawables.SolidColorDrawable;
import afzkl.development.mVideoPlayer.util.DisplayUtils;
import afzkl.development.mVideoPlayer.util.MediaUtils;
import afzkl.development.mVideoPlayer.views.LabelImageView;

import android.content.Context;
import android.database.Cursor;
import android.text.format.DateUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

class MoviesCursorAdapter extends CursorAdapter {

	int idColumn;
	int pathColumn;
	int titleColumn;
	int markedWatchedColumn;
	int resumePositionColumn;
	int durationColumn;
	int lastPlayedColumn;
	int dateAddedColumn;
	int yearColumn;
	int ratingColumn;
	
	final MoviesFragment fragment;
	private LayoutInflater inflater = null;
	
	public MoviesCursorAdapter(MoviesFragment moviesFragment, Context context, Cursor c) {
		super(context, c, false);

		this.fragment = moviesFragment;

		inflater = LayoutInflater.from(context);

		bindCursorColumns(c);
	}

	/**
	 * Indices are cached only from the cursor given to the constructor. With a null cursor they
	 * stay 0, and a later cursor must keep the same column order for bindView to read the right
	 * values.
	 */
	private void bindCursorColumns(Cursor cursor) {
		if (cursor != null) {
			idColumn = cursor.getColumnIndex("imdb_id");
			pathColumn = cursor.getColumnIndex("path");
			titleColumn = cursor.getColumnIndex("title");
			markedWatchedColumn = cursor.getColumnIndex("marked_watched");
			resumePositionColumn = cursor.getColumnIndex("resume_position");
			durationColumn = cursor.getColumnIndex("duration");
			lastPlayedColumn = cursor.getColumnIndex("last_played");
			dateAddedColumn = cursor.getColumnIndex("date_added");
			yearColumn = cursor.getColumnIndex("year");
			ratingColumn = cursor.getColumnIndex("rating");
		}
	}

	/**
	 * Moves the shared cursor to the row and reads the named column. On any exception, such as an
	 * invalid position, the stack trace is printed and "" is returned.
	 */
	public String getStringValue(String key, int position) {
		Cursor c = getCursor();
		String value = "";

		try {
			c.moveToPosition(position);
			value = c.getString(c.getColumnIndex(key));
		} catch (Exception e) {
			e.printStackTrace();
		}

		return value;
	}

	/**
	 * Walks every row in cursor order and keeps the path wherever the same list position is
	 * checked. Example: with positions 1 and 3 checked in a five-row cursor, the result holds the
	 * paths of rows 1 and 3, in that order. A null array or an empty cursor yields an empty list.
	 */
	public ArrayList getPathsForChecked(SparseBooleanArray checked) {
		Cursor c = getCursor();
		ArrayList paths = new ArrayList();

		if (checked != null) {
			c.moveToPosition(-1);

			if (c != null && c.getCount() > 0) {
				for (int i = 0; i < c.getCount(); i++) {
					c.moveToNext();

					if (checked.get(i)) {
						paths.add(c.getString(pathColumn));
					}
				}
			}
		}

		return paths;
	}

	/**
	 * Returns the lowest checked list position, or -1 when none is checked. Example: with
	 * positions 4 and 2 checked, the result is 2.
	 */
	public int getFirstCheckedPosition(SparseBooleanArray checked) {
		int position = -1;

		for (int i = 0; i < fragment.getListView().getCount(); i++) {
			if (checked.get(i)) {
				position = i;
				break;
			}
		}

		return position;
	}

	/**
	 * Works like getStringValue but returns 0 on failure, which onPrepareActionMode reads as not
	 * watched and no resume position.
	 */
	public int getIntValue(String key, int position) {
		Cursor c = getCursor();
		int value = 0;

		try {
			c.moveToPosition(position);
			value = c.getInt(c.getColumnIndex(key));
		} catch (Exception e) {
			e.printStackTrace();
		}

		return value;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		if (fragment.isMobileLayout()) {
			ImageView posterView = (ImageView) view.findViewById(android.R.id.icon);
			View indicator = view.findViewById(R.id.indicator);

			TextView title = (TextView) view.findViewById(android.R.id.title);
			TextView duration = (TextView) view.findViewById(R.id.duration);
			TextView recent = (TextView) view.findViewById(R.id.recent);
			TextView year = (TextView) view.findViewById(R.id.year);
			TextView rating = (TextView) view.findViewById(R.id.rating);

			fragment.posterLoader.loadImage(cursor.getString(idColumn), posterView);

			title.setText(cursor.getString(titleColumn));
			duration.setText(MediaUtils.formatDuration(cursor.getInt(durationColumn), false));
			// The "recent" badge shows only for a movie never played (last_played not above 0)
			// that was added less than five days ago. An unplayed movie added three days ago shows
			// it; one added six days ago does not.
			recent.setVisibility((cursor.getLong(lastPlayedColumn) > 0 || System.currentTimeMillis() - cursor.getLong(dateAddedColumn) >= 5 * DateUtils.DAY_IN_MILLIS) ? View.GONE : View.VISIBLE);
			year.setText(fragment.getResources().getString(R.string.movies_item_year) + " " + cursor.getString(yearColumn));
			rating.setText(fragment.getResources().getString(R.string.movies_item_rating) + " " + DisplayUtils.formatDecimal(cursor.getDouble(ratingColumn)) + "/10");

			// Watched takes precedence over a resume position, which takes precedence over
			// unwatched; each of the three states gets its own solid indicator colour.
			if (cursor.getInt(markedWatchedColumn) == 1) { // watched
				indicator.setBackgroundDrawable(new SolidColorDrawable(-16737844));
			} else if (cursor.getInt(resumePositionColumn) > 0) { // partly watched
				indicator.setBackgroundDrawable(new SolidColorDrawable(-2385135));
			} else { // unwatched
				indicator.setBackgroundDrawable(new SolidColorDrawable(-8015828));
			}
		} else {
			// In the grid branch the inflated root itself must be a LabelImageView.
			LabelImageView labelView = (LabelImageView) view;

			String imdbId = cursor.getString(idColumn);
			String label = cursor.getString(titleColumn);

			fragment.posterLoader.loadImage(imdbId, labelView.getImageView());

			labelView.setText(label);

			// decorate thumbs
			if (cursor.getInt(markedWatchedColumn) == 1) { // watched

				labelView.setIconDrawable(new GradientArcDrawable(fragment.getResources(), GradientColors.paletteThree));

			} else if (cursor.getInt(resumePositionColumn) > 0) { // partly watched

				// The resume position is cast to float before dividing, so the sweep is a
				// fraction: a resume position of 1800 over a duration of 3600 gives 0.5.
				labelView.setIconDrawable(new GradientArcDrawable(fragment.getResources(), GradientColors.paletteTwo).setSweep((float) cursor.getInt(resumePositionColumn) / cursor.getInt(durationColumn)));
			} else { // unwatched
				labelView.setIconDrawable(new GradientArcDrawable(fragment.getResources(), GradientColors.paletteOne));
			}
		}
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		// Both branches use the same layout resource, so the resource variant picked by
		// configuration must match what bindView expects for isMobileLayout().
		return inflater.inflate(R.layout.item_movies, parent, false);
	}
}
