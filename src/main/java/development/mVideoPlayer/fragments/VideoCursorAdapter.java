/*
 * Binds rows of a video cursor to item views for the owning VideosFragment and offers helpers that
 * read values and checked paths by position. Column indexes are looked up once per cursor, in the
 * constructor and in changeCursor, and bindView reads through them. Both modes inflate one item
 * layout; bindView picks which child views to fill from owner.isGridLayout() and colors an
 * indicator for watched, resumed or unplayed.
 */
package development.mVideoPlayer.fragments;

import afzkl.development.mVideoPlayer.R;
import afzkl.development.mVideoPlayer.drawables.GradientArcDrawable;
import afzkl.development.mVideoPlayer.drawables.GradientColors;
import afzkl.development.mVideoPlayer.drawables.SolidColorDrawable;
import afzkl.development.mVideoPlayer.util.MediaUtils;

import android.content.Context;
import android.database.Cursor;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

class VideoCursorAdapter extends CursorAdapter {

	private LayoutInflater mInflater = null;
	
	/**
	 * Set by cacheColumnIndexes; a column the cursor lacks gives -1.
	 */
	private int pathColumn;
	private int markedWatchedColumn;
	private int resumePositionColumn;
	private int durationColumn;
	private int dateAddedColumn;
	private int fileSizeColumn;
	private int filenameColumn;
	private int lastPlayedColumn;
	
	final VideosFragment owner;
	
	public VideoCursorAdapter(VideosFragment owner, Context context,
			Cursor c) {
		// false turns off automatic requery, so fresh data has to arrive through changeCursor.
		super(context, c, false);
		this.mInflater = LayoutInflater.from(context);
		
		this.owner = owner;
		cacheColumnIndexes(c);
	}
	
	private void cacheColumnIndexes(Cursor c){
		// A null cursor keeps the previous indexes, which are 0 before any cursor is set.
		if(c!=null)
		{
			pathColumn = c.getColumnIndex("path");
			markedWatchedColumn = c.getColumnIndex("marked_watched");
			resumePositionColumn = c.getColumnIndex("resume_position");
			durationColumn = c.getColumnIndex("duration");
			dateAddedColumn = c.getColumnIndex("date_added");
			fileSizeColumn = c.getColumnIndex("file_size");
			filenameColumn = c.getColumnIndex("filename");
			lastPlayedColumn = c.getColumnIndex("last_played");
		}
	}
	
	/**
	 * Moves the adapter's cursor and leaves it there. Any failure, such as a position past the end
	 * or an unknown column, is printed and the empty string is returned.
	 */
	public String getStringAt(String columnName, int position){
		
		String value = "";
		
		Cursor c = getCursor();
		
		try
		{
			c.moveToPosition(position);
			value = c.getString(c.getColumnIndex(columnName));
		}catch(Exception ex){
			ex.printStackTrace();
		}
		
		return value;
	}
	
	/**
	 * Walks the rows in order and keeps the path at each checked position; positions absent from
	 * checkedItems count as unchecked. An empty cursor gives an empty list.
	 */
	public ArrayList getCheckedPaths(SparseBooleanArray checkedItems){
		
		Cursor c = getCursor();
		ArrayList paths = new ArrayList();
		
		c.moveToPosition(-1);
		
		if(c == null || c.getCount()<=0)
			return paths;
		
		for(int p=0;p < c.getCount(); p++){
			c.moveToNext();
			
			if(checkedItems.get(p))
				paths.add(c.getString(pathColumn));
		}
		
		return paths;
	}
	
	/**
	 * Counts rows through the owner's cursor, and returns -1 when no position is checked.
	 */
	public int getFirstCheckedPosition(SparseBooleanArray checkedItems){
		
		for(int p=0;p < owner.getCursor().getCount(); p++)
			if(checkedItems.get(p))
				return p;
		
		return -1;
	}
	
