/*
 * Reads and writes movie metadata rows in table_movie_info, keyed by the imdb_id column, through
 * the shared DatabaseHelper. A single instance keeps one SQLiteDatabase handle, which openDatabase
 * takes again from the helper whenever it is missing or has been closed; every public data method
 * calls it first. Errors are printed and turned into -1 or null results rather than thrown.
 */
package afzkl.development.mVideoPlayer.database;

import afzkl.development.mVideoPlayer.imdb.MovieInfo;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

public class MovieInfoStore {
	private static MovieInfoStore instance = null;

	private DatabaseHelper dbHelper = null;
	/**
	 * Opened lazily by openDatabase and replaced when found closed, as happens after
	 * DatabaseHelper.dropTable or deleteDatabase.
	 */
	private SQLiteDatabase database = null;

	private MovieInfoStore(Context context) {
		this.dbHelper = DatabaseHelper.getInstance(context);
	}

	public static MovieInfoStore getInstance(Context context) {
		if (instance == null)
			instance = new MovieInfoStore(context);
		return instance;
	}

	/**
	 * With overwrite, CONFLICT_REPLACE deletes the existing row with the same imdb_id and inserts
	 * this one under a new _id; without it, CONFLICT_ABORT makes the insert fail and return -1.
	 * The long row id is narrowed to int, and -1 is also returned when any exception is caught.
	 */
	public int insertMovieInfo(MovieInfo movieInfo, boolean overwrite) {
		int rowId = -1;

		ContentValues values = new ContentValues();

		values.put("imdb_id", movieInfo.getImdbId());
		values.put("title", movieInfo.getTitle());
		values.put("year", movieInfo.getYear());
		values.put("genre", movieInfo.getGenres());
		values.put("director", movieInfo.getDirector());
		values.put("creator", movieInfo.getWriters());
		values.put("rating", movieInfo.getRating());
		values.put("votes", movieInfo.getVotes());
		values.put("runtime", movieInfo.getRuntime());
		values.put("tagline", movieInfo.getTagline());
		values.put("plot", movieInfo.getPlot());
		
		try {
			openDatabase();
			rowId = (int) database.insertWithOnConflict("table_movie_info", null, values, overwrite ? SQLiteDatabase.CONFLICT_REPLACE : SQLiteDatabase.CONFLICT_ABORT);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return rowId;
	}

	/**
	 * Returns the number of rows changed: 0 when no row has that imdb_id, -1 on an exception.
	 * votes, runtime and tagline keep their stored values.
	 */
	public int updateMovieInfo(String imdbId, String title, String year, double rating, String genre, String director,
			String creator, String plot) {
		int rowId = -1;

		ContentValues values = new ContentValues();

		values.put("title", title);
		values.put("year", year);
		values.put("rating", rating);
		values.put("genre", genre);
		
		// Only one of director and creator is written: director when it is non-null, otherwise
		// creator. The other column keeps its stored value.
		if (director != null)
			values.put("director", director);
		else if (creator != null)
			values.put("creator", creator);
		
		values.put("plot", plot);
		
		try {
			openDatabase();
			// sqlEscapeString quotes and escapes the id, so it is compared as a string literal.
			rowId = database.update("table_movie_info", values, "imdb_id = " + DatabaseUtils.sqlEscapeString(imdbId), null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
		return rowId;
	}

	public MovieInfo getMovieInfo(String imdbId) {
		MovieInfo info = null;
		Cursor cursor = null;

		try {
			openDatabase();

			cursor = database.query("table_movie_info", null, "imdb_id=" + DatabaseUtils.sqlEscapeString(imdbId),
					null, null, null, null);

			// imdb_id is UNIQUE, so at most one row matches; info stays null when none does.
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();

				info = new MovieInfo();

				info.setImdbId(cursor.getString(cursor.getColumnIndex("imdb_id"))); //imdbid
				info.setTitle(cursor.getString(cursor.getColumnIndex("title"))); //title
				info.setYear(cursor.getString(cursor.getColumnIndex("year"))); //year
				info.setGenres(cursor.getString(cursor.getColumnIndex("genre"))); //genre
				info.setDirector(cursor.getString(cursor.getColumnIndex("director")));
				info.setWriters(cursor.getString(cursor.getColumnIndex("creator")));
				info.setRating(cursor.getDouble(cursor.getColumnIndex("rating")));
				info.setVotes(cursor.getInt(cursor.getColumnIndex("votes")));
				info.setRuntime(cursor.getLong(cursor.getColumnIndex("runtime")));
				info.setTagline(cursor.getString(cursor.getColumnIndex("tagline")));
				info.setPlot(cursor.getString(cursor.getColumnIndex("plot")));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs even when openDatabase throws; the cursor is then still null, and the resulting
			// exception is caught here.
			try {
				cursor.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return info;
	}

	public void openDatabase() {
		if (database == null || !database.isOpen()) {
			database = dbHelper.getWritableDatabase();
		}
	}
}
