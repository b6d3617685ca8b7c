/*
 * Loads the metadata shown for one video path on a background thread and hands it to the owning
 * fragment. onPreExecute asks the fragment to show progress. doInBackground resolves the video
 * type through the video repository while it is still unknown (4), then runs one of four loaders:
 * movie, show, episode or local file. Each loader reads the row for the path, fills a MediaEntry
 * subtype, closes its cursor and attaches a poster or thumbnail. onPostExecute passes a non-null
 * result to showInfo unless the fragment is destroyed by then; the resolved type stays in
 * fragment.videoType, which the popup menu reads.
 */
package development.mVideoPlayer.fragments;

import afzkl.development.mVideoPlayer.data_objects.DetailedVideo;
import afzkl.development.mVideoPlayer.data_objects.FileEntry;
import afzkl.development.mVideoPlayer.data_objects.MediaEntry;
import afzkl.development.mVideoPlayer.data_objects.StreamVideo;
import afzkl.development.mVideoPlayer.data_objects.VideoDetails;
import afzkl.development.mVideoPlayer.imdb.EpisodeInfo;
import afzkl.development.mVideoPlayer.imdb.MovieInfo;
import afzkl.development.mVideoPlayer.imageloader.FileImageLoader;
import afzkl.development.mVideoPlayer.util.DateUtils;
import afzkl.development.mVideoPlayer.util.DelayTimer;
import afzkl.development.mVideoPlayer.util.Directories;
import afzkl.development.mVideoPlayer.util.DisplayUtils;
import afzkl.development.mVideoPlayer.util.MediaUtils;
import afzkl.development.mVideoPlayer.util.ThumbnailCache;
import afzkl.development.libmedia.VideoDurationReader;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.AsyncTask;

import java.io.File;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

class MetadataLoadTask extends AsyncTask<Void,Void,MediaEntry>{

	/**
	 * Owning fragment: supplies the repositories, the preference store and the destroyed flag, and
	 * receives the result.
	 */
	final VideoInfoFragment fragment;
	
	private String path = "";
	/**
	 * A reload shows progress in reload mode, waits on the delay timer after loading, and tells
	 * showInfo that it is a reload.
	 */
	private boolean reload = false;
	private Context context;
	
	public MetadataLoadTask(VideoInfoFragment owner, Context context, String path, boolean reload) {
		
		this.fragment = owner;
		this.path = path;
		this.reload = reload;
		this.context = context;
	}

	/**
	 * Maps the stored video_type to a loader type: 0 stays 0 (movie), 1 becomes 2 (episode), and
	 * any other value or no row keeps 3; this method never returns 1 (show).
	 */
	private int getVideoType(String requestPath){
		
		// plain local file unless the database knows better
		int videoType = 3;
		final Cursor c = this.fragment.videoRepository.getVideoByPath(requestPath);

		if(c != null && c.getCount() > 0)
		{
			// When several rows match the path, the last one decides.
			c.moveToLast();
			final int type = c.getInt(c.getColumnIndex("video_type"));
			
			switch(type){
				case 0: 
					videoType = 0;
					break;
				case 1: 
					videoType = 2;
					break;
			}
		}
		if(c != null) c.close();
		return videoType;
	}
	
