/*
 * Callback that receives one MediaEntry once a load has finished.
 */
package development.mVideoPlayer.fragments;

import afzkl.development.mVideoPlayer.data_objects.MediaEntry;

public interface DataLoadListener{
	
	public void onDataLoaded(MediaEntry result);
}
