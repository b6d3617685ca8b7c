package afzkl.development.mVideoPlayer.adapters;

import afzkl.development.mVideoPlayer.R;
import afzkl.development.mVideoPlayer.activity.SearchActivity;
import afzkl.development.mVideoPlayer.classes.ExternalDirUtils;
import afzkl.development.mVideoPlayer.classes.PosterUtils;
import afzkl.development.mVideoPlayer.classes.ThumbUtils;
import afzkl.development.mVideoPlayer.database.VideoCursor;
import afzkl.development.mVideoPlayer.drawable.CrossFadeDrawable;
import afzkl.development.mVideoPlayer.drawable.FastBitmapDrawable;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CursorAdapter;

import java.io.File;

/**
 * Lists search results from a VideoCursor. Row layout and poster handling follow
 * mActivity.listStyle (0 = posters, 1 = thumbnails, 2 = simple).
 */
public class SearchAdapter extends CursorAdapter{

	private SearchActivity mActivity;
	private LayoutInflater mInflater;

	private FastBitmapDrawable mDefaultPoster;

	/*
	 * Declare thumbs directory file once here.
	 * Other wise each call to getVideoListThumbnail()
	 * would create a new File object. Though it needs to
	 * be passed to the method to lookup for the thumbnail.
	 */

	private File mThumbsDir;
	
	private Bitmap mDefaultPosterBitmap;

	/**
	 * Constructor
	 * @param context
	 * @param c
	 */
	public SearchAdapter(Activity context, Cursor c) {
		super(context,c);
		mActivity = (SearchActivity) context;
		mInflater = LayoutInflater.from(mActivity);

		mDefaultPosterBitmap = mActivity.getDefaultPosterBitmap();
		mDefaultPoster = mActivity.getDefaultPoster();

		mThumbsDir = ExternalDirUtils.getExternalFilesDirectory(context, "thumbs");
	}

	/**
	 * bindView and newView both read mActivity. After this call they throw a NullPointerException
	 * until registrer attaches an activity again.
	 */
	public void unregistrer()
	{
		mActivity = null;
	}
	