	/**
	 * With no row this returns an empty DetailedVideo rather than null, so the fragment still gets
	 * a result. Title, rating and duration are filled only when movie info exists, but the image
	 * lookup runs either way.
	 */
	private DetailedVideo loadMovieInfo(String requestPath){
		
		final DetailedVideo vi = new DetailedVideo();
		final Cursor c = this.fragment.videoRepository.getVideoByPath(requestPath);
		
		if(c != null && c.getCount() > 0)
		{
			c.moveToFirst();
			// resumePosition holds the resume position; the formatted length goes into durationText.
			vi.resumePosition = c.getLong(c.getColumnIndex("resume_position"));
			vi.watched = c.getInt(c.getColumnIndex("marked_watched")) == 1 ? true : false;
    		
    		final String id = c.getString(c.getColumnIndex("imdb_id"));
    		final MovieInfo m = this.fragment.preferenceStore.getMovieInfo(id);
    		
    		if(m != null)
    		{	
    			// The id is kept in imdbId; menu items 12 and 13 read it back from there.
    			vi.imdbId = id;
    			vi.title = m.getTitle();
    			vi.rating = m.getRating();
    			
	        	vi.genre = m.getPlot();
	        	vi.director = m.getDirector();
	        	vi.studio = m.getYear();
	        	vi.genres = m.getGenres();
	        	long duration = c.getLong(c.getColumnIndex("duration"));
	        	// A stored duration of zero or less is replaced by the runtime from the movie
	        	// info.
	        	if(duration<=0)
	        		duration = m.getRuntime();
	        	
	        	vi.durationText = MediaUtils.formatShortDuration(duration);
    		}
        	
            // A poster wins over the video thumbnail, which is loaded only when no poster decodes.
            vi.thumbnail = loadPoster(id);
            if(vi.thumbnail == null)
            	vi.thumbnail = loadThumbnail(requestPath);
		}
		if(c != null) c.close();
		return vi;
	}
	
	/**
	 * Reads no resume or watched state. Movie info must exist for the row's id, because its fields
	 * are read without a null check.
	 */
	private StreamVideo loadShowInfo(String requestPath){
		
		StreamVideo streamInfo = new StreamVideo();
		
		final Cursor c = this.fragment.videoRepository.getVideoByPath(requestPath);
		if(c != null && c.getCount() > 0)
		{
			c.moveToFirst();
			
			final String id = c.getString(c.getColumnIndex("imdb_id"));
			final MovieInfo m = this.fragment.preferenceStore.getMovieInfo(id);
			
			streamInfo.imdbId = id;
			streamInfo.title = m.getTitle();
			streamInfo.rating = m.getRating();
        	streamInfo.genre = m.getPlot();
        	streamInfo.creators = m.getWriters();
        	streamInfo.studio = m.getYear();
        	streamInfo.genres = m.getGenres();
        	
        	// This is the reverse of the movie order: the runtime comes first, and the stored
        	// duration is used only when the runtime is zero or less.
        	long duration = m.getRuntime();
        	if(duration<=0)
        		duration = c.getLong(c.getColumnIndex("duration"));
        	
        	streamInfo.durationText = MediaUtils.formatShortDuration(duration);
        	
            streamInfo.thumbnail = loadPoster(id);
            if(streamInfo.thumbnail == null)
            	streamInfo.thumbnail = loadThumbnail(requestPath);
		}
		if(c != null) c.close();
    	return streamInfo;
	}
	
