package afzkl.development.mVideoPlayer.database;

import afzkl.development.mVideoPlayer.data_objects.MediaItem;
import afzkl.development.mVideoPlayer.data_objects.Playlist;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.util.ArrayList;

/**
 * Singleton over the shared DatabaseHelper. A playlist exists only as rows in table_playlists that
 * share a playlist_name, and each row's order_number gives its position in that list.
 */
public class PlaylistDatabase {
	private static PlaylistDatabase instance = null;

	private SQLiteDatabase database = null;
	private DatabaseHelper dbHelper = null;

	private PlaylistDatabase(Context context) {
		dbHelper = DatabaseHelper.getInstance(context);
	}

	/**
	 * Not synchronized. Only the first context is used; contexts passed on later calls are
	 * ignored.
	 */
	public static PlaylistDatabase getInstance(Context mContext) {
		if (instance == null) {
			instance = new PlaylistDatabase(mContext);
		}
		return instance;
	}

	/**
	 * Get all the playlists from the local database. Starts from a rawQuery.
	 * 
	 * @param addDynamicLists
	 *            Set to add the dynamic lists - "Last played" etc.
	 * @return ArrayList<Playlist> Returns a list of user-made playlists.
	 */
	public ArrayList getPlaylists(boolean addDynamicLists) {
		ArrayList retList = new ArrayList();
		if (addDynamicLists) {
			// Always add the below lists to the top (last played, most played, newest)
			retList.add(new Playlist(null, 0, 1));
			retList.add(new Playlist(null, 0, 2));
			retList.add(new Playlist(null, 0, 3));
		}
		// A list with no entries has no rows, so it never shows up here. video_count is the number
		// of rows under that name.
		String query = "SELECT " + "playlist_name"
				+ ", COUNT(*) AS \"video_count\" FROM " + "table_playlists"
				+ " GROUP BY " + "playlist_name" + " ORDER BY "
				+ "playlist_name" + ";";

		try {
			openDatabase();
			Cursor c = database.rawQuery(query, null);
			try {
			if (c != null && c.getCount() > 0) {
				for (int i = 0; i < c.getCount(); i++) {
					c.moveToNext();
					Playlist pl = new Playlist(c.getString(c
							.getColumnIndex("playlist_name")), c
							.getInt(c.getColumnIndex("video_count")), 0);
					retList.add(pl);
				}
			}
			} finally {
				if (c != null) {
					c.close();
				}
			}
		} catch (SQLiteException e) {
			e.printStackTrace();
		}

		return retList;
	}

	/**
	 * Opens a new handle only when none exists or the old one was closed.
	 */
	public void openDatabase() {
		if (database == null || !database.isOpen()) {
			database = dbHelper.getWritableDatabase();
		}
	}