	public void registrer(SearchActivity activity)
	{
		mActivity = activity;
	}
	
	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		// The holder is attached in newView, so every row bound here must have been created by
		// this adapter.
		ViewHolder holder = (ViewHolder) view.getTag();
		Resources res = mActivity.getResources();
		// The cast requires the adapter's cursor to be a VideoCursor.
		buildVideoRow(holder, res, (VideoCursor)cursor);
	}

	private void buildVideoRow(ViewHolder holder, Resources res, VideoCursor c)
	{
		int title = c.getColumnIndex("title");
		int extension = 
				c.getColumnIndex("file_extension");
		int subtitle = 
				c.getColumnIndex("has_subtitle");
		int watched = 
				c.getColumnIndex("marked_watched");
		int resume = 
				c.getColumnIndex("resume_position");
		int resume_string = 
				c.getColumnIndex("video_resume_readable");
		int size = 
				c.getColumnIndex("video_size_readable");
		int video_duration =
				c.getColumnIndex("video_duration_readable");

		holder.getTitleView().setText(c.getString(title));

		holder.mPath = c.getString(c.getColumnIndex("path"));

		/*
		 * List styles: 0 = posters, 1 = thumbnails, 2 = simple.
		 * While the list is flinging or a poster update is pending,
		 * show the default poster and mark the row for a later poster query.
		 */

		if(mActivity.listStyle != 2)
		{
			if((mActivity.getScrollState() != AbsListView.OnScrollListener.SCROLL_STATE_FLING && !mActivity.isPendingPosterUpdate())){
				if(mActivity.listStyle == 0)
				{
					holder.getPosterView().setImageDrawable(PosterUtils.getVideoListPoster(holder.mPath,mDefaultPoster,res));
				}
				else if(mActivity.listStyle == 1)
				{
					holder.getPosterView().setImageDrawable(ThumbUtils.getVideoListThumbnail(holder.mPath, mDefaultPoster, res, mThumbsDir));
				}
				// Cleared because row views are reused. A recycled row that was marked for a later
				// query should not be queried again.
				holder.mQueryPoster = false;
			}
			else{
				holder.getPosterView().setImageDrawable(mDefaultPoster);
				holder.mQueryPoster = true;
			}
		}
		else
		{
			// Simple rows hide the poster view and never ask for one.
			holder.getPosterView().setVisibility(View.GONE);
			holder.mQueryPoster = false;
		}

		holder.getRow2Text1().setText(c.getString(video_duration));
		// Only the value 1 counts as having subtitles. Any other value shows "no".
		if(c.getInt(subtitle) == 1)
		{
			holder.getRow2Text2().setTextColor(res.getColor(R.color.video_list_subtitle_available));
			holder.getRow2Text2().setText(R.string.VideoListActivity_ListView_SubtitleYes);
		}
		else
		{
			holder.getRow2Text2().setTextColor(res.getColor(R.color.video_list_subtitle_not_available));
			holder.getRow2Text2().setText(R.string.VideoListActivity_ListView_SubtitleNo);
		}

		// State indicator colors: 4 = marked watched, 1 = resume, 3 = play from beginning.
		if(c.getInt(watched) == 1)
		{
			holder.getStateIndicator().setColor(
					4,
					(mActivity.listStyle == 2));

			holder.getRow3().setText(R.string.VideoListActivity_ListView_MarkedWatched);
		}
		else if(mActivity.resumeVideoPlayback && c.getInt(resume) > 0)
		{
			holder.getStateIndicator().setColor(
					1,
					(mActivity.listStyle == 2));

			holder.getRow3().setText(
					new StringBuilder(mActivity.getString(R.string.VideoListActivity_ListView_Resume))
					.append(" ")
					.append(c.getString(resume_string))
					.toString()
					);
		}
		else
		{
			holder.getStateIndicator().setColor(
					3,
					(mActivity.listStyle == 2));

			holder.getRow3().setText(R.string.VideoListActivity_ListView_PlayFromBeginning);
		}

		holder.getRow4().setText(
				new StringBuilder(String.valueOf(c.getString(extension)))
		.append(" | ")
		.append(c.getString(size))
		.toString()
		);

		holder.getRow4().setVisibility(View.VISIBLE);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {

		/*
		 * The default poster bitmap is used as initial drawable
		 * of the cross fade.
		 */
		View v = null;
		// Each list style inflates its own layout. The holder type must match what buildVideoRow
		// expects for that style.
		if(mActivity.listStyle == 2)
		{
			v = mInflater.inflate(R.layout.list_item_videolist_simple, parent, false);
			ViewHolder holder = new ViewHolder(v);
			v.setTag(holder);
		}
		else if(mActivity.listStyle == 1) 
		{ 
			v = mInflater.inflate(R.layout.list_item_videolist_thumbs, parent, false);
			ViewHolder holder = new ViewHolder(v);
			CrossFadeDrawable transition = new CrossFadeDrawable(
					mDefaultPosterBitmap, null);
			// The drawable uses the row view as its callback, so the cross fade redraws that row
			// while it animates.
			transition.setCallback(v);
			transition.setCrossFadeEnabled(true);
			holder.mTransition = transition;
			v.setTag(holder);
		}
		else if(mActivity.listStyle == 0)
		{
			v = mInflater.inflate(R.layout.list_item_videolist_posters, parent, false);
			ViewHolder holder = new ViewHolder(v);
			CrossFadeDrawable transition = new CrossFadeDrawable(
					mDefaultPosterBitmap, null);
			transition.setCallback(v);
			transition.setCrossFadeEnabled(true);
			holder.mTransition = transition;
			v.setTag(holder);
		}
		return v;
	}
	
	/**
     * Get a String out of the Cursor at the given row.
     * @param Column name of the column
     * @param position row to read from
     * @return The string value of the column, or "" on error.
     */
    public String getString(String Column, int position)
    {
    	Cursor c = getCursor();

    	try
    	{
    		// Moves the adapter's own cursor and leaves it at this position. A null cursor or an
    		// unknown column (index -1) throws, and the method returns "".
    		c.moveToPosition(position);
    		return c.getString(c.getColumnIndex(Column));
    	}
    	catch(Exception e)
    	{
    		e.printStackTrace();
    	}
    	
    	return "";
    }
    
    /**
     * Get an Integer out of the Cursor at the given row.
     * @param Column name of the column
     * @param position row to read from
     * @return The integer value of the column, or 0 on error.
     */
    public int getInt(String Column, int position)
    {
    	Cursor c = getCursor();

    	try
    	{
    		c.moveToPosition(position);
    		// Same rules as getString. A null cursor, a bad position or an unknown column yields
    		// 0.
    		return c.getInt(c.getColumnIndex(Column));
    	}
    	catch(Exception e)
    	{
    		e.printStackTrace();
    	}
    	
    	return 0;
    }

}
