package afzkl.development.mVideoPlayer.provider;

import afzkl.development.mVideoPlayer.database.VideoTable;

import android.app.SearchManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;

/**
 * Serves search suggestions from the video table rather than from a fixed list.
 */
public class SearchSuggestionProvider extends ContentProvider {
	
	/**
	 * Content provider authority.
	 */
	public static final String AUTHORITY = "afzkl.development.mVideoPlayer.Search.SearchSuggestion";
	
	/**
	 * Content URI matcher, constants for each query.
	 */
	private static final int SEARCH_SUGGEST = 0;
	private static final int SHORTCUT_REFRESH = 1;
	
	/**
	 * Tag for logging.
	 */
	private static final String TAG = "SearchSuggestionProvider";
	
	/**
	 * Content URI matcher.
	 */
	private static final UriMatcher sURIMatcher = buildUriMatcher();
	
	/**
	 * Columns
	 */
	private static final String[] COLUMNS = {
			"_id", // must include this column
			SearchManager.SUGGEST_COLUMN_TEXT_1,
			SearchManager.SUGGEST_COLUMN_QUERY
	};
	
	/**
	 * Handler for videos list.
	 */
	private VideoTable mDb;

	/**
	 * Indicator for search in hidden files.
	 */
	private boolean searchHiddenFiles = false;

	@Override
	public boolean onCreate() {
		mDb = VideoTable.getInstance(getContext());
		// This is read once on creation, so a later change to the preference is not seen by this
		// provider.
		searchHiddenFiles = PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("show_hidden_files", false);
		return true;
	}
	
	/**
	 * Builds up a UriMatcher for search suggestion and shortcut refresh queries.
	 */
	private static UriMatcher buildUriMatcher() {
		UriMatcher matcher =  new UriMatcher(UriMatcher.NO_MATCH);
		// to get suggestions...
		matcher.addURI(AUTHORITY, SearchManager.SUGGEST_URI_PATH_QUERY, SEARCH_SUGGEST);
		matcher.addURI(AUTHORITY, SearchManager.SUGGEST_URI_PATH_QUERY + "/*", SEARCH_SUGGEST);
		// to get shortcut result if a suggestion was selected...
		matcher.addURI(AUTHORITY, SearchManager.SUGGEST_URI_PATH_SHORTCUT, SHORTCUT_REFRESH);
		matcher.addURI(AUTHORITY, SearchManager.SUGGEST_URI_PATH_SHORTCUT + "/*", SHORTCUT_REFRESH);
		return matcher;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		Cursor mCursor; //result cursor
		
		//match uris
		switch (sURIMatcher.match(uri)) {
		
			case SEARCH_SUGGEST:
				//query for the suggestions
				mCursor = mDb.getSuggestions(
						selectionArgs[0], 
						new String[]{"_id", "title", "title"},
						COLUMNS,
						searchHiddenFiles
				);
				break;
				
			case SHORTCUT_REFRESH:
				//we currently don't need this
				mCursor = null;
				break;
				
			default:
				return null;
				
		}
		
		return mCursor;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}
	
}