	/**
	 * Builds VideoDetails from the row plus episode info that the subtitle repository finds by
	 * imdb_episode_id. Season, episode, duration, resume and watched state come from the row;
	 * title, ids, plot, air date and rating come from the episode info when it exists.
	 */
	private VideoDetails loadEpisodeInfo(String requestPath){
		
		VideoDetails vi = new VideoDetails();
		final Cursor c = this.fragment.videoRepository.getVideoByPath(requestPath);
		
		if(c != null && c.getCount() > 0)
		{
			c.moveToFirst();
			
			vi.showTitle = c.getString(c.getColumnIndex("title"));
			vi.resumePosition = c.getLong(c.getColumnIndex("resume_position"));
			vi.watched = c.getInt(c.getColumnIndex("marked_watched")) == 1 ? true : false;
    		
    		final String id = c.getString(c.getColumnIndex("imdb_id"));
    		final String episodeId = c.getString(c.getColumnIndex("imdb_episode_id"));
    		final EpisodeInfo m = this.fragment.subtitleRepository.getEpisode(episodeId);
    		
        	// Season and episode numbers are kept in season and episode, and the fallback
        	// title below reads them back from there.
        	vi.season = c.getInt(c.getColumnIndex("tv_season"));
        	vi.episode = c.getInt(c.getColumnIndex("tv_episode"));
        	
        	vi.durationText = MediaUtils.formatShortDuration(c.getLong(c.getColumnIndex("duration")));

        	if(m!=null)
        	{
        		vi.title = m.getTitle();
        		
        		vi.showImdbId = id;
        		vi.episodeImdbId = episodeId;
        		vi.plot = m.getPlot();
        	
        		Calendar cal = m.getAirDate();
        		// An air date at or before the epoch counts as unset and leaves airDate empty.
        		if(cal.getTimeInMillis()>0)
        		{
	        		// With an English default locale this prints, for example, 05 Mar 2010 in GMT.
	        		SimpleDateFormat sdf = new SimpleDateFormat();
	        		sdf.setTimeZone(TimeZone.getTimeZone("GMT+0"));
		        	sdf.applyPattern("dd MMM yyyy");
		        	vi.airDate = sdf.format(cal.getTime());
        		}
        	}else{
        		// Fallback title: the row title, then s and the season, then e and the episode,
        		// each passed to DateUtils.padNumber with width 2.
        		vi.title = c.getString(c.getColumnIndex("title")) + " s" + DateUtils.padNumber(vi.season, 2)+ "e" + DateUtils.padNumber(vi.episode, 2);
        	}

        	if(m!=null)
			vi.rating = m.getRating();
        	
        	// Episodes use only the thumbnail cache; no poster is tried.
        	vi.thumbnail = loadThumbnail(requestPath);
		}
		if(c != null) c.close();
		return vi;
	}
	
	/**
	 * Takes values from the library row when one exists; otherwise it probes the file itself. Mime
	 * type, modified date and thumbnail are set in both cases.
	 */
	private FileEntry loadLocalFileInfo(String requestPath){
		
		boolean loadInternalMetadata = false;
		
		FileEntry fi = new FileEntry();
		
		File file = new File(requestPath);
		
		Cursor c = this.fragment.videoRepository.getVideoByPath(requestPath);
		
		if(c != null && c.getCount() > 0)
		{
			c.moveToFirst();
			
			fi.title = c.getString(c.getColumnIndex("title"));
			fi.durationText = MediaUtils.formatShortDuration(c.getLong(c.getColumnIndex("duration")));
			fi.fileSizeText = MediaUtils.formatFileSize(c.getLong(c.getColumnIndex("file_size")));
			// inLibrary marks where the data came from: true for a database row, false for values
			// read from the file.
			fi.inLibrary = true;
			fi.resumePosition = c.getLong(c.getColumnIndex("resume_position"));
			fi.watched = c.getInt(c.getColumnIndex("marked_watched")) == 1 ? true : false;
			
		}else{
			loadInternalMetadata = true;
		}
		if(c != null) c.close();

		if(loadInternalMetadata){
			fi.title = MediaUtils.getFileName(file.getPath(), true);
			// File.length is 0 for a missing file.
			fi.fileSizeText = MediaUtils.formatFileSize(file.length());
		    
		    
		    MediaPlayer mps = new MediaPlayer();
		    long duration = 0;
		    // Any failure to open or prepare the file is printed and leaves duration at 0, and the
		    // finally block still releases the player.
		    try {
	
		        mps.setDataSource(requestPath);
		        mps.prepare();
		        duration = mps.getDuration();
		    } catch (Exception ex) {
		    	ex.printStackTrace();
		    } finally {
		        mps.release();
		    }
		    
		    // If MediaPlayer gives nothing usable, VideoDurationReader is tried, and its -1
		    // failure result is shown as zero.
		    if (duration <= 0) {
		    	duration = VideoDurationReader.getVideoDuration(new File(requestPath));
		    	
		    	if(duration == -1)
		    		duration = 0;
		    }
		    
		    fi.durationText = MediaUtils.formatShortDuration(duration);	
		    
		    fi.inLibrary = false;
		}
	    
	    // The guess uses the file extension only, and an unknown extension yields null.
	    fi.mimeType = URLConnection.guessContentTypeFromName(requestPath);
		SimpleDateFormat sdf = new SimpleDateFormat();
		sdf.setTimeZone(TimeZone.getTimeZone("GMT+0"));
		sdf.applyPattern("dd MMM yyyy");
		// The file's last-modified date is stored in modifiedDate, using the same GMT format.
		fi.modifiedDate = sdf.format(new Date(file.lastModified()));
	    fi.thumbnail = loadThumbnail(requestPath);
		
		return fi;
	}
	