	/**
	 * Works like getStringAt, but with 0 as the fallback value.
	 */
	public int getIntAt(String columnName, int position){
		
		int value = 0;
		
		Cursor c = getCursor();
		
		try
		{
			c.moveToPosition(position);
			value = c.getInt(c.getColumnIndex(columnName));
		}catch(Exception ex){
			ex.printStackTrace();
		}
		
		return value;
	}
	
	@Override
	public void bindView(View view, Context context, Cursor c) {
		
		if(owner.isGridLayout())
		{
			final ImageView icon = (ImageView) view.findViewById(android.R.id.icon);
			final View indicator = view.findViewById(R.id.indicator);
			final TextView text1 = (TextView) view.findViewById(android.R.id.title);
			final TextView text2 = (TextView) view.findViewById(R.id.duration);
			final TextView text3 = (TextView) view.findViewById(R.id.recent);
			final TextView text4 = (TextView) view.findViewById(R.id.year);
			final TextView text5 = (TextView) view.findViewById(R.id.rating);
			final TextView text6 = (TextView) view.findViewById(R.id.resume);
			
			owner.imageLoader.loadImage(c.getString(pathColumn), icon);
    		text1.setText(c.getString(filenameColumn));
    		
    		text2.setText(MediaUtils.formatDuration((int) c.getLong(durationColumn), true));
    		
    		// never played and added within the last five days
    		boolean recentlyAdded = c.getLong(lastPlayedColumn)>0 ? false : (System.currentTimeMillis()-c.getLong(dateAddedColumn)<432000000);
    		// For example, a video added two days ago (172800000 ms) with last_played 0 shows the
    		// label, while any last_played above 0 hides it.
    		text3.setVisibility(recentlyAdded ? View.VISIBLE : View.GONE);

    		text4.setText(MediaUtils.formatFileSize(c.getLong(fileSizeColumn)));
    		text5.setVisibility(View.GONE);
    		text6.setVisibility(View.GONE);
    		
    		// Watched takes priority over a resume position, and a resume position over the
    		// unplayed color.
    		if(c.getInt(markedWatchedColumn)==1){
    			indicator.setBackgroundDrawable(new SolidColorDrawable(0xFF0099CC));
    		}else if(c.getInt(resumePositionColumn)>0){
    			indicator.setBackgroundDrawable(new SolidColorDrawable(0xFFDB9B11));
    		}else{
    			indicator.setBackgroundDrawable(new SolidColorDrawable(0xFF85B02C));
    		}
    		
		}else{
			
			final ImageView icon = (ImageView) view.findViewById(android.R.id.icon);
			final TextView text1 = (TextView) view.findViewById(android.R.id.title);
			final TextView text2 = (TextView) view.findViewById(android.R.id.text1);
			final ImageView indicator = (ImageView) view.findViewById(R.id.indicator);
			
			final String path = c.getString(pathColumn);
			final String name = MediaUtils.getFileName(path, true);
			owner.imageLoader.loadImage(path, icon);
			text1.setText(name);
			text2.setText(MediaUtils.formatDuration(c.getInt(durationColumn), true));
			
	    	if(c.getInt(markedWatchedColumn) == 1){
	    		indicator.setImageDrawable(new GradientArcDrawable(owner.getResources(), GradientColors.paletteThree));
	    	}else if(c.getInt(resumePositionColumn) > 0){
	    		// The sweep is the played fraction; for example, resume 30000 out of duration
	    		// 120000 gives 0.25.
	    		indicator.setImageDrawable(new GradientArcDrawable(owner.getResources(), GradientColors.paletteTwo).setSweep(((float)c.getInt(resumePositionColumn)/c.getInt(durationColumn))));
	    	}else{
	    		indicator.setImageDrawable(new GradientArcDrawable(owner.getResources(), GradientColors.paletteOne));
	    	}
		}
	}


	@Override
	public void changeCursor(Cursor cursor) {
		
		super.changeCursor(cursor);
		// The new cursor may order its columns differently, so the indexes are cached again after
		// the swap.
		cacheColumnIndexes(cursor);
	}

	@Override
	public View newView(Context context, Cursor cur, ViewGroup parent) {
		return mInflater.inflate(R.layout.item_videos, parent, false);
	}

}
