/*
 * Carries out popup menu item ids on the fragment's current path: marking, removing, renaming,
 * properties, opening in another app, editing info, and forwarding identify and subtitle requests
 * to the media action listener. Unknown ids return false.
 */
package development.mVideoPlayer.fragments;

import afzkl.development.mVideoPlayer.R;
import app.development.mVideoPlayer.activities.EditInfoActivityDialog;
import afzkl.development.mVideoPlayer.data_objects.DetailedVideo;
import afzkl.development.mVideoPlayer.dialogs.PropertiesDialog;
import afzkl.development.mVideoPlayer.dialogs.RemoveDialog;
import afzkl.development.mVideoPlayer.task.MarkVideosTask;
import afzkl.development.mVideoPlayer.task.RemoveVideosTask;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.net.Uri;
import android.view.MenuItem;
import android.widget.PopupMenu;

class PopupItemClickListener implements PopupMenu.OnMenuItemClickListener{
	
	 final VideoInfoFragment fragment;
	
	 PopupItemClickListener(VideoInfoFragment fragment){
		this.fragment = fragment;
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		
		// This is read before the switch, so every item needs videoPaths to be non-null and
		// currentIndex to be in range.
		final String path = fragment.videoPaths.get(fragment.currentIndex);
		
		switch (item.getItemId()) {
			case 1:{
				
				// Ids 1 and 2 start a MarkVideosTask for this path, with true and false
				// respectively.
				new MarkVideosTask(fragment.getActivity(), path, true).execute();
				return true;
			}
			case 2:{
				
				new MarkVideosTask(fragment.getActivity(), path, false).execute();
				return true;
			}
			case 7: {
				
				FragmentTransaction ft = fragment.getFragmentManager().beginTransaction();
		        // Any fragment already tagged dialog is removed in the same transaction, so only
		        // one shows; the back stack entry lets Back undo it.
		        Fragment prev = fragment.getFragmentManager().findFragmentByTag("dialog");
		        if (prev != null) {
		            ft.remove(prev);
		        }
		        ft.addToBackStack(null);
		        
		        RemoveDialog d = RemoveDialog.newInstance(false, path);
		        d.show(ft, "dialog");
				return true;
			}
			case 8: {
				
				new RemoveVideosTask(fragment.getActivity(), path).execute();
				return true;
			}
			case 9:{
				PropertiesDialog pd = new PropertiesDialog(fragment.getActivity(), path);
				pd.show();
				return true;
			}
			case 6:{
				
				FragmentTransaction ft = fragment.getFragmentManager().beginTransaction();
		        Fragment prev = fragment.getFragmentManager().findFragmentByTag("dialog");
		        if (prev != null) {
		            ft.remove(prev);
		        }
		        ft.addToBackStack(null);
		        
		        RenameFileDialog d = RenameFileDialog.newInstance(path);
		        d.show(ft, "dialog");
				return true;
			}
			case 10:{
				
				final Intent negativeIntent = new Intent(Intent.ACTION_VIEW);
				// The type is always video/mp4, whatever format the file really has.
				negativeIntent.setDataAndType(Uri.parse("file://" + path), "video/mp4");
				fragment.startActivity(Intent.createChooser(negativeIntent, fragment.getString(R.string.action_open_with)));
				return true;
			}
			case 11:{
				
				Intent intent = new Intent(fragment.getActivity(), EditInfoActivityDialog.class);
				intent.putExtra("path", path);
				intent.putExtra("video_type", fragment.videoType);
				// getInfoPair must return at least two entries, and videoInfo must be loaded
				// because its title is read.
				String[] infoPair = fragment.getInfoPair();
				intent.putExtra("title", fragment.videoInfo.title);
				intent.putExtra("imdb_id", infoPair[0]);
				intent.putExtra("imdb_ep_id", infoPair[1]);
				fragment.startActivity(intent);
				return true;
			}
			case 12:{
				// Only valid when videoInfo is a DetailedVideo; imdbId holds the id that
				// MetadataLoadTask.loadMovieInfo stored there.
				new MarkVideosTask(fragment.getActivity(), true, ((DetailedVideo)fragment.videoInfo).imdbId).execute();
				return true;
			}
			case 13:{
				// The same cast rule as id 12 applies here.
				new MarkVideosTask(fragment.getActivity(), false, ((DetailedVideo)fragment.videoInfo).imdbId).execute();
				return true;
			}
			case 4:{
				// With no listener the item still counts as handled.
				if(fragment.mediaActionListener!=null)
					fragment.mediaActionListener.onIdentifyVideo(fragment.videoPaths.get(fragment.currentIndex));
				return true;
			}
			case 5:{
				if(fragment.mediaActionListener!=null)
					fragment.mediaActionListener.onFindSubtitle(fragment.videoPaths.get(fragment.currentIndex));
				return true;
			}
		}
		return false;
	}
	
}