    /**
     * Returns null if the fragment is destroyed or the cache throws, so callers must accept a
     * missing image.
     */
    private Bitmap loadThumbnail(String path){
    
    	Bitmap bitmap = null;
    	
    	if(!this.fragment.destroyed)
    	{
	    	try
	    	{
	    		bitmap = ThumbnailCache.loadThumbnail(path, context);	
	    	
	    	}catch(Exception ex){
	    		ex.printStackTrace();
	    	}
    	}
    	
    	return bitmap;
    }
    
    /**
     * Decodes <external poster dir>/<id>.jpg, sampled toward a square 300dp wide in pixels; a
     * destroyed fragment or any failure returns null, and both callers then fall back to the
     * thumbnail.
     */
    private Bitmap loadPoster(String id){
    	
    	Bitmap poster = null;
    	
    	if(!this.fragment.destroyed)
    	{	
	    	try
	    	{
		    	int size = (int) DisplayUtils.dpToPx(context.getResources(), 300);
		    	
		    	final String path = new File(Directories.getExternalDir(context, "poster"), id+".jpg").getPath();
		    	poster = FileImageLoader.decodeSampledBitmap(path, size, size);
		    	
	    	}
	    	catch(Exception ex){
	    		ex.printStackTrace();
	    	}
    	}
    	return poster;
    }
    
	/**
	 * Runs on the worker thread. A type outside 0 to 3 leaves info null, which deliverResult
	 * ignores, and a fragment destroyed before dispatch skips all loading.
	 */
	protected MediaEntry queryInBackground(Void... markers) {
		
		MediaEntry info = null;
		
		DelayTimer delayTimer = DelayTimer.createDefault();
		
		// 4 means the type is not known yet
		if(this.fragment.videoType == 4)
			this.fragment.videoType = getVideoType(path);
		
		
		if(!this.fragment.destroyed)
		{
	        switch(this.fragment.videoType){
	        	case 0:
	        		info = loadMovieInfo(path);
	        		break;
	            case 1:
	            	info = loadShowInfo(path);
	            	break;
	            case 2:
	            	info = loadEpisodeInfo(path);
	            	break;
	            case 3:
	            	info = loadLocalFileInfo(path);
	            	break;
	        }
	        
	        // The loaders never set path themselves, so it is stamped here.
	        if(info!=null)
	        	info.path = path;
	        
	        if(reload)	
	        	delayTimer.waitForInterval();
		}
        return info;
	}
	
	/**
	 * Runs on the UI thread; destroyed is checked again because the fragment can be destroyed
	 * while the background work runs.
	 */
	protected void deliverResult(MediaEntry info) {
		 if(info != null && !this.fragment.destroyed)
			 this.fragment.showInfo(info, reload);
	}
	
    /**
     * A task that is created but not yet executed already counts as running; only FINISHED returns
     * false.
     */
    public boolean isRunning() {
        return getStatus() == Status.PENDING ||
        		getStatus() == Status.RUNNING;
    }
    
    public boolean isLoadingPath(String path){
    	return isRunning() && this.path.equals(path);
    }


	@Override
	protected MediaEntry doInBackground(Void... params) {
		return queryInBackground(params);
	}

	@Override
	protected void onPostExecute(MediaEntry info)
	{
		deliverResult(info);
	}
	
	@Override
	protected void onPreExecute()
	{
		// Runs on the UI thread before doInBackground, passing the reload flag as both arguments.
		this.fragment.showProgress(reload, reload);
	}
}
