/*
 * Owns the SQLite file behind the video library: one shared helper creates the four tables (movie
 * info, TV episode info, videos, playlists), upgrades older schemas step by step, and can drop a
 * single table or delete the whole file. SQLiteOpenHelper calls onCreate on a fresh file and
 * onUpgrade when the stored version is below 7. onUpgrade runs the ALTER and rebuild steps in
 * order and, when the chain does not end at version 7, wipes every table and rebuilds them through
 * onCreate. The two migrate methods rebuild tables by copying rows through a cursor into a freshly
 * created table.
 */
package afzkl.development.mVideoPlayer.database;

import afzkl.development.mVideoPlayer.App;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.File;
import java.io.IOException;

public class DatabaseHelper extends SQLiteOpenHelper {
	/**
	 * Single process-wide instance returned by getInstance; every store that uses it shares one
	 * SQLiteOpenHelper and so one underlying database connection.
	 */
	private static DatabaseHelper instance = null;
	/**
	 * Kept for deleteDatabase, which needs a Context to remove the database file by name.
	 */
	private Context context;

	private DatabaseHelper(Context context) {
		// Schema version 7 must match the final step of onUpgrade, which treats any other end
		// version as a failed upgrade and rebuilds everything.
		super(context, "mvp_database.db", null, 7);

		this.context = context;
	}

	/**
	 * Creates the helper on the first call only; later calls ignore their context argument and
	 * return the first instance.
	 */
	public static DatabaseHelper getInstance(Context context) {
		if (instance == null)
			instance = new DatabaseHelper(context);
		return instance;
	}
	