	/**
	 * Use this method to delete a playlist.
	 * 
	 * @param mPlaylist
	 *            The playlist to remove
	 */
	public void deletePlaylist(Playlist mPlaylist) {
		try {
			openDatabase();
			// Removes every row with this name, so the list and all its entries go together.
			database.delete("table_playlists", "playlist_name" + " = "
					+ DatabaseUtils.sqlEscapeString(mPlaylist.getName()), null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Use this method to rename a playlist.
	 * 
	 * @param mPlaylist
	 *            The playlist to rename
	 * @param newName
	 *            The new name of the list
	 */
	public void renamePlaylist(Playlist mPlaylist, String newName) {
		ContentValues uVals = new ContentValues();
		uVals.put("playlist_name", newName);
		try {
			openDatabase();
			// Every row of the list gets newName. If a list already uses newName, its rows and
			// these are grouped under one name afterwards.
			database.update("table_playlists", uVals, "playlist_name" + "="
					+ DatabaseUtils.sqlEscapeString(mPlaylist.getName()), null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Use this method to remove a single entry from a playlist.
	 * 
	 * @param playlist_name
	 *            The name of the playlist
	 * @param _id
	 *            The _id of the video-row
	 */
	public void removeFromPlaylist(String playlist_name, int _id) {
		// Rows after the removed one move up by one. For example, with entries 0,1,2,3, removing 1
		// turns 2,3 into 1,2. The subquery reads the removed row's order_number, so this must run
		// before the delete.
		String updOrderNums = "UPDATE " + "table_playlists" + " SET " + "order_number" + " = "
				+ "order_number" + " - 1" + " WHERE "
				+ "playlist_name" + "=" + DatabaseUtils.sqlEscapeString(playlist_name) + " AND "
				+ "order_number" + " > (SELECT " + "order_number" + " FROM "
				+ "table_playlists" + " WHERE " + "_id" + "=" + _id + ");";
		try {
			openDatabase();
			database.execSQL(updOrderNums);
			database.delete("table_playlists", "_id" + " = " + _id, null);
		} catch (SQLiteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Use this method to move an entry in a playlist.
	 * 
	 * @param playlist_name
	 *            The name of the playlist
	 * @param from
	 *            Position to move from
	 * @param to
	 *            Position to move to
	 * @param _id
	 *            _id of the selected video row.
	 */
	public void moveInPlaylist(String playlist_name, int from, int to, int _id) {
		// from only picks the direction. The shift range runs between `to` and the order_number
		// currently stored for _id.
		String playlistName = DatabaseUtils.sqlEscapeString(playlist_name), updStr = "";
		if (to < from) {
			// Item was moved UP the list. So add 1 to all order-numbers after
			// this new position (exclude selected entry) but below old position
			updStr = "UPDATE " + "table_playlists" + " SET " + "order_number" + " = "
					+ "order_number" + " + 1" + " WHERE "
					+ "playlist_name" + " = " + playlistName + " AND "
					+ "order_number" + " >= " + to + " AND "
					+ "order_number" + " < " + "(SELECT "
					+ "order_number" + " FROM " + "table_playlists" + " WHERE "
					+ "_id" + " = " + _id + ");";
		} else {
			// Item was moved DOWN the list. So reduce order-numbers above this
			// point (including new position) down to the old position
			updStr = "UPDATE " + "table_playlists" + " SET " + "order_number" + " = "
					+ "order_number" + " - 1" + " WHERE "
					+ "playlist_name" + " = " + playlistName + " AND "
					+ "order_number" + " <= " + to + " AND "
					+ "order_number" + " > " + "(SELECT "
					+ "order_number" + " FROM " + "table_playlists" + " WHERE "
					+ "_id" + " = " + _id + ");";
		}
		try {
			openDatabase();
			database.execSQL(updStr);
			// Must run after the shift, because the shift's subquery needs the row's old position.
			database.execSQL("UPDATE " + "table_playlists" + " SET " + "order_number" + " = "
					+ to + " WHERE " + "_id" + " = " + _id + ";");
		} catch (SQLiteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Use this method to add an entry to a playlist.
	 * 
	 * @param videoPath
	 *            Path to the video
	 * @param playlist_name
	 *            The name of the playlist
	 */
	public void addToPlaylist(String videoPath, String playlist_name) {
		String playlistName = DatabaseUtils.sqlEscapeString(playlist_name);
		// The new entry goes to the end. It gets 0 if the list is empty, otherwise
		// MAX(order_number)+1; with entries 0..2, the new one gets 3. The position is computed
		// inside the same INSERT statement.
		String queryStr = "INSERT INTO " + "table_playlists" + " (" + "order_number" + ", "
				+ "playlist_name" + ", " + "path"
				+ ") VALUES " + "(CASE (SELECT COUNT(*) FROM " + "table_playlists"
				+ " WHERE " + "playlist_name" + "=" + playlistName
				+ ") WHEN 0 THEN 0 ELSE (SELECT MAX(" + "order_number"
				+ ") + 1 AS " + "order_number" + " FROM " + "table_playlists"
				+ " WHERE " + "playlist_name" + "=" + playlistName + ") END, "
				+ playlistName + ", " + DatabaseUtils.sqlEscapeString(videoPath) + ");";

		try {
			openDatabase();
			database.execSQL(queryStr);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Static playlists include: Last played, Most played and Newest content. Use
	 * this method to get these lists.
	 * 
	 * @param mPlaylist The special list - its type selects the sort order
	 * @return Up to 10 videos in the list's order
	 */
	public ArrayList getSortedVideos(Playlist mPlaylist) {
		ArrayList retList = new ArrayList();
		String order, videoTable = "table_videos";
		String[] cols = {
				"_id",
				"path",
				"title",
				"tv_season",
				"tv_episode",
				"duration",
				"video_type",
				"last_played", "date_added", "play_count" };

		try {
			// Any other type, including user lists (0), leaves order null, so the 10 rows come
			// back in an order SQLite does not define.
			switch (mPlaylist.getType()) {
			case 1: // last played
				order = "last_played" + " DESC";
				break;
			case 2: // most played
				order = "play_count" + " DESC";
				break;
			case 3: // newest
				order = "date_added" + " DESC";
				break;
			default:
				order = null;
			}
			openDatabase();
			// The final "10" is the LIMIT, so at most ten videos are returned.
			Cursor c = database.query(videoTable, cols, null, null, null, null, order,
					"10");
			try {
			if (c != null && c.getCount() > 0) {
				for (int i = 0; i < c.getCount(); i++) {
					c.moveToNext();
					MediaItem newItem = new MediaItem();
					newItem.id = c.getInt(c.getColumnIndex("_id"));
					newItem.path = c.getString(c.getColumnIndex("path"));
					newItem.title = c.getString(c.getColumnIndex("title"));
					newItem.season = c.getInt(c.getColumnIndex("tv_season"));
					newItem.episode = c.getInt(c.getColumnIndex("tv_episode"));
					newItem.duration = c.getLong(c.getColumnIndex("duration"));
					newItem.videoType = c.getInt(c.getColumnIndex("video_type"));
					newItem.lastPlayed = c.getLong(c.getColumnIndex("last_played"));
					newItem.dateAdded = c.getLong(c.getColumnIndex("date_added"));
					newItem.playCount = c.getInt(c.getColumnIndex("play_count"));
					retList.add(newItem);
				}
			}
			} finally {
				if (c != null) {
					c.close();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return retList;
	}

	/**
	 * Use this method to get the entries of the selected playlist.
	 * 
	 * @param mPlaylist
	 *            The playlist
	 * @return The entries ordered by their order-number
	 */
	public ArrayList getPlaylistEntries(Playlist mPlaylist) {
		ArrayList retList = new ArrayList();

		// The LEFT OUTER JOIN keeps entries whose path has no row in table_videos. For those
		// entries the video columns are NULL.
		String rawQueryStr = "SELECT " + "table_playlists" + "."
				+ "_id" + ", " + "table_playlists"
				+ "." + "order_number" + ", "
				+ "table_playlists" + "."
				+ "playlist_name" + ", "
				+ "table_playlists" + "."
				+ "path" + ", "
				+ "table_videos" + "." + "title"
				+ ", " + "table_videos" + "."
				+ "tv_season" + ", "
				+ "table_videos" + "."
				+ "tv_episode" + ", "
				+ "table_videos" + "." + "duration"
				+ ", " + "table_videos" + "."
				+ "video_type" + ", "
				+ "table_videos" + "."
				+ "last_played" + ", "
				+ "table_videos" + "." + "date_added"
				+ " FROM " + "table_playlists" + " LEFT OUTER JOIN "
				+ "table_videos" + " ON " + "table_playlists"
				+ "." + "path" + " = "
				+ "table_videos" + "." + "path"
				+ " WHERE table_playlists." + "playlist_name"
				+ "=" + DatabaseUtils.sqlEscapeString(mPlaylist.getName()) + " ORDER BY table_playlists." + "order_number" + " ASC;";

		try {
			openDatabase();
			Cursor c = database.rawQuery(rawQueryStr, null);
			try {
			if (c != null && c.getCount() > 0) {
				for (int i = 0; i < c.getCount(); i++) {
					c.moveToNext();
					MediaItem newItem = new MediaItem();
					// This is table_playlists._id, the id that removeFromPlaylist and
					// moveInPlaylist expect.
					newItem.id = c.getInt(c.getColumnIndex("_id"));
					newItem.orderNumber = c.getInt(c
							.getColumnIndex("order_number"));
					newItem.playlistName = c.getString(c
							.getColumnIndex("playlist_name"));
					newItem.path = c.getString(c.getColumnIndex("path"));
					newItem.title = c.getString(c.getColumnIndex("title"));
					newItem.season = c.getInt(c.getColumnIndex("tv_season"));
					newItem.episode = c.getInt(c.getColumnIndex("tv_episode"));
					newItem.duration = c.getLong(c.getColumnIndex("duration"));
					newItem.videoType = c.getInt(c.getColumnIndex("video_type"));
					newItem.lastPlayed = c.getLong(c.getColumnIndex("last_played"));
					newItem.dateAdded = c.getLong(c.getColumnIndex("date_added"));
					retList.add(newItem);
				}
			}
			} finally {
				if (c != null) {
					c.close();
				}
			}
		} catch (SQLiteException e) {
			e.printStackTrace();
		}
		return retList;
	}
}
