/*
 * Builds an information dialog for one video file given by path. The constructor inflates the
 * layout, adds a close button, titles the dialog with the file name minus its extension and then
 * fills every field through LoadData. Name, folder, size and modification time come from the file
 * itself. Duration, MIME type and an optional thumbnail come from the MediaStore row whose _data
 * column equals the path, looked up on external storage first and internal storage second. With no
 * MediaStore row, duration and type show the "no information found" string and the thumbnail area
 * is hidden.
 */
package afzkl.development.mVideoPlayer.activity;

import afzkl.development.mVideoPlayer.R;
import afzkl.development.mVideoPlayer.classes.CompatibilityWrapper;
import afzkl.development.mVideoPlayer.classes.VideoFileUtils;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class MediaDialog extends AlertDialog implements DialogInterface.OnClickListener{
	
	private String mFilePath = "";
	private Context mContext;
	
	/*
	 * Define views which should be updated
	 */
	private TextView
	NameView,
	LocationView,
	SizeView,
	ModifiedView,
	DurationView,
	MimeTypeView
	;
	
	private ImageView ThumbnailView;
	private View DividerView;
	
	public MediaDialog(Context context, String Path)
	{
		super(context);
		mFilePath = Path;
		mContext = context;
		
		LayoutInflater LayoutInf = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);	
		View MyView= LayoutInf.inflate(R.layout.dialog_mediainfo, null);
		
		setView(MyView);
		setButton(BUTTON_POSITIVE, getContext().getString(R.string.Global_Button_Close), this);
		setTitle(getTitle(mFilePath));
		setIcon(android.R.drawable.ic_dialog_info);
		/*
		 * Get references to views
		 */
		NameView = (TextView) MyView.findViewById(R.id.MediaDialog_NameText);
		LocationView = (TextView) MyView.findViewById(R.id.MediaDialog_LocationText);
		SizeView = (TextView) MyView.findViewById(R.id.MediaDialog_SizeText);
		ModifiedView = (TextView) MyView.findViewById(R.id.MediaDialog_ModifiedText);
		DurationView = (TextView) MyView.findViewById(R.id.MediaDialog_DurationText);
		MimeTypeView = (TextView) MyView.findViewById(R.id.MediaDialog_TypeText);
		ThumbnailView = (ImageView) MyView.findViewById(R.id.MediaDialog_Tumbnail);
		DividerView = (View) MyView.findViewById(R.id.MediaDialog_Divider);
		
		/*
		 * Load data of media
		 */
		LoadData(mFilePath);		
	}

	@Override
	protected void onCreate(Bundle savedInstaceState) {
		super.onCreate(savedInstaceState);
	}
	
	/**
	 * Must run after the view references are set in the constructor, since it writes into them.
	 */
	private void LoadData(String Path) {
		File video=new File(Path);

		SimpleDateFormat sdf = new SimpleDateFormat();
		String Duration = mContext.getString(R.string.Global_Information_NoInformationFound);
		String MimeType = mContext.getString(R.string.Global_Information_NoInformationFound);
		
		Bitmap Thumbnail = null;
		Cursor mCursor = getInfoFromMediaProvider();
		if(mCursor != null) 
		{
			// Row 0 exists because getInfoFromMediaProvider only returns cursors with at least one
			// row; only the first match is used.
			mCursor.moveToFirst();
			int d_column = mCursor.getColumnIndex(MediaStore.Video.Media.DURATION);
			int m_column = mCursor.getColumnIndex(MediaStore.Video.Media.MIME_TYPE);

			Duration = formatDuration(mCursor.getInt(d_column));
			MimeType = mCursor.getString(m_column);

			// Build.VERSION.SDK is the API level as a string; thumbnails are only fetched above
			// level 4, otherwise the thumbnail and divider get hidden.
			if(Integer.valueOf(Build.VERSION.SDK).intValue() > 4)
			{
				Thumbnail = CompatibilityWrapper.getThumbnail(mContext, mCursor);
			}
			mCursor.close();
		}


		NameView.setText(video.getName());
		LocationView.setText(video.getParent());
		SizeView.setText(VideoFileUtils.fileSizeToString(video.length()));
		// The long millisecond value is formatted as a date with the default pattern of the device
		// locale.
		ModifiedView.setText(sdf.format(video.lastModified()));
		DurationView.setText(Duration);
		MimeTypeView.setText(MimeType);
		if(Thumbnail != null)
		{
			ThumbnailView.setImageBitmap(Thumbnail);
			ThumbnailView.setVisibility(View.VISIBLE);
			DividerView.setVisibility(View.VISIBLE);
		}
		else
		{
			ThumbnailView.setVisibility(View.GONE);
			DividerView.setVisibility(View.GONE);
		}
	} 
	
	/**
	 * Returns an open cursor the caller must close, or null when neither volume has a row for the
	 * path.
	 */
	private Cursor getInfoFromMediaProvider() {
		String[] Projection = new String[] { 
				MediaStore.Video.Media._ID,
				MediaStore.Video.Media.DURATION,
				MediaStore.Video.Media.MIME_TYPE
		};

		ContentResolver resolver = mContext.getContentResolver();
		Cursor mCursorExternal = null;
		// Doubling apostrophes keeps the SQL literal intact, e.g. it's.mp4 becomes
		// _data='...it''s.mp4'.
		String where = "_data='" + escapeApostrophe(mFilePath) + "'";
		
		if (resolver != null)
		{
			mCursorExternal = resolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, Projection, where, null, null);
		}
		
		/*
		 * If file is in external storage the query should already had success no further queries are needed.
		 */
		
		if(mCursorExternal != null && mCursorExternal.getCount() > 0)
			return mCursorExternal;
		// An empty external cursor is closed before the internal query so it is not leaked.
		if(mCursorExternal != null)
			mCursorExternal.close();
		
		/*
		 * Check if file is in internal storage.
		 */
		
		Cursor mCursorInternal = resolver.query(MediaStore.Video.Media.INTERNAL_CONTENT_URI, Projection, where , null, null);
		if(mCursorInternal != null && mCursorInternal.getCount() > 0)
			return mCursorInternal;
		if(mCursorInternal != null)
			mCursorInternal.close();
		
		/*
		 * If the function didn't return yet no info could be found.
		 */
		
		return null;
	}
	

	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch(which)
		{
			case DialogInterface.BUTTON_POSITIVE:
				dialog.dismiss();
			break;
		}
	}
	
	/**
	 * Drops only the last extension and keeps names whose only dot leads: movie.part1.mkv gives
	 * movie.part1, and .hidden stays .hidden.
	 */
	private String getTitle(String Path){
		String tName = (new File(Path)).getName();
		if(tName.contains(".") && tName.lastIndexOf(".") > 0)
		{
			tName = tName.substring(0, tName.lastIndexOf("."));
		}
		return tName;
	}
	
	/*
	 * Inner duration formatting.
	 * Handles also hours.
	 */
	private String formatDuration(int MilliSeconds){
		
		SimpleDateFormat timeFormat;
		// 3,600,000 ms is one hour; below that the hours field is left out.
		if(MilliSeconds >= (60*60*1000) ) // One Hour
		{
			timeFormat = new SimpleDateFormat("HH:mm:ss");
		}
		else 
		{
			timeFormat = new SimpleDateFormat("mm:ss");
		}

		// The duration becomes a Date counted from the epoch, so formatting in GMT turns it into
		// elapsed time: 3725000 ms gives 01:02:05 and 125000 ms gives 02:05.
		timeFormat.setTimeZone(TimeZone.getTimeZone("GMT+0"));

		return timeFormat.format(new Date(MilliSeconds));
	}
	
	/*
	 * Escapes apostrophes in path string for database queries.
	 */
	private String escapeApostrophe(String s) 
	{
		if (s == null)
			return null;

		return s.replaceAll("'", "''");
	}
}
