/*
 * Caches the child views of one inflated video-list row, looking each up by id on the first getter
 * call and returning the stored reference afterwards.
 */
package afzkl.development.mVideoPlayer;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Functions that have a if-statement with a null check are to initialise the
 * Object otherwise just return the object.
 * 
 */
public class Object_VideoListViewHolder {
	
	/**
	 * Each view field starts null and is filled lazily; if it is still null after a getter runs,
	 * the id was not found in Base.
	 */
	ImageView Icon 			= null;
	TextView VideoName 		= null;
	TextView SubtitleAvailable = null;
	TextView ResumePosition = null;
	TextView VideoSize		= null;
	TextView VideoFormat	= null;
	
	/**
	 * The row view searched by every getter; set once in the constructor.
	 */
	View Base;
	
	Object_VideoListViewHolder( View Base){ this.Base = Base; }
	public ImageView getIconView()
	{
		if(  Icon == null){ Icon = (ImageView) Base.findViewById(R.id.icon);	}
		return Icon;
	}
	
	public TextView getVideoNameView()
	{
		if(  VideoName == null){ VideoName = (TextView) Base.findViewById( R.id.videoName);	}
		return VideoName;
	}
	
	public TextView getSubtitleAvailableView()
	{
		// Uses R.id.subtitleAvalible, so renaming that layout id requires changing this reference.
		if(  SubtitleAvailable == null){ SubtitleAvailable = (TextView) Base.findViewById(R.id.subtitleAvalible);	}
		return SubtitleAvailable;
	}
	
	public TextView getResumePositionView()
	{
		if(  ResumePosition == null){ ResumePosition = (TextView) Base.findViewById(R.id.resumePosition);	}
		return ResumePosition;
	}
	
	public TextView getVideoSizeView()
	{
		if(  VideoSize == null){ VideoSize = (TextView) Base.findViewById(R.id.videoSize);	}
		return VideoSize;
	}
	
	public TextView getVideoFormatView()
	{
		if(  VideoFormat == null){ VideoFormat = (TextView) Base.findViewById(R.id.videoFormat);	}
		return VideoFormat;
	}
}
