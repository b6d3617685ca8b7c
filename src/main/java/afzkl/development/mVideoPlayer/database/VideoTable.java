package afzkl.development.mVideoPlayer.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

/**
 * The middle version's access to the video library, joined to the program's table_videos on the
 * same database.
 */
public class VideoTable {
	private static VideoTable instance = null;

	private final DatabaseHelper mHelper;

	private VideoTable(Context context) {
		mHelper = DatabaseHelper.getInstance(context);
	}

	public static VideoTable getInstance(Context context) {
		if (instance == null) instance = new VideoTable(context);
		return instance;
	}

	/**
	 * Moves the row of path to the renamed file newPath. The other values are not used.
	 */
	public void update(String newPath, int watched, int resumePosition, int subtitleOffset, int duration,
			boolean played, String path) {
		final ContentValues values = new ContentValues();
		values.put("path", newPath);
		values.put("filename", new File(newPath).getName());
		try {
			getDb().update("table_videos", values, "path = ?", new String[] { path });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Moves every row under oldFolder (the folder itself and its subfolders) to newFolder.
	 */
	public void updateFolderPath(String oldFolder, String newFolder) {
		final String oldPrefix = oldFolder + "/";
		final String newPrefix = newFolder + "/";
		final Integer tail = Integer.valueOf(oldPrefix.length() + 1);
		final Integer prefixLength = Integer.valueOf(oldPrefix.length());
		try {
			final SQLiteDatabase db = getDb();
			db.beginTransaction();
			try {
				db.execSQL("UPDATE table_videos SET folder = ?, folder_name = ? WHERE folder = ?",
						new Object[] { newFolder, new File(newFolder).getName(), oldFolder });
				db.execSQL("UPDATE table_videos SET folder = ? || substr(folder, ?) WHERE substr(folder, 1, ?) = ?",
						new Object[] { newPrefix, tail, prefixLength, oldPrefix });
				db.execSQL("UPDATE table_videos SET path = ? || substr(path, ?) WHERE substr(path, 1, ?) = ?",
						new Object[] { newPrefix, tail, prefixLength, oldPrefix });
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Titles containing query, as a cursor whose columns are the columns of from renamed to the
	 * names in as (pairwise). Hidden files are left out unless showHidden.
	 */
	public Cursor getSuggestions(String query, String[] from, String[] as, boolean showHidden) {
		final StringBuilder sql = new StringBuilder("SELECT ");
		for (int i = 0; i < from.length; i++) {
			if (i > 0) sql.append(", ");
			sql.append(from[i]).append(" AS ").append(as[i]);
		}
		sql.append(" FROM table_videos WHERE title LIKE ?");
		if (!showHidden) sql.append(" AND hidden_file = 0");
		sql.append(" ORDER BY title COLLATE NOCASE");
		return getDb().rawQuery(sql.toString(), new String[] { "%" + (query == null ? "" : query) + "%" });
	}

	private SQLiteDatabase getDb() {
		return mHelper.getWritableDatabase();
	}
}
