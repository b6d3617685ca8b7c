/*
 * Serves search autocomplete suggestions drawn from title lists bundled as raw resources. On each
 * query, the URI is matched, the shared static title list is filled and sorted once through
 * loadSuggestions and readRaw, and getSuggestions then scans it for prefix matches into a
 * MatrixCursor. Shortcut refresh returns null, and insert, update and delete throw.
 */
package afzkl.development.mVideoPlayer.provider;

import afzkl.development.mVideoPlayer.R;

import android.app.SearchManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.apache.commons.io.IOUtils;

public class AutoCompleteProvider extends ContentProvider {
	
	/**
	 * Content provider authority.
	 */
	public static final String AUTHORITY = "afzkl.development.mVideoPlayer.Search.AutoComplete";
	
	/**
	 * Content URI matcher, constants for each query.
	 */
	private static final int SEARCH_SUGGEST = 0;
	private static final int SHORTCUT_REFRESH = 1;
	
	/**
	 * Tag for logging.
	 */
	private static final String TAG = "AutoCompleteProvider";
	
	/**
	 * Content URI matcher.
	 */
	private static final UriMatcher sURIMatcher = buildUriMatcher();
	
	/**
	 * List of all movie and tv series names.
	 */
	private static final ArrayList<String> mSuggestions = new ArrayList<String>(3500);

	/**
	 * Columns
	 */
	private static final String[] COLUMNS = {
			"_id", // must include this column
			SearchManager.SUGGEST_COLUMN_TEXT_1,
			SearchManager.SUGGEST_COLUMN_QUERY
	};

	/**
	 * Titles are not loaded here; the first query loads them.
	 */
	@Override
	public boolean onCreate() {
		
		return true;
	}
	
	/**
	 * Builds up a UriMatcher for search suggestion and shortcut refresh queries.
	 */
	private static UriMatcher buildUriMatcher() {
		UriMatcher matcher =  new UriMatcher(UriMatcher.NO_MATCH);
		// to get suggestions...
		matcher.addURI(AUTHORITY, SearchManager.SUGGEST_URI_PATH_QUERY, SEARCH_SUGGEST);
		// The wildcard form also matches when the typed text is added to the URI as an extra path
		// segment.
		matcher.addURI(AUTHORITY, SearchManager.SUGGEST_URI_PATH_QUERY + "/*", SEARCH_SUGGEST);
		// to get shortcut result if a suggestion was selected...
		matcher.addURI(AUTHORITY, SearchManager.SUGGEST_URI_PATH_SHORTCUT, SHORTCUT_REFRESH);
		matcher.addURI(AUTHORITY, SearchManager.SUGGEST_URI_PATH_SHORTCUT + "/*", SHORTCUT_REFRESH);
		return matcher;
	}
	
	/**
	 * Loads the movie titles from resources if they are not already loaded.
	 */
	private void loadSuggestions() {
		// The lock is on the static list, so concurrent first queries load it only once and later
		// ones see it filled. If a read fails after earlier files were added, the list is left
		// partial and not empty, so it is never reloaded.
		synchronized (mSuggestions) {
		if(mSuggestions.isEmpty()){
			try {
				// The series list is decoded as ISO-8859-1 and the film lists as UTF-8. split
				// drops trailing empty strings, but blank lines in the middle still become empty
				// entries.
				mSuggestions.addAll(Arrays.asList(readRaw(
						R.raw.tv_series, "ISO-8859-1")
						.split("\n")));
				
				mSuggestions.addAll(Arrays.asList(readRaw(
						R.raw.films2010, "UTF-8")
						.split("\n")));
				
				mSuggestions.addAll(Arrays.asList(readRaw(
						R.raw.films2009, "UTF-8")
						.split("\n")));
				
				mSuggestions.addAll(Arrays.asList(readRaw(
						R.raw.films2008, "UTF-8")
						.split("\n")));
				
				mSuggestions.addAll(Arrays.asList(readRaw(
						R.raw.films2007, "UTF-8")
						.split("\n")));
				
				mSuggestions.addAll(Arrays.asList(readRaw(
						R.raw.films2006, "UTF-8")
						.split("\n")));
				
				mSuggestions.addAll(Arrays.asList(readRaw(
						R.raw.films2005, "UTF-8")
						.split("\n")));
				
				mSuggestions.addAll(Arrays.asList(readRaw(
						R.raw.films2004, "UTF-8")
						.split("\n")));
				
				mSuggestions.addAll(Arrays.asList(readRaw(
						R.raw.films2003, "UTF-8")
						.split("\n")));
				
				mSuggestions.addAll(Arrays.asList(readRaw(
						R.raw.films2002, "UTF-8")
						.split("\n")));
				
				mSuggestions.addAll(Arrays.asList(readRaw(
						R.raw.films2001, "UTF-8")
						.split("\n")));
				
				mSuggestions.addAll(Arrays.asList(readRaw(
						R.raw.films2000, "UTF-8")
						.split("\n")));
				
				// The sort uses String natural order, which is case-sensitive, so titles starting
				// with an uppercase letter come before lowercase ones; matches are returned in
				// this order.
				Collections.sort(mSuggestions);
				
			} catch (Resources.NotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		}
	}

	/**
	 * Reads the whole raw resource into one string in the given charset. The stream is closed even
	 * if the read throws.
	 */
	private String readRaw(int id, String charset) throws IOException {
		InputStream in = getContext().getResources().openRawResource(id);
		try {
			return IOUtils.toString(in, charset);
		} finally {
			IOUtils.closeQuietly(in);
		}
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		//load suggestions first
		loadSuggestions();
		
		Cursor mCursor; //result cursor
		
		//match uris
		switch (sURIMatcher.match(uri)) {
		
			case SEARCH_SUGGEST:
				//query for the suggestions
				mCursor = getSuggestions(selectionArgs[0]);
				break;
				
			case SHORTCUT_REFRESH:
				//we currently don't need this
				mCursor = null;
				break;
				
			default:
				// Unmatched URIs return null without a cursor.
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
	
	/**
	 * Queries for movie names with the search text and returns a {@link MatrixCursor} populated
	 * with those.
	 * 
	 * @param query The search term.
	 */
	private MatrixCursor getSuggestions(String query) {
		// Both the query and each title are lowercased, so the prefix test ignores case: "the m"
		// matches "The Matrix".
		query = query.toLowerCase();
		
		String lowerSuggestion, suggestion;
		
		MatrixCursor mCursor = new MatrixCursor(COLUMNS);
		for(int i = 0; i < mSuggestions.size(); ++i){
			suggestion = mSuggestions.get(i);
			lowerSuggestion = suggestion.toLowerCase();
			if(lowerSuggestion.startsWith(query)){
				// The row id is the title's index in the sorted list, which stays stable once
				// loading is done.
				mCursor.addRow(new Object[] { i, suggestion, suggestion });
				// The count is checked after each row is added and must exceed 50 to stop, so at
				// most 51 rows are returned; for example, 60 matching titles yield 51 rows.
				if(mCursor.getCount() > 50){
					break;
				}
			}
		}
		
		return mCursor;
	}

}
