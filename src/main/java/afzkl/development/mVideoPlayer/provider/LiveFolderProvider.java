package afzkl.development.mVideoPlayer.provider;

import afzkl.development.mVideoPlayer.R;
import afzkl.development.mVideoPlayer.classes.VideoFileUtils;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.LiveFolders;

/**
 * Supplies a live folder of non-hidden videos, each with a description and a play URI that carries
 * its start position.
 */
public class LiveFolderProvider extends ContentProvider {
	
	public static final String AUTHORITY = "afzkl.development.mVideoPlayer.LiveFolder";
	
	/** URI Matcher result types. **/
	private static final int TYPE_VIDEOS_URI = 0;
	
	/** LiveFolder videos uri. **/
	public static final Uri VIDEOS_URI = Uri.parse("content://" + AUTHORITY + "/videos");
	
	/** URI Matcher. **/
	private static final UriMatcher URI_MATCHER;
	static{
		URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
		URI_MATCHER.addURI(AUTHORITY, "videos", TYPE_VIDEOS_URI);
	}
	
	/**
	 * Columns for live folder cursor.
	 */
    final private static String[] CURSOR_COLUMNS = {
    	LiveFolders._ID,
    	LiveFolders.NAME,
    	LiveFolders.DESCRIPTION,
    	LiveFolders.INTENT
    };
    
	/**
	 * Live folder cursor error columns.
	 */
    final private static String[] CURSOR_ERROR_COLUMNS = {
    	LiveFolders._ID,
    	LiveFolders.NAME,
    	LiveFolders.DESCRIPTION
    };
    
    /**
     * Live folder cursor error message.
     */
    private static Object[] ERROR_MESSAGE_ROW = null;
    /**
     * A new one-row cursor for each query, so a caller closing it leaves the others theirs. The
     * row is built in onCreate, because the message strings need a Context.
     */
    private static MatrixCursor newErrorCursor() {
    	MatrixCursor errorCursor = new MatrixCursor(CURSOR_ERROR_COLUMNS);
    	errorCursor.addRow(ERROR_MESSAGE_ROW);
    	return errorCursor;
    }
    

	@Override
	public boolean onCreate() {
		ERROR_MESSAGE_ROW = new Object[]{
			-1,
			getContext().getString(R.string.VideoLiveFolder_Error_NoVideosFound),
			getContext().getString(R.string.VideoLiveFolder_Error_NothingInDb)
		};
		
		return true;
	}
	
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
	    Cursor cursor;
		switch(URI_MATCHER.match(uri)){
			case TYPE_VIDEOS_URI:
				try {
					cursor = loadData();
				} catch (Throwable e) {
					cursor = newErrorCursor();
				}
				break;
				
			default: cursor = newErrorCursor();
		}
		
		return cursor;
	}

	public MatrixCursor loadData(){
		MatrixCursor mc = new MatrixCursor(CURSOR_COLUMNS);
		
		String title;
		int resPos, markedWatched;
		long videoId;
		Uri videoUri;
		String videoDesc;
		
		Cursor mCursor = null;
		try {
			mCursor = getContext().getContentResolver().query(
					VideoProvider.Videos.CONTENT_URI, 
					new String[]{
						"_id",
						"title",
						"resume_position",
						"marked_watched"
					}, 
					"file_hidden = 0",  
					null, 
					"title ASC"
			);
			
			// A query with no rows returns an empty cursor, not the error row. A null cursor from
			// the resolver ends in the catch below and yields the error cursor.
			while(mCursor.moveToNext()){
				title = mCursor.getString(mCursor.getColumnIndex("title"));
				videoId = mCursor.getLong(mCursor.getColumnIndex("_id"));
				resPos = mCursor.getInt(mCursor.getColumnIndex("resume_position"));
				markedWatched = mCursor.getInt(mCursor.getColumnIndex("marked_watched"));
				
				// The play URI has the form <videos uri>/<video id>/<start position>, where 0
				// starts from the beginning. For example, video 12 resumed at 4000 gives
				// .../12/4000.
				videoUri = Uri.parse(VideoProvider.Videos.CONTENT_URI + "/" + videoId + "/0");
				// Marked watched takes precedence over a saved resume position, and such a video
				// keeps the /0 URI.
				if(markedWatched == 1){
					//This is most likely (normally) a watched video, mark as watched
					videoDesc = getContext().getString(R.string.VideoListActivity_ListView_MarkedWatched);
				}else if(resPos > 0){
					//This is (normally) a resumable video, start it at the resume position
					videoDesc = getContext().getString(R.string.VideoListActivity_ListView_Resume)
							+ " " + VideoFileUtils.formatDurationEasy(resPos, true);
					videoUri = Uri.parse(VideoProvider.Videos.CONTENT_URI + "/" + videoId + "/" + resPos);
				}else{
					//This is not a resumable file, play it from the beginning
					videoDesc = getContext().getString(R.string.VideoListActivity_ListView_PlayFromBeginning);
				}
				
				mc.addRow(new Object[]{videoId, title, videoDesc, videoUri});
			}
		} catch (Exception e) {
			e.printStackTrace();
			mc = newErrorCursor();
		} finally {
			if(mCursor != null) mCursor.close();
		}
		
		return mc;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("Not Allowed!");
	}

	@Override
	public Uri insert(Uri uri, ContentValues initialValues) {
		throw new UnsupportedOperationException("Not Allowed!");
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("Not Allowed!");
	}

	@Override
	public String getType(Uri uri) {
		//Don't need this
		return null;
	}
	
}
