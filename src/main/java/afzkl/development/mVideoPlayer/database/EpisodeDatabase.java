/*
 * Stores and reads TV episode rows in the "table_tv_info" SQLite table. A single shared instance
 * gets the DatabaseHelper once, and each public method first calls openDatabase, which gets a
 * writable handle and reuses it while it stays open. saveEpisode inserts a full row, updateEpisode
 * rewrites columns for a matching episode id, and getEpisode maps the first matching row back into
 * an EpisodeInfo. Exceptions raised inside the try blocks are printed and reported as -1 or null
 * instead of being thrown.
 */
package afzkl.development.mVideoPlayer.database;

import afzkl.development.mVideoPlayer.imdb.EpisodeInfo;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import java.util.Date;

/**
 * Use this class to access stored episodes.
 */

public class EpisodeDatabase {

	/**
	 * Created on the first getInstance call and shared after that, so the context passed on later
	 * calls is ignored.
	 */
	private static EpisodeDatabase instance = null;
	
	/**
	 * Stays null until openDatabase runs.
	 */
	private SQLiteDatabase database = null;
	private DatabaseHelper dbHelper = null;
	
	private EpisodeDatabase(Context context){
		dbHelper = DatabaseHelper.getInstance(context);
	}
	
	public static EpisodeDatabase getInstance(Context context){
		if(instance == null){
			instance = new EpisodeDatabase(context);
		}
		return instance;
	}
	
	public int saveEpisode(EpisodeInfo saveEpisode, boolean replace_duplicate){
		// Stays -1 if anything inside the try block throws.
		int retId = -1;
		
		ContentValues newValues = new ContentValues();
		newValues.put("imdb_episode_id", saveEpisode.getEpisodeId());
		newValues.put("imdb_show_id", saveEpisode.getShowId());
		newValues.put("episode_title", saveEpisode.getEpisodeTitle());
		newValues.put("season", saveEpisode.getSeason());
		newValues.put("episode", saveEpisode.getEpisode());
		newValues.put("rating", saveEpisode.getRating());
		// The air date is stored as epoch milliseconds, which getEpisode reads back with getLong.
		newValues.put("original_air_date", saveEpisode.getAirDate().getTimeInMillis());
		newValues.put("plot", saveEpisode.getPlot());
		
		try{
			openDatabase();
			// With replace_duplicate true, a row that conflicts is replaced; with false, the
			// insert aborts and the existing row is kept. The long row id is cast down to int.
			retId = (int) database.insertWithOnConflict("table_tv_info", null, newValues, replace_duplicate ?
					SQLiteDatabase.CONFLICT_REPLACE :
						SQLiteDatabase.CONFLICT_ABORT);
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return retId;
	}
	
	/**
	 * Update episode in database.
	 * @param imdb_episode_id The ID to update
	 * @param episode_title Set title
	 * @param season Set season
	 * @param episode Set episode
	 * @param air_date Set date
	 * @param rating Set rating
	 * @param plot Set plot
	 * @return Number of updated rows, or -1 on error.
	 */
	public int updateEpisode(String imdb_episode_id, String episode_title, int season,
			int episode, Date air_date, double rating, String plot){
		
		int retVal = -1;
		ContentValues newValues = new ContentValues();
		newValues.put("episode_title", episode_title);
		newValues.put("season", season);
		newValues.put("episode", episode);
		// A null date leaves the stored air date unchanged, because the column is never put into
		// the update.
		if(air_date != null){
			newValues.put("original_air_date", air_date.getTime());
		}
		newValues.put("rating", rating);
		newValues.put("plot", plot);
		
		try{
			openDatabase();
			retVal = database.update("table_tv_info", newValues,
					"imdb_episode_id" + " = " + DatabaseUtils.sqlEscapeString(imdb_episode_id), null);
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return retVal;
	}
	
	public EpisodeInfo getEpisode(String imdb_episode_id){
		EpisodeInfo retEpisode = null;
		Cursor c = null;
		
		try{
			openDatabase();
			String selection = "imdb_episode_id" + "=" +
					DatabaseUtils.sqlEscapeString(imdb_episode_id);
			c = database.query("table_tv_info", null,
					selection, null, null, null, null);
			// Only the first matching row is read, and when nothing matches the method returns
			// null.
			if(c != null && c.getCount() > 0){
				c.moveToFirst();
				retEpisode = new EpisodeInfo();
				retEpisode.setEpisodeId(c.getString(c.getColumnIndex("imdb_episode_id")));
				retEpisode.setShowId(c.getString(c.getColumnIndex("imdb_show_id")));
				retEpisode.setEpisodeTitle(c.getString(c.getColumnIndex("episode_title")));
				retEpisode.setSeason(c.getInt(c.getColumnIndex("season")));
				retEpisode.setEpisode(c.getInt(c.getColumnIndex("episode")));
				retEpisode.setRating(c.getFloat(c.getColumnIndex("rating")));
				retEpisode.setPlot(c.getString(c.getColumnIndex("plot")));
				retEpisode.setAirDate(c.getLong(c.getColumnIndex("original_air_date")));
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			try{
				c.close();
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		
		return retEpisode;
	}
	
	/**
	 * Opens the database if not already opened.
	 */
	public void openDatabase(){
		// Opens a new handle if the cached one is missing or has been closed.
		if(database == null || !database.isOpen()){
			database = dbHelper.getWritableDatabase();
		}
	}
}
