/*
 * Lets the user rename a video file on disk and carries the change to everything tied to the old
 * path. onCreate reads the path from the arguments, onCreateDialog prefills the name field, and OK
 * runs renameFile. renameFile renames the video, its subtitle and bookmark files and its
 * thumbnail, and updates the database row. refreshVideoInfo then points an open info fragment at
 * the new path and notifies the listed fragments through SortSettings.
 */
package development.mVideoPlayer.fragments;

import afzkl.development.mVideoPlayer.R;
import afzkl.development.mVideoPlayer.SortSettings;
import afzkl.development.mVideoPlayer.database.VideoDatabase;
import afzkl.development.mVideoPlayer.libraryscanner.VideoItem;
import afzkl.development.mVideoPlayer.util.MediaUtils;
import afzkl.development.mVideoPlayer.util.ThumbnailCache;

import org.apache.commons.io.FilenameUtils;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import java.io.File;

@SuppressLint("NewApi")
public class RenameFileDialog extends DialogFragment implements
		DialogInterface.OnClickListener {
	
	// the original file path
	private String path;
	
	/**
	 * Created in onCreateDialog and read in onClick.
	 */
	private EditText nameInput;
	
	public RenameFileDialog(){
		super();
	}
	
	/**
	 * Keeps the path in the fragment arguments, from which onCreate reads it back.
	 */
	public static RenameFileDialog newInstance(String path){
		final RenameFileDialog f = new RenameFileDialog();
		
		final Bundle extras = new Bundle();
		
		extras.putString("path", path);
		
		f.setArguments(extras);
		
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		final Bundle args = getArguments();
		
		if(args != null){
			path = args.getString("path");
		}
	}	
	
	/**
	 * Returns the new path on success. It returns null when the target already exists or the
	 * rename fails, with a toast in either case. Sidecar files are found and their new names
	 * worked out before the video moves, since the lookup uses the old path.
	 */
	private String renameFile(String orgPath, String newName) {
		
		final VideoDatabase vdb = VideoDatabase.getInstance(getActivity());
		
		final File orgFile = new File(orgPath);
		
		// get the subtitle file
		File[] subtitle = MediaUtils.getSubtitleFiles(getActivity(), orgPath);

		final File bookmarkFile = MediaUtils.findBookmarkFile(orgPath);
		final File contextBookmarkFile = MediaUtils.findBookmarkFile(getActivity(), orgPath);

		// The target stays in the original folder and uses the typed name whole, extension
		// included. Example: /videos/a.mkv with b.mkv gives /videos/b.mkv.
		File newFile = new File(orgFile.getParent() + "/" + newName);
		File[] newSubtitleFile = null;
		File newBookmarkFile = null;
		File newContextBookmarkFile = null;
		
		// An existing target is not overwritten: nothing is renamed and null is returned.
		if (newFile.exists()) {

			// show message
			Toast.makeText(getActivity(), R.string.dialog_rename_file_already_exists, Toast.LENGTH_LONG)
				.show();

		} else {
			
			// get the new file name
			String newFileName = newFile.getName();

			if (newFileName.startsWith(".")) {
				// we have a file that is hidden, so only cut off
				// the part after the last period
				try {
					// Example: .clip.mkv becomes .clip.
					newFileName = newFileName.substring(0,
							newFileName.lastIndexOf("."));
					
				} catch (Exception e) {

				}

			} else
				newFileName = FilenameUtils.getBaseName(newFileName);
			
			
			if (subtitle != null) {
				// the original subtitle file
				File srt = null;

				// the new subtitle files
				File[] newSrt = new File[subtitle.length];

				for (int i = 0; i < subtitle.length; i++) {

					srt = subtitle[i];

					String ext = FilenameUtils.getExtension(srt.getPath());

					// Each subtitle keeps its own folder and extension under the new base name, so
					// a.srt becomes b.srt.
					newSrt[i] = new File(srt.getParent(), newFileName + "." + ext);

				}
				
				newSubtitleFile = newSrt;

			}
			
			if(bookmarkFile != null) {
				
				final String ext = FilenameUtils.getExtension(bookmarkFile.getPath());
				
				newBookmarkFile = new File(bookmarkFile.getParent(), newFileName+"."+ext);
			}

			if(contextBookmarkFile != null) {
				
				final String ext = FilenameUtils.getExtension(contextBookmarkFile.getPath());
				
				newContextBookmarkFile = new File(contextBookmarkFile.getParent(), newFileName+"."+ext);
			}

			// Sidecars, thumbnail and database are changed only once the video itself has moved.
			// If this rename fails, nothing else changes.
			if (orgFile.renameTo(newFile)) {

				if (subtitle != null && newSubtitleFile != null) {

					// also rename the srt file
					for (int i = 0; i < subtitle.length; i++) {
						subtitle[i].renameTo(newSubtitleFile[i]);
					}

				}
				
				if(bookmarkFile != null && newBookmarkFile != null){
					// also rename bookmark file
					bookmarkFile.renameTo(newBookmarkFile);
				}
				
				if(contextBookmarkFile != null && newContextBookmarkFile != null){
					// also rename bookmark file
					contextBookmarkFile.renameTo(newContextBookmarkFile);
				}
				
				// rename thumbnail
				ThumbnailCache.renameThumbnail(getActivity(), orgFile.getPath(), newFile.getPath());
				
				// we have to notify the library scanner of this change
				final VideoItem video = new VideoItem(newFile.getPath());
				video.setFilename(newFile.getName());

				// The type is looked up by the old path, because the database row is not updated
				// until the next step.
				if(vdb.getVideoType(orgFile.getPath()) == 2){
					// also set a new folder name
					video.setTitle(MediaUtils.getFileName(newFile.getPath(), false));
				}

				// The row stored under the old path is rewritten from the new VideoItem.
				vdb.updateVideo(video, orgFile.getPath());
				
				return newFile.getPath();

			}else{
				// show message
				Toast.makeText(getActivity(), R.string.dialog_rename_error, Toast.LENGTH_SHORT)
					.show();
			}
		}
		
		return null;
	}
	
	/**
	 * Reload VideoInfoFragment with the new path and pop the fragments from the back stack
	 */
	private void refreshVideoInfo(String newPath){
		// The info fragment is switched only when the rename succeeded and it still shows the old
		// path. The SortSettings notice goes out even when newPath is null.
		final VideoInfoFragment vi = (VideoInfoFragment)getFragmentManager().
				findFragmentByTag("fragment_video_info");
		
		if(newPath != null
				&& vi != null && vi.isCurrentPath(path)){
			vi.replacePath(path, newPath);
		}
		
		SortSettings.getInstance().notifyChanged(false, 
				new String[]{"fragment_video_info", "fragment_browse", "fragment_videos", "fragment_folders"});
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {

		// Cancel shares this listener and falls through with no effect.
		if (which == AlertDialog.BUTTON_POSITIVE) {
			
			// check if extension was removed from file
			final boolean orgHasExtension = FilenameUtils.getExtension(path) != null;
			final boolean newHasExtension = FilenameUtils.getExtension(nameInput.getText().toString()) != null;
			
			// renameFile returns null on failure, which tells refreshVideoInfo to leave the info
			// fragment alone.
			refreshVideoInfo(renameFile(path, nameInput.getText().toString()));

		}
	}


	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		final AlertDialog.Builder builder = new AlertDialog.Builder(
				getActivity());
		
		builder.setTitle(R.string.dialog_rename_file_title);
		
		final View v = ((LayoutInflater)getActivity().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_rename, null, false);
		
		builder.setView(v);
		
		nameInput = (EditText)v.findViewById(R.id.dialog_rename_edittext);
		// The field is prefilled from the current path through getFileName.
		nameInput.setText(MediaUtils.getFileName(path, true));

		builder.setPositiveButton(R.string.button_ok, this);
		builder.setNegativeButton(R.string.button_cancel, this);

		final AlertDialog dialog = builder.create();

		return dialog;
	}
	
	
}
