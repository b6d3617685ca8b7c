/*
 * Caches the child views of one inflated directory-browser row so each findViewById lookup runs at
 * most once per row. Each getter looks its view up on the first call and returns the stored
 * reference afterwards.
 */
package afzkl.development.mVideoPlayer;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class Object_DirectoryBrowserViewHolder {
	
	ImageView Icon 		= null;
	TextView FileName 	= null;
	TextView FileSize 	= null;
	TextView FilePath	= null;
	
	/**
	 * The inflated row the lookups search; every getter depends on it being set by the
	 * constructor.
	 */
	View Base;
	
	Object_DirectoryBrowserViewHolder(View Base)
	{
		this.Base = Base;
	}
	
	public ImageView getIconView()
	{
		if( Icon == null )
		{
			Icon = (ImageView) Base.findViewById( R.id.Row_Directory_Browser_Icon );
		}
		return Icon;
	}
	
	public TextView getNameView()
	{
		if( FileName == null )
		{
			FileName = (TextView) Base.findViewById( R.id.Row_Directory_Browser_FileName );
		}
		return FileName;
	}
	
	public TextView getPathView()
	{
		if( FilePath == null )
		{
			FilePath = (TextView) Base.findViewById( R.id.Row_Directory_Browser_FilePath );
		}
		return FilePath;
	}
	
	public TextView getFileSizeView()
	{
		if( FileSize == null )
		{
			FileSize = (TextView) Base.findViewById( R.id.Row_Directory_Browser_FileSize );
		}
		return FileSize;
	}

}
