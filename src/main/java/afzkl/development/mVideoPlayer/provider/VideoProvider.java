/*
 * Serves DatabaseHelper's video table to other apps as a query-only content provider. It
 * recognises one URI pattern, runs each query against a subquery that adds an alias column, and
 * throws from every write method. Each query gets the readable database through
 * DatabaseHelper.getInstance and registers the request URI for change notification.
 */
package afzkl.development.mVideoPlayer.provider;

import afzkl.development.mVideoPlayer.database.DatabaseHelper;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

/**
 * Read-only access to the program's video library (table_videos of DatabaseHelper) under the
 * middle version's URI content://afzkl.development.mVideoPlayer/videos.
 * The middle name file_hidden is served as a column beside the program's hidden_file.
 */
public class VideoProvider extends ContentProvider {

	public static final String AUTHORITY = "afzkl.development.mVideoPlayer";

	public static final class Videos {
		public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/videos");
		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.mvideoplayer.video";
	}

	private static final int TYPE_VIDEOS = 0;

	private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		URI_MATCHER.addURI(AUTHORITY, "videos", TYPE_VIDEOS);
	}

	/**
	 * This subquery is used as the table, so callers can select, filter and sort on file_hidden as
	 * if it were a real column.
	 */
	private static final String VIDEOS_TABLE = "(SELECT *, hidden_file AS file_hidden FROM table_videos)";

	@Override
	public boolean onCreate() {
		// There is nothing to open here; each query fetches the database when it runs.
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		final SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables(VIDEOS_TABLE);
		// The match only rejects unknown URIs; the table stays the same either way.
		switch (URI_MATCHER.match(uri)) {
			case TYPE_VIDEOS:
				break;
			default:
				throw new IllegalArgumentException("Unknown URI " + uri);
		}
		final Cursor c = qb.query(DatabaseHelper.getInstance(getContext()).getReadableDatabase(),
				projection, selection, selectionArgs, null, null, sortOrder);
		// A cursor observer is then told whenever a change is notified on this URI.
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	@Override
	public String getType(Uri uri) {
		switch (URI_MATCHER.match(uri)) {
			case TYPE_VIDEOS:
				return Videos.CONTENT_TYPE;
			default:
				// An unknown URI gives null here, while query throws for it.
				return null;
		}
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		throw new UnsupportedOperationException("Not Allowed!");
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("Not Allowed!");
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("Not Allowed!");
	}
}
