/*
 * Stores video records in an SQLite table named table_videos and reads them back, sometimes joined
 * with table_movie_info or table_tv_info. Access goes through one lazily created instance. Each
 * public database method first calls ensureOpen, which gets a writable database from the shared
 * helper when the cached handle is missing or closed. Most methods then build their WHERE clause
 * by string concatenation, quoting each path or IMDb id with DatabaseUtils.sqlEscapeString.
 * getSortClause and getFilterClause turn integer modes into SQL fragments, and a hidden_file = 0
 * condition is added whenever hidden items are not shown. Errors are printed and swallowed, so
 * callers see a default such as 0, -1, null or an empty collection instead of an exception.
 */
package afzkl.development.mVideoPlayer.database;

import afzkl.development.mVideoPlayer.data_objects.EpisodeItem;
import afzkl.development.mVideoPlayer.libraryscanner.VideoItem;
import afzkl.development.mVideoPlayer.util.MediaUtils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashSet;

public class VideoDatabase {
	/**
	 * Created by the first getInstance call and reused afterwards, so the Context passed on any
	 * later call is ignored.
	 */
	private static VideoDatabase instance = null;
	/**
	 * Source of database handles; ensureOpen asks it for a writable database whenever the cached
	 * one is unusable.
	 */
	private DatabaseHelper helper = null;
	/**
	 * Cached handle: null until ensureOpen first runs, and replaced whenever it is found closed.
	 */
	private SQLiteDatabase db = null;
	
	/**
	 * Private, so getInstance is the only way to obtain an instance.
	 */
	private VideoDatabase(Context context) {
		helper = DatabaseHelper.getInstance(context);
	}
	
	/**
	 * Returns the shared instance, building it on the first call with that call's context.
	 */
	public static VideoDatabase getInstance(Context context){
		if(instance == null) instance = new VideoDatabase(context);
		return instance;
		}
	