	/**
	 * Rebuilds table_videos with the unique_path column by reading all rows, dropping, recreating
	 * and reinserting. An empty table is rebuilt too.
	 */
	private boolean migrateVideoTable(SQLiteDatabase db) {
		// Stays false unless the drop, the create and the copy all run, so a failed drop or create
		// tells onUpgrade that this step did not reach version 6.
		boolean success = false;
		
		// Backup videos
		Cursor videoTable = db.query("table_videos", null, null, null, null, null, null);			
		Log.d("mVideoPlayer", "#videoTable null: " + (videoTable == null) + " Size: " + videoTable.getCount());
				
		if (videoTable != null) {					
			// Drop table
			try {
				// Dropping and recreating is how the unique_path column with its UNIQUE constraint
				// is added, since the create statement below carries the full new schema.
				db.execSQL("DROP TABLE IF EXISTS table_videos");
				success = true;
			} catch (SQLiteException e) {
				e.printStackTrace();
			}
			
			// Recreate table
			if (success) {
				success = false;
				try {
					db.execSQL("CREATE TABLE IF NOT EXISTS table_videos ( _id INTEGER PRIMARY KEY AUTOINCREMENT, "
							+ "date_added INTEGER, path TEXT NOT NULL, unique_path TEXT UNIQUE, filename "
							+ "TEXT NOT NULL, title TEXT NOT NULL, tv_season INTEGER, tv_episode INTEGER, "
							+ "folder TEXT NOT NULL, folder_name TEXT NOT NULL, has_subtitle BOOLEAN, "
							+ "marked_watched BOOLEAN, resume_position INTEGER, file_size INTEGER, hidden_file INTEGER, "
							+ "subtitle_offset INTEGER, duration INTEGER, last_played INTEGER, play_count INTEGER DEFAULT 0, "
							+ "is_playback_supported BOOLEAN, video_type INTEGER, "
							+ "imdb_id TEXT, imdb_episode_id TEXT " + ");");
					
					success = true;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			// Restore data
			if (success) {
				success = false;
				
				// Column indexes are looked up once by name in the old table's cursor and reused
				// for every row in the loop.
				int dateAddedIdx = videoTable.getColumnIndex("date_added");
				int pathIdx = videoTable.getColumnIndex("path");
				int filenameIdx = videoTable.getColumnIndex("filename");
				int titleIdx = videoTable.getColumnIndex("title");
				int seasonIdx = videoTable.getColumnIndex("tv_season");
				int episodeIdx = videoTable.getColumnIndex("tv_episode");
				int folderIdx = videoTable.getColumnIndex("folder");
				int folderNameIdx = videoTable.getColumnIndex("folder_name");
				int hasSubtitleIdx = videoTable.getColumnIndex("has_subtitle");
				int markedWatchedIdx = videoTable.getColumnIndex("marked_watched");
				int resumePositionIdx = videoTable.getColumnIndex("resume_position");
				int filesizeIdx = videoTable.getColumnIndex("file_size");
				int hiddenFileIdx = videoTable.getColumnIndex("hidden_file");
				int subtitleOffsetIdx = videoTable.getColumnIndex("subtitle_offset");
				int durationIdx = videoTable.getColumnIndex("duration");
				int lastPlayedIdx = videoTable.getColumnIndex("last_played");
				int playCountIdx = videoTable.getColumnIndex("play_count");
				int isPlayableIdx = videoTable.getColumnIndex("is_playback_supported");
				int videoTypeIdx = videoTable.getColumnIndex("video_type");
				int imdbIdIdx = videoTable.getColumnIndex("imdb_id");
				int imdbEpisodeIdIdx = videoTable.getColumnIndex("imdb_episode_id");
				
				while (videoTable.moveToNext()) {
					ContentValues values = new ContentValues();
					values.put("date_added", videoTable.getLong(dateAddedIdx));
					String pathStr = videoTable.getString(pathIdx);
					values.put("path", pathStr);					
					// unique_path holds the canonical form of path, so two stored paths that
					// resolve to the same file, for example through a "." or ".." segment, map to
					// one value; because the column is UNIQUE, a later row with the same canonical
					// path is rejected by db.insert, which returns -1, and is not copied.
					try {
						final File file = new File(pathStr);
						values.put("unique_path", file.getCanonicalPath());
					} catch (IOException e) {						
						e.printStackTrace();
					}					
					values.put("filename", videoTable.getString(filenameIdx));
					values.put("title", videoTable.getString(titleIdx));
					values.put("tv_season", videoTable.getInt(seasonIdx));
					values.put("tv_episode", videoTable.getInt(episodeIdx));
					values.put("folder", videoTable.getString(folderIdx));
					values.put("folder_name", videoTable.getString(folderNameIdx));
					values.put("has_subtitle", videoTable.getInt(hasSubtitleIdx));
					values.put("marked_watched", videoTable.getInt(markedWatchedIdx));
					values.put("resume_position", videoTable.getInt(resumePositionIdx));
					values.put("file_size", videoTable.getLong(filesizeIdx));
					values.put("hidden_file", videoTable.getInt(hiddenFileIdx));
					values.put("subtitle_offset", videoTable.getInt(subtitleOffsetIdx));
					values.put("duration", videoTable.getInt(durationIdx));
					values.put("last_played", videoTable.getLong(lastPlayedIdx));
					values.put("play_count", videoTable.getInt(playCountIdx));
					values.put("is_playback_supported", videoTable.getInt(isPlayableIdx));
					values.put("video_type", videoTable.getInt(videoTypeIdx));
					values.put("imdb_id", videoTable.getString(imdbIdIdx));
					values.put("imdb_episode_id", videoTable.getString(imdbEpisodeIdIdx));				
					// _id is not copied, so every restored row gets a new id from AUTOINCREMENT.
					db.insert("table_videos", null, values);
					Log.d("mVideoPlayer", "#VideoTable Insert: " + videoTable.getString(pathIdx));
				}	
								
			    try {
			    	videoTable.close();
			    } catch (Exception e) {
					e.printStackTrace();
				}
			    // The result does not depend on how many inserts went through; only a failed drop
			    // or create makes this method return false.
			    success = true;
			}			
		}
		
		return success;
	}
	
	/**
	 * Rebuilds table_movie_info and table_tv_info with their current schemas by the same read,
	 * drop, recreate and reinsert pattern as migrateVideoTable. The TV table is handled even when
	 * the movie table step failed. The copy of rows can lose rows without changing the result.
	 */
	private boolean migrateMovieInfoTable(SQLiteDatabase db) {
		Log.d("mVideoPlayer", "Upgrade to version 7");
		// Starts true and is only cleared by a caught SQLiteException from either drop-and-create
		// pair.
		boolean success = true;
		
		// Backup before drop			
		Cursor movieInfoTable = db.query("table_movie_info", null, null, null, null, null, null);			
		Log.d("mVideoPlayer", "#movieInfo null: " + (movieInfoTable == null) + " Size: " + movieInfoTable.getCount());
		
		// Drop and recreate table
		try {
			db.execSQL("DROP TABLE IF EXISTS table_movie_info");
			db.execSQL("CREATE TABLE IF NOT EXISTS table_movie_info ( _id INTEGER PRIMARY KEY AUTOINCREMENT, imdb_id TEXT NOT NULL UNIQUE, "
					+ "title TEXT NOT NULL, year TEXT, genre TEXT, director TEXT, creator TEXT, rating REAL, votes INTEGER, runtime INTEGER, tagline TEXT, plot TEXT "
					+ ");");
		} catch (SQLiteException e) {
			e.printStackTrace();
			success = false;
		}
		
		// Restore data, OK if it fails
		if (movieInfoTable != null) {				
			int imdb_id = movieInfoTable.getColumnIndex("imdb_id");
			int title = movieInfoTable.getColumnIndex("title");
			int year = movieInfoTable.getColumnIndex("year");
			int genre = movieInfoTable.getColumnIndex("genre");
			int director = movieInfoTable.getColumnIndex("director");
			int creator = movieInfoTable.getColumnIndex("creator");
			int rating = movieInfoTable.getColumnIndex("rating");
			int votes = movieInfoTable.getColumnIndex("votes");
			int runtime = movieInfoTable.getColumnIndex("runtime");
			int tagline = movieInfoTable.getColumnIndex("tagline");
			int plot = movieInfoTable.getColumnIndex("plot");							
			
			while (movieInfoTable.moveToNext()) {
				ContentValues values = new ContentValues();
				// imdb_id is NOT NULL UNIQUE in the new table, so a row whose imdb_id is NULL or
				// repeats an earlier one is rejected by the insert and not copied.
				values.put("imdb_id", movieInfoTable.getString(imdb_id));
				values.put("title", movieInfoTable.getString(title));
				values.put("year", movieInfoTable.getString(year));
				values.put("genre", movieInfoTable.getString(genre));
				values.put("director", movieInfoTable.getString(director));
				values.put("creator", movieInfoTable.getString(creator));
				values.put("rating", movieInfoTable.getDouble(rating));
				values.put("votes", movieInfoTable.getInt(votes));
				values.put("runtime", movieInfoTable.getInt(runtime));
				values.put("tagline", movieInfoTable.getString(tagline));
				values.put("plot", movieInfoTable.getString(plot));	
				db.insert("table_movie_info", null, values);
				Log.d("mVideoPlayer", "#MovieInfoTable Insert: " + movieInfoTable.getString(title));
			}					
		    
		    try {
		    	movieInfoTable.close();
		    } catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		// Backup TV info
		Cursor tvInfoTable = db.query("table_tv_info", null, null, null, null, null, null);			
		Log.d("mVideoPlayer", "#tvInfo null: " + (tvInfoTable == null) + " Size: " + tvInfoTable.getCount());
		
		// Drop and recreate table
		try {
			db.execSQL("DROP TABLE IF EXISTS table_tv_info");
			db.execSQL("CREATE TABLE IF NOT EXISTS table_tv_info ( _id INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ "imdb_show_id TEXT NOT NULL, imdb_episode_id TEXT NOT NULL UNIQUE, season INTEGER, "
					+ "episode INTEGER, rating REAL, episode_title TEXT, original_air_date INTEGER, "
					+ "plot TEXT );");
		} catch (SQLiteException e) {
			e.printStackTrace();
			success = false;
		}
		
		// Restore, OK if fails
		if (tvInfoTable != null) {				
			int imdb_episode_id = tvInfoTable.getColumnIndex("imdb_episode_id");
			int imdb_show_id = tvInfoTable.getColumnIndex("imdb_show_id");
			int episode_title = tvInfoTable.getColumnIndex("episode_title");
			int season = tvInfoTable.getColumnIndex("season");
			int episode = tvInfoTable.getColumnIndex("episode");
			int rating = tvInfoTable.getColumnIndex("rating");
			int original_air_date = tvInfoTable.getColumnIndex("original_air_date");
			int plot = tvInfoTable.getColumnIndex("plot");						
			
			while (tvInfoTable.moveToNext()) {
				ContentValues values = new ContentValues();
				// imdb_episode_id is NOT NULL UNIQUE here as well, so episodes without one, or
				// with a repeated one, are not copied back.
				values.put("imdb_episode_id", tvInfoTable.getString(imdb_episode_id));
				values.put("imdb_show_id", tvInfoTable.getString(imdb_show_id));
				values.put("episode_title", tvInfoTable.getString(episode_title));
				values.put("season", tvInfoTable.getInt(season));
				values.put("episode", tvInfoTable.getInt(episode));
				values.put("rating", tvInfoTable.getDouble(rating));
				values.put("original_air_date", tvInfoTable.getInt(original_air_date));
				values.put("plot", tvInfoTable.getString(plot));	
				db.insert("table_tv_info", null, values);
				Log.d("mVideoPlayer", "#TvInfoTable Insert: " + tvInfoTable.getString(episode_title));
			}					
		    
		    try {
		    	tvInfoTable.close();
		    } catch (Exception e) {
				e.printStackTrace();
			}
		}		
		
		return success;
	}
	
	/**
	 * Closes the helper first so no connection holds the file, then deletes it through the
	 * Context. Returns the result of the delete, or false if either step throws. The next
	 * getWritableDatabase call finds no file and goes through onCreate again.
	 */
	public boolean deleteDatabase() {
		boolean success = false;

		try {
			close();
			success = context.deleteDatabase("mvp_database.db");
		} catch (Exception e) {
			e.printStackTrace();
		}
		App.logDebug("Database deleted: " + success);

		return success;
	}

	/**
	 * Drops the named table and then calls onCreate, whose IF NOT EXISTS statements recreate only
	 * the missing table, empty, and leave the others untouched. Closes the helper afterwards, so
	 * users must reopen the database; MovieInfoStore.openDatabase does so when it finds its handle
	 * closed.
	 */
	public boolean dropTable(String table) {
		boolean success = false;

		try {
			SQLiteDatabase db = getWritableDatabase();

			db.execSQL("DROP TABLE IF EXISTS " + table);

			onCreate(db);

			close();

			success = true;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return success;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		App.logDebug("Create Database");

		db.execSQL("CREATE TABLE IF NOT EXISTS table_movie_info ( _id INTEGER PRIMARY KEY AUTOINCREMENT, imdb_id TEXT NOT NULL UNIQUE, "
				+ "title TEXT NOT NULL, year TEXT, genre TEXT, director TEXT, creator TEXT, rating REAL, votes INTEGER, runtime INTEGER, tagline TEXT, plot TEXT "
				+ ");");

		db.execSQL("CREATE TABLE IF NOT EXISTS table_tv_info ( _id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "imdb_show_id TEXT NOT NULL, imdb_episode_id TEXT NOT NULL UNIQUE, season INTEGER, "
				+ "episode INTEGER, rating REAL, episode_title TEXT, original_air_date INTEGER, plot TEXT "
				+ ");");

		db.execSQL("CREATE TABLE IF NOT EXISTS table_videos ( _id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "date_added INTEGER, path TEXT NOT NULL, unique_path TEXT UNIQUE, filename "
				+ "TEXT NOT NULL, title TEXT NOT NULL, tv_season INTEGER, tv_episode INTEGER, "
				+ "folder TEXT NOT NULL, folder_name TEXT NOT NULL, has_subtitle BOOLEAN, "
				+ "marked_watched BOOLEAN, resume_position INTEGER, file_size INTEGER, "
				+ "hidden_file INTEGER, subtitle_offset INTEGER, duration INTEGER, last_played INTEGER, play_count INTEGER DEFAULT 0, "
				+ "is_playback_supported BOOLEAN, video_type INTEGER, "
				+ "imdb_id TEXT, imdb_episode_id TEXT );");		

		db.execSQL("CREATE TABLE IF NOT EXISTS table_playlists ( _id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "order_number INTEGER DEFAULT 0, playlist_name TEXT NOT NULL, path TEXT NOT NULL "
				+ ");");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {		
		App.logDebug("Upgrade Database");
		App.logDebug("onUpgrade() from " + oldVersion + " to " + newVersion);
		
		// Tracks the highest version the steps have reached; it starts at the stored version and
		// each successful step raises it.
		int newVer = oldVersion;

		// Each step falls through to the next one
		switch (newVer) {
		case 0:
		case 2:
			try {
				db.execSQL("ALTER TABLE table_videos ADD COLUMN play_count INTEGER DEFAULT 0;");
				newVer = 3;
			} catch (SQLException e) {
				e.printStackTrace();
			}
		case 3:
			try {
				db.execSQL("CREATE TABLE IF NOT EXISTS table_playlists ( _id INTEGER PRIMARY KEY AUTOINCREMENT, "
						+ "order_number INTEGER DEFAULT 0, playlist_name TEXT NOT NULL, path TEXT NOT NULL "
						+ ");");
				newVer = 4;
			} catch (SQLException e) {
				e.printStackTrace();
			}
		case 4:
			try {
				db.execSQL("ALTER TABLE table_videos ADD COLUMN hidden_file INTEGER DEFAULT 0;");
				newVer = 5;
			} catch (SQLException e) {
				e.printStackTrace();
			}
		case 5:
			if (migrateVideoTable(db))
				newVer = 6;
		case 6:
			// Only this last step sets newVer to 7, so whether the stored data survives depends on
			// its result.
			if (migrateMovieInfoTable(db))
				newVer = 7;			
		}
		
		App.logDebug("After upgrade logic, at version " + newVer);
		
		// Any end version other than 7 drops all four tables and recreates them empty, so stored
		// videos, info rows and playlists are lost.
		if (newVer != 7) {
			Log.w("mVideoPlayer", "Destroying old data during upgrade");
			
			db.execSQL("DROP TABLE IF EXISTS table_videos");
			db.execSQL("DROP TABLE IF EXISTS table_movie_info");
			db.execSQL("DROP TABLE IF EXISTS table_tv_info");
			db.execSQL("DROP TABLE IF EXISTS table_playlists");

			onCreate(db);
		}		
	}

}