	/**
	 * A value of -1 in either argument leaves that column out, so one column can change alone;
	 * aFavorite is written to resume_position. If both are -1 the values are empty, which
	 * SQLiteDatabase.update rejects with an exception, and the catch returns 0.
	 */
	public int updateWatchState(int mWatched, int aFavorite, String aPath) {
		ContentValues values = new ContentValues();
		if(aFavorite != -1) values.put("resume_position", aFavorite);
		if(mWatched != -1) values.put("marked_watched", mWatched);

		int updates = 0;
		try {
			ensureOpen();
			// sqlEscapeString wraps the path in single quotes and doubles any embedded quote, so
			// the path is matched as one literal value.
			updates = db.update("table_videos", values, "path=" + DatabaseUtils.sqlEscapeString(aPath), null);	
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return updates;
	}
	
	/**
	 * Writes subtitle_offset for the row with this path, the value getSubtitleOffset reads back;
	 * returns the number of rows changed, or 0 on error.
	 */
	public int updateSubtitleOffset(int offset, String aPath) {
		ContentValues values = new ContentValues();
		values.put("subtitle_offset", offset);
		int updates = 0;
		try {
			ensureOpen();
			updates = db.update("table_videos", values, "path" + " =" + DatabaseUtils.sqlEscapeString(aPath), null);	
		}catch(Exception e){
			e.printStackTrace();
		}
		return updates;
	}
	
	/**
	 * The getter-to-column pairing used here (getUniquePath to unique_path, getTitle to title,
	 * getFileSize to file_size, getDuration to duration, getVideoType to video_type, and so on) is
	 * repeated in updateVideo and saveVideo. Change all three together. Returns the new row id, or
	 * -1 if the insert fails or throws.
	 */
	public int insertVideo(VideoItem video) {
		ContentValues values = new ContentValues();
		values.put("path", video.getPath());
		values.put("unique_path", video.getUniquePath());
		// Insert time in milliseconds since the epoch; sort modes 8 and 9 order rows by this
		// column.
		values.put("date_added", System.currentTimeMillis());
		values.put("filename", video.getFilename());
		values.put("title", video.getTitle());
		values.put("tv_season", video.getSeason());
		values.put("tv_episode", video.getEpisode());
		values.put("folder", video.getFolder());
		values.put("folder_name", video.getFolderName());
		values.put("has_subtitle", video.hasSubtitle());
		// A new row starts unwatched, with no resume point and never played; updateWatchState and
		// updateLastPlayed change these values later.
		values.put("marked_watched", 0);
		values.put("resume_position", 0);
		values.put("last_played", 0);
		values.put("file_size", video.getFileSize());
		// Derived from the path rather than taken from the item, and it is the column that the
		// hidden-item conditions in the query methods test.
		values.put("hidden_file", MediaUtils.isHiddenPath(video.getPath()));
		values.put("duration", video.getDuration());
		values.put("is_playback_supported", video.isPlaybackSupported());
		values.put("video_type", video.getVideoType());
		
		// Each IMDb id column is set only when the item carries that metadata; otherwise the
		// column is left out of the insert.
		if(video.getMovieInfo() != null) values.put("imdb_id", video.getMovieInfo().getImdbId());
		if(video.getEpisodeInfo() != null) values.put("imdb_episode_id", video.getEpisodeInfo().getEpisodeImdbId());
		
		int insertId = -1;
		try {
			ensureOpen();
			// SQLiteDatabase.insert returns a long row id, or -1 on failure, and the value is
			// narrowed to int here.
			insertId = (int)db.insert("table_videos", null, values);	
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return insertId;
	}
	
	/**
	 * Null strings and a non-positive getFileSize leave their columns untouched, but has_subtitle
	 * is always written. hidden_file is recomputed only together with path.
	 */
	public int updateVideo(VideoItem video, String aPath) {
		ContentValues values = new ContentValues();
		
		// path and hidden_file are written together, so the flag is recomputed for the new path.
		if(video.getPath() != null)
			{
				values.put("path", video.getPath()); 
				values.put("hidden_file", MediaUtils.isHiddenPath(video.getPath()));
			}
		if(video.getUniquePath() != null)
		values.put("unique_path", video.getUniquePath());
		if(video.getFilename() != null)
		values.put("filename", video.getFilename());
		if(video.getTitle() != null)
		values.put("title", video.getTitle());
		if(video.getFolder() != null)
		values.put("folder", video.getFolder());
		if(video.getFolderName() != null)	
		values.put("folder_name", video.getFolderName());
		values.put("has_subtitle", video.hasSubtitle());
		if(video.getFileSize() > 0)	
		values.put("file_size", video.getFileSize());
		int updates = 0;
		try {
			ensureOpen();
			// aPath selects the existing row, so passing the old path here and a new path in the
			// item moves the row: with aPath /a/x.mkv and item path /b/x.mkv, the /a/ row gets
			// /b/x.mkv.
			updates = db.update("table_videos", values, "path" +"=" + DatabaseUtils.sqlEscapeString(aPath), null);	
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return updates;
	}
	
	/**
	 * Sets marked_watched on every row whose imdb_id equals the argument, so one call can cover
	 * several videos that share an id. Returns 0 whatever the outcome.
	 */
	public int updateWatchedByImdbId(String aImdbId, boolean aWatched){
		ContentValues values = new ContentValues();
		values.put("marked_watched", aWatched);
		try{
			ensureOpen();
			db.update("table_videos", values, "imdb_id" + " = " + DatabaseUtils.sqlEscapeString(aImdbId), null);
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return 0;
	}
		
	/**
	 * Builds one WHERE clause that ORs a quoted equality for each path; paths a and b give
	 * path='a' OR path='b'. Returns -1 for a null or empty list or on error, otherwise the number
	 * of rows deleted.
	 */
	public int deleteVideos(ArrayList aPaths) {
		if(aPaths == null || aPaths.isEmpty()) return -1;
		String whereClause = null;
		// The raw list is read as strings, and each element is quoted before it is joined into the
		// clause.
		for(String path : (ArrayList<String>)aPaths){
			if(whereClause == null) whereClause =  "path" + "=" + DatabaseUtils.sqlEscapeString(path);
		else {
			whereClause += " OR " + "path" + "=" + DatabaseUtils.sqlEscapeString(path);
			}
		}
		
		int deletes = -1;
		try {
			ensureOpen();
			deletes = db.delete("table_videos", whereClause, null);
		}catch(Exception e){
			e.printStackTrace();
		}
		return deletes;
	}
		
	/**
	 * Selects video_type 0 rows joined to table_movie_info by imdb_id; the join is outer, so year
	 * and rating are null for rows without matching metadata.
	 */
	public Cursor getMovies(int sortMode, int filterMode, boolean showHiddenItems) {
		String sortClause = getSortClause(sortMode);
		String filterClause = getFilterClause(filterMode);
		// Appends the hidden condition to the mode's clause, or uses it alone when the mode adds
		// none; mode 1 with hidden items off gives table_videos.marked_watched = 0 AND hidden_file
		// = 0.
		if(filterClause != null && !showHiddenItems)
			filterClause += " AND " + "hidden_file" + " = 0";
		else if(!showHiddenItems)
			filterClause = "hidden_file" + " = 0";		
	
		Cursor cursor = null;
		try {
			ensureOpen();
			String query = " SELECT " +
					"table_videos._id, " +
					"table_videos.date_added, " +
					"table_videos.path, " +
					"table_videos.title, " +
					"table_videos.marked_watched, " +
					"table_videos.resume_position, " +
					"table_videos.duration, " +
					"table_videos.last_played, " +		
					"table_videos.imdb_id, " +
					"table_movie_info.year, " +
					"table_movie_info.rating" +
					" FROM " + "table_videos" +
					" LEFT OUTER JOIN " +
					"table_movie_info" +
					" ON " + "table_videos.imdb_id" + " = " +
					"table_movie_info.imdb_id" +
					" WHERE " + "table_videos.video_type" + " = " + 0 +
					/** FILTER */
					(filterClause != null ? " AND " + filterClause : "") +
					/** SORT */
					" ORDER BY " + sortClause + ";";
			
				// The cursor is left open for the caller to close; it is null if building or
				// running the query throws.
				cursor = db.rawQuery(query, null);
				
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return cursor;
	}
	
	/**
	 * Returns one row per folder with its video count, total file size, total duration, earliest
	 * last_played and newest date_added. _id, folder_name and path come from one row of that
	 * group.
	 */
	public Cursor getFolders(int filterMode, int sortMode, boolean onlyTvShows, boolean showHiddenItems) {
		Cursor cursor = null;
		try {
			ensureOpen();
			String filterClause = null;
			// onlyTvShows restricts rows to video_type 2. A filter mode is appended to it only
			// when the mode is non-zero, so onlyTvShows with mode 1 gives video_type=2 AND
			// table_videos.marked_watched = 0.
			if(onlyTvShows) filterClause = "video_type" + "=" + 2;
			if(filterClause == null){
				filterClause = getFilterClause(filterMode);}
			else if(filterMode != 0)
					filterClause += " AND " + getFilterClause(filterMode);
				
			if(filterClause != null && !showHiddenItems) filterClause += " AND " + "hidden_file" + " = 0";
			else if(!showHiddenItems) filterClause = "hidden_file" + " = 0";
			
			/** One row per folder */
			String query = "SELECT " +
						"_id, " +
						"COUNT(*) AS \"" + "video_count" + "\", " +
						"SUM(" + "file_size" + ") AS \"" + "folder_size" + "\", " +
						"SUM(" + "duration" + ") AS duration, " +
						"MIN(" + "last_played" + ") AS last_played, " +
						"MAX(" + "date_added" + ") AS date_added, " +			
						"folder" + ", " + "folder_name" + ", " + "path" +				
						" FROM " + "table_videos" +
						(filterClause != null ? " WHERE " + filterClause : "") +
						" GROUP BY " + "folder" +
						" ORDER BY " + getSortClause(sortMode) + ";";
						
				cursor = db.rawQuery(query, null);
		}catch(Exception e){
			e.printStackTrace();
		}
		return cursor;
	}

	/**
	 * ANDs together, in this order, the filter mode, the video_type 2 restriction, the hidden
	 * condition and the folder equality; a null folder name leaves the folder unrestricted.
	 */
	public Cursor getVideosInFolder(String aFolderName, int sortMode, int filterMode, boolean onlyTvShows, boolean showHiddenItems) {
		Cursor cursor = null;
		String sortClause = getSortClause(sortMode);
		String filterClause = null;
		filterClause = getFilterClause(filterMode);
		if(filterClause == null)
			filterClause = onlyTvShows ? "video_type" + "=" + 2 : null;
		else
			filterClause += onlyTvShows ? " AND " + "video_type" + "=" + 2 : "";
		if(filterClause != null && !showHiddenItems)
			filterClause += " AND " + "hidden_file" + " = 0";
		else if(!showHiddenItems)
			filterClause = "hidden_file" + " = 0";				
	
		if(filterClause != null && aFolderName != null)
			filterClause += " AND " + "folder" + "=" + DatabaseUtils.sqlEscapeString(aFolderName);
		else if(aFolderName != null) filterClause = "folder" + "=" + DatabaseUtils.sqlEscapeString(aFolderName);
		try {
			ensureOpen();
				// Selects all columns, sorted by getSortClause; a null filterClause returns every
				// row of the table.
				cursor = db.query(
					"table_videos",
					null,
					/** FILTER */
					filterClause,
					null,
					null,
					null,
					/** SORT */
					sortClause);	
		}catch(Exception e){
			e.printStackTrace();
			}
		
		return cursor;
	}	

	/**
	 * Groups video_type 1 rows by imdb_id, so each id appears once with its row count, earliest
	 * last_played and newest date_added. Title, year, genre and rating come from table_movie_info
	 * through an outer join.
	 */
	public Cursor getTvShows(int filterMode, int sortMode, boolean showHIddenItems) {
		Cursor cursor = null;
		String filterClause = getFilterClause(filterMode);
		if(filterClause != null && !showHIddenItems)
			filterClause += " AND " + "hidden_file" + " = 0";
		else if(!showHIddenItems)
			filterClause = "hidden_file" + " = 0";		
	
		try {
			ensureOpen();
			String query = "SELECT " +
					"table_videos._id, " +
					"COUNT(*) AS \"" + "video_count" + "\", " +
					"MIN(" + "table_videos.last_played" + ") AS last_played, " +
					"MAX(" + "table_videos.date_added" + ") AS date_added, " +
					"table_videos.path, " + 
					"table_videos.imdb_id, " +
					"table_movie_info.title, " +
					"table_movie_info.year, " +
					"table_movie_info.genre, " +
					"table_movie_info.rating " +				
					" FROM " + "table_videos" +
					" LEFT OUTER JOIN " +
					"table_movie_info" +
					" ON " + "table_videos.imdb_id" + " = " +
					"table_movie_info.imdb_id" +
					" WHERE " + "table_videos.video_type" + " = " + 1 +
					/** FILTER */
					(filterClause != null ? " AND " + filterClause : "") +
					" GROUP BY " + "table_videos." + "imdb_id" +
					/** SORT */
					" ORDER BY " + getSortClause(sortMode) + ";";
				
				cursor = db.rawQuery(query, null);			
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return cursor;
	}
	
	/**
	 * Returns one full row per tv_season among the video_type 1 rows with this IMDb id, after the
	 * filter and hidden conditions are applied.
	 */
	public Cursor getTvSeasons(String aImdbId, int sortMode, int filterMode, boolean showHiddenItems) {
		Cursor cursor = null;
		String filterClause = getFilterClause(filterMode);
		if(filterClause != null && !showHiddenItems) filterClause += " AND " + "hidden_file" + " = 0";
		else if(!showHiddenItems) filterClause = "hidden_file" + " = 0";	
		
		// Only mode 8 is tested here: it sorts seasons ascending, and every other mode, 0
		// included, sorts them descending.
		String sortClause = (sortMode == 8 ?
				"tv_season" + " ASC" :
				"tv_season" + " DESC");
		try {
			ensureOpen();
				cursor = db.query(	
					false, 
					"table_videos",
					null,
					/** WHERE CLAUSE */
					"video_type" + " = " + 1 + " AND " +	
					"imdb_id" + " = " + DatabaseUtils.sqlEscapeString(aImdbId) +
					/** FILTER CRITERIA */				
					(filterClause != null ? " AND " + filterClause : ""),
					null,
					"tv_season",
					null, 
					/** SORT ORDER */
					sortClause, 
					null);
			
		
		}catch(Exception e){
			e.printStackTrace();
		}
		return cursor;
	}
	
	/**
	 * Reads one season of one IMDb id into EpisodeItem objects, joining table_tv_info on
	 * imdb_episode_id for episode titles, and closes the cursor itself. The list is empty when
	 * nothing matches or the query fails.
	 */
	public ArrayList getTvEpisodes(String aImdbId, int aSeason, int sortMode, int filterMode, boolean aShowHiddenItems){
		ArrayList items = new ArrayList();
		String filterClause = getFilterClause(filterMode);
		if(filterClause != null && !aShowHiddenItems) filterClause += " AND " + "hidden_file" + " = 0";
		else if(!aShowHiddenItems) filterClause = "hidden_file" + " = 0";
		// Same rule as for seasons: mode 8 puts the lowest episode number first, and any other
		// mode puts the highest first.
		String sortClause = (sortMode == 8 ?
				"table_videos.tv_episode" + " ASC" :
					"table_videos.tv_episode" + " DESC");
		try {
			ensureOpen();
			String query = "SELECT " +
					"table_videos._id, " +
					"table_videos.date_added, " +
					"table_videos.path, " +
					"table_videos.title, " +
					"table_videos.tv_episode, " +
					"table_videos.tv_season, " +
					"table_videos.marked_watched, " +
					"table_videos.resume_position, " +
					"table_videos.duration, " +
					"table_videos.last_played, " +
					"table_videos.play_count, " +
					"table_videos.filename" + "," +			
					"table_tv_info.episode_title" +
					" FROM " + "table_videos" +
					" LEFT OUTER JOIN " + "table_tv_info" + " ON " + 
					"table_videos.imdb_episode_id" + "=" + "table_tv_info.imdb_episode_id" +
					" WHERE " + "table_videos.imdb_id" + "=" + DatabaseUtils.sqlEscapeString(aImdbId) +
					" AND " + "table_videos.tv_season" + "=" + aSeason +
					" AND " + "table_videos.video_type" + "=" + 1 +
					/** FILTER */
					(filterClause != null ? " AND " + filterClause : "") +
					" ORDER BY " + sortClause + ";";
	
			Cursor cursor = db.rawQuery(query, null);
			
			// Column indexes are looked up once per query instead of once per row.
			if(cursor != null && cursor.getCount() > 0){			
				int dateAddedColumn = cursor.getColumnIndex("date_added");
				int pathColumn = cursor.getColumnIndex("path");
				int titleColumn = cursor.getColumnIndex("title");
				int episodeColumn = cursor.getColumnIndex("tv_episode");
				int seasonColumn = cursor.getColumnIndex("tv_season");
				int markedWatchedColumn = cursor.getColumnIndex("marked_watched");
				int resumePositionColumn = cursor.getColumnIndex("resume_position");
				int durationColumn = cursor.getColumnIndex("duration");
				int lastPlayedColumn = cursor.getColumnIndex("last_played");
				int playCountColumn = cursor.getColumnIndex("play_count");
				int filenameColumn = cursor.getColumnIndex("filename");
				int tvTitleColumn = cursor.getColumnIndex("episode_title");
				
				// The cursor starts before the first row, so the moveToNext at the top of each
				// pass lands on row i.
				for(int i = 0; i < cursor.getCount(); i++){
					cursor.moveToNext();
					EpisodeItem item = new EpisodeItem();
					item.path = cursor.getString(pathColumn);
					item.filename = cursor.getString(filenameColumn);
					item.title = cursor.getString(titleColumn);
					// Null when no table_tv_info row matches the episode id, because of the outer
					// join.
					item.episodeTitle = cursor.getString(tvTitleColumn);
					item.season = cursor.getInt(seasonColumn);
					item.episode = cursor.getInt(episodeColumn);
					item.resumePosition = cursor.getInt(resumePositionColumn);
					item.duration = cursor.getLong(durationColumn);
					item.lastPlayed = cursor.getLong(lastPlayedColumn);
					item.playCount = cursor.getInt(playCountColumn);
					item.dateAdded = cursor.getLong(dateAddedColumn);
					// Only a stored 1 counts as watched; 0 or any other value maps to false.
					item.watched = cursor.getInt(markedWatchedColumn) == 1;
					items.add(item);
				}			
			}
			if(cursor != null) cursor.close();
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return items;
	}

	/**
	 * Returns null for unlisted modes. 8 and 9 are oldest and newest first.
	 */
	private String getSortClause(int sortMode) {
		String clause = null;
		// Each pair of modes covers one column, the even mode ascending and the odd mode
		// descending; title, filename and folder_name compare without regard to case.
		switch(sortMode){
		case 0:
			clause = "table_videos.title" +  " COLLATE NOCASE" + " ASC";
			break;
		case 1:
			clause = "table_videos.title" + " COLLATE NOCASE" + " DESC";
			break;
		case 2:
			clause = "table_videos.filename" + " COLLATE NOCASE" + " ASC";
			break;
		case 3:
			clause = "table_videos.filename" + " COLLATE NOCASE" + " DESC";
			break;
			
		case 4:
			clause = "table_videos.file_size" + " ASC";
			break;
		case 5:
			clause = "table_videos.file_size" + " DESC";
			break;
			
		case 6:
			clause = "table_videos.duration" + " ASC";
			break;
		case 7:
			clause = "table_videos.duration" + " DESC";
			break;
			
		case 8:
			clause = "table_videos.date_added" + " ASC";
			break;
		case 9:
			clause = "table_videos.date_added" + " DESC";
			break;

		case 10:
			clause = "table_videos.folder_name" + " COLLATE NOCASE" + " ASC";
			break;
		case 11:
			clause = "table_videos.folder_name" + " COLLATE NOCASE" + " DESC";
			break;

		default:
			break;
		}
		
		return clause;
	}
	
	private String getFilterClause(int filterMode) {
		String clause = null;
		// Mode 1 keeps unwatched rows, and mode 2 keeps unwatched rows with a resume position
		// above zero. Every other mode, 0 included, returns null, which callers treat as no
		// filter.
		switch(filterMode){
		case 1:
			clause = "table_videos.marked_watched" + " = 0";
			break;
		case 2:
			clause = "table_videos.resume_position" + " > 0" + 
			" AND " + "marked_watched" + " = " + "0";
		// Case 2 runs on into this branch, which only breaks, so the clause built for mode 2 is
		// returned.
		default:
			break;
		}
		
		return clause;
	}
	
	/**
	 * Keeps the cached handle while it is open and otherwise fetches a writable database from the
	 * helper. Callers run this inside their try blocks, so a failure to open is reported like any
	 * query error.
	 */
	public void ensureOpen() {
		if(db == null || (db != null && !db.isOpen())) db = helper.getWritableDatabase();	
	}
	
	public void updateLastPlayed(String aPath){
		ContentValues values = new ContentValues();
		values.put("last_played", System.currentTimeMillis());
		
		// Uses raw SQL because ContentValues can only set fixed values and cannot express
		// play_count = play_count + 1; a count of 3 becomes 4, and last_played is set to the
		// current time.
		String query = "UPDATE " + 
				"table_videos" +
				" SET " + "last_played" + " = " + System.currentTimeMillis()+", "  + "play_count" + " = "+ "play_count"+"+1" +
				" WHERE " + "path" + " =" + DatabaseUtils.sqlEscapeString(aPath) + ";";		
		try{
			ensureOpen();
			db.execSQL(query);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Inserts the item when hasVideo finds no row for aPath and returns the new row id. Otherwise
	 * it updates only the columns the item sets, where -1 for season, episode or type means
	 * unchanged, and returns the number of rows updated.
	 */
	public int saveVideo(VideoItem video, String aPath){
		int updated = 0;
		// hasVideo reports false on any error, so a failed lookup leads to this insert branch.
		if(!hasVideo(aPath)) updated = insertVideo(video);
		else {
			ContentValues values = new ContentValues();
			if(video.getTitle() != null)
				values.put("title", video.getTitle());
			if(video.getSeason() != -1)
				values.put("tv_season", video.getSeason());
			if(video.getEpisode() != -1)
				values.put("tv_episode", video.getEpisode());
			if(video.getVideoType() != -1)
				values.put("video_type", video.getVideoType());
			/** Videos of type 2 without IMDb data get their IMDb ids cleared. */
			if(video.getMovieInfo() != null)
				values.put("imdb_id", video.getMovieInfo().getImdbId());
				else if(video.getVideoType() == 2) values.put("imdb_id", ""); 
			// Same rule as for imdb_id: missing episode metadata on a type 2 video writes an empty
			// string.
			if(video.getEpisodeInfo() != null)
				values.put("imdb_episode_id", video.getEpisodeInfo().getEpisodeImdbId());
				else if(video.getVideoType() == 2) values.put("imdb_episode_id", ""); 
			try{
				ensureOpen();
				updated = db.update("table_videos", values, "path" + "=" + DatabaseUtils.sqlEscapeString(aPath), null);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		
		return updated;
	}
	
	/**
	 * Wraps the single path in a list so deleteVideos builds a one-term clause; a null path
	 * returns -1 without opening the database.
	 */
	public int deleteVideo(String aPath){
		if(aPath == null) return -1;
		ArrayList paths = new ArrayList();
		paths.add(aPath);
		return deleteVideos(paths);
	}

	public ArrayList getEpisodePaths(String aImdbId, int sortMode, int filterMode, boolean showHiddenItems) {
		String filterClause = getFilterClause(filterMode);
		if(filterClause != null && !showHiddenItems) filterClause += " AND " + "hidden_file" + " = 0";
		else if(!showHiddenItems) filterClause = "hidden_file" + " = 0";	
		
		// Sorts on two keys, season first and then episode; mode 8 starts at the lowest season and
		// episode, and any other mode starts at the highest.
		String sortClause = (sortMode == 8 ?
				"tv_season" + " ASC, " + "tv_episode" + " ASC" :
				"tv_season" + " DESC, " + "tv_episode" + " DESC");
		// Stays null if the query throws before the list is created, so callers can get null
		// instead of an empty list.
		ArrayList paths = null;
		try {
			ensureOpen();
			Cursor cursor = db.query(	
					false, 
					"table_videos",
					new String[]{"path"},
					"imdb_id" + "=" + DatabaseUtils.sqlEscapeString(aImdbId) +
					" AND " + "video_type" + "=" + 1 +
					(filterClause != null ? " AND " + filterClause : ""),
					null,
					null,
					null,
					sortClause, 
					null);
			
			paths = new ArrayList();
			while(cursor.moveToNext()) paths.add(cursor.getString(cursor.getColumnIndex("path")));
			cursor.close();
			
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return paths;
	}
	
	/**
	 * Collects every unique_path value, with duplicates merged by the set; the finally block
	 * closes the cursor even when reading fails.
	 */
	public HashSet getUniquePaths() {
		Cursor cursor = null;
		HashSet paths = new HashSet();
		try {
			ensureOpen();
			cursor = db.query(
					"table_videos", 
					new String[]{"unique_path"}, 
					null, 
					null,
					null,
					null,
					null);
			
			if(cursor != null && cursor.getCount() > 0){
			for(int i = 0; i < cursor.getCount(); i++){
				cursor.moveToNext();
				paths.add(cursor.getString(cursor.getColumnIndex("unique_path")));
				}
			}
			
		}catch(Exception e){
			e.printStackTrace();
		}finally {
			try {
				if(cursor != null) cursor.close();
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		
		return paths;
	}

	/**
	 * Returns 0 when no row matches or the query fails, so a video not in the table reads as
	 * having no offset.
	 */
	public int getSubtitleOffset(String aPath) {
		Cursor cursor = null;
		try {
			ensureOpen();
				cursor = db.query(
					"table_videos",
					new String[]{"subtitle_offset"},
					"path" + "=" + DatabaseUtils.sqlEscapeString(aPath),
					null,
					null,
					null,
					null,
					null);
				
		}catch(Exception e){
				e.printStackTrace();
		}
		int offset = 0;
		if(cursor != null && cursor.moveToFirst()) {
				offset = cursor.getInt(cursor.getColumnIndex("subtitle_offset"));
				if(cursor != null) cursor.close();
		} else if(cursor != null) cursor.close();
		
		return offset;
	}

	/**
	 * Returns a one-row cursor for the video with the largest non-zero last_played, which the
	 * caller must close. An empty result is closed here, and null is returned.
	 */
	public Cursor getRecentlyPlayed() {
		try{
		ensureOpen();
		Cursor cursor = db.query(
				"table_videos", 
				new String[]{"path", "resume_position", "marked_watched"},
				"last_played" + " > 0",
				null,
				null,
				null,
				"last_played" + " DESC",
				"1");
		
		if(cursor != null && cursor.getCount() > 0){
			return cursor;
		} else if(cursor != null) cursor.close();
		}catch(Exception e){
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * A null folder name drops the WHERE clause, so every path in the table is returned; an empty
	 * array means no match or an error.
	 */
	public String[] getPathsInFolder(String aFolderName) {
		Cursor cursor = null;
		String[] paths = new String[0];
		try {
			ensureOpen();
			cursor = db.query(
					"table_videos",
					new String[]{"path"},
					aFolderName == null ? null : "folder" + "=" + DatabaseUtils.sqlEscapeString(aFolderName),
					null,
					null,
					null,
					null);
			if(cursor != null && cursor.getCount() > 0){
				paths = new String[cursor.getCount()];
				for(int i = 0; i < cursor.getCount(); i++){
					cursor.moveToNext();
					paths[i] = cursor.getString(cursor.getColumnIndex("path"));
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally {
			try {
				if(cursor != null) cursor.close();
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		return paths;
	}

	/**
	 * Returns every column for rows matching the path as an open cursor, which may be empty, or
	 * null on error; the caller closes it.
	 */
	public Cursor getVideoByPath(String aPath) {
		Cursor cursor = null;
		String whereClause = "path" + " = " + DatabaseUtils.sqlEscapeString(aPath);
		try {
			ensureOpen();
			cursor = db.query(
					"table_videos",
					null,
					whereClause,
					null,
					null,
					null,
					null);
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return cursor;
	}
	
	/**
	 * Any error, including a failure in ensureOpen, returns false.
	 */
	public boolean hasVideo(String aPath) {
		boolean exists = false;
		try {
			ensureOpen();
			Cursor cursor = db.rawQuery("SELECT "+ "_id" + " FROM " + "table_videos" + " where " + "path" + " = " + DatabaseUtils.sqlEscapeString(aPath), null);
			exists = cursor != null && cursor.getCount() > 0;
			cursor.close();
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return exists;
	}

	/**
	 * Returns the video_type of the row with this path. When no row matches, reading the column
	 * while the cursor is before the first row throws, and the method returns 2, as it does for
	 * any other error.
	 */
	public int getVideoType(String aPath){
		Cursor cursor = null;
		String whereClause = "path" + " = " + DatabaseUtils.sqlEscapeString(aPath);
		try {
			ensureOpen();
			cursor = db.query(
					"table_videos",
					new String[]{"video_type"},
					whereClause,
					null,
					null,
					null,
					null);	
			cursor.moveToFirst();
			return cursor.getInt(cursor.getColumnIndex("video_type"));
		}catch(Exception e){
			e.printStackTrace();
		}finally {
			// Runs after the return in the try block as well, so the cursor is closed on both the
			// success path and the error path.
			if(cursor != null) cursor.close();
		}
		
		return 2;
	}

}
