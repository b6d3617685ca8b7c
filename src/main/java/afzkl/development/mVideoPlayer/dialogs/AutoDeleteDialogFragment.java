/*
 * Finds stored video paths whose files no longer exist and offers a multiple-choice dialog for
 * removing them from the database. onCreate gathers the missing paths and creates the Handler;
 * onCreateDialog lists their file names, all checked, under a header row. The remove button leads
 * to deleteChecked, which runs DeleteFilesTask on a new thread; that task reads pendingFiles and
 * fileStore from this fragment and posts DeleteCompleteCallback through handler.
 */
package afzkl.development.mVideoPlayer.dialogs;

import afzkl.development.mVideoPlayer.R;
import afzkl.development.mVideoPlayer.database.VideoDatabase;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;

public class AutoDeleteDialogFragment extends DialogFragment {
	
	private Activity activity;
	VideoDatabase fileStore;
	Handler handler;
	/**
	 * Full paths whose files were missing when onCreate ran, in the order the database returned
	 * them.
	 */
	ArrayList pendingFiles;
	
	
	void deleteChecked(SparseBooleanArray checkedItemPositions)
	{
		// A new thread per call keeps the database deletes off the UI thread.
		new Thread(new DeleteFilesTask(this, checkedItemPositions)).start();
	}
	
	
	/**
	 * Stops at the first path whose file is missing, so it can return before checking every path.
	 */
	public static final boolean hasMissingFiles(Context context)
	{
		String[] files = VideoDatabase.getInstance(context).getPathsInFolder(null);
		boolean hasMissing = false;
		
		for (String file : files)
		{
			if (!new File(file).exists())
			{
				hasMissing = true;
				break;
			}
		}
		
		return hasMissing;
	}
	

	private void loadPendingFiles(Context context)
	{
		fileStore = VideoDatabase.getInstance(context.getApplicationContext());
		// Created in onCreate, so it posts to that thread's looper, which is where
		// DeleteCompleteCallback will run.
		handler = new Handler();
		String[] files = fileStore.getPathsInFolder(null);
	
		//Get which files are non-existent
		ArrayList pendingFiles = new ArrayList();
		for (String file : files)
		{
			if (!new File(file).exists())
				pendingFiles.add(file);
		}

		this.pendingFiles = pendingFiles;
	}
	
	
	
	@Override
	public void onCreate(Bundle savedInstanceState){
	    super.onCreate(savedInstanceState);
	    activity = getActivity();
	    
	    loadPendingFiles(activity);
	}
	

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
	    
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		
		// Only the file names are shown; the full paths stay in pendingFiles.
		String[] items = new String[pendingFiles.size()];
		
		for (int i = 0; i < pendingFiles.size(); i++)
			items[i] = new File((String) pendingFiles.get(i)).getName();
		
		builder.setTitle(R.string.dialog_auto_delete_videos_title);
		ListView listView = new ListView(getActivity());
		builder.setView(listView);
		
		View headerView = LayoutInflater.from(getActivity()).
				inflate(R.layout.dialog_auto_delete_header, listView, false);

		// The header cannot be selected and takes row 0, which moves every file down one row.
		listView.addHeaderView(headerView, null, false);
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		listView.setAdapter(new ArrayAdapter(getActivity(),
				R.layout.list_multiple_choice, items));
		
		// After a header is added, getAdapter returns a wrapper whose count includes it. With 3
		// missing files the count is 4, so rows 0 to 3 are checked and the files sit at rows 1 to
		// 3.
		for (int i = 0; i < listView.getAdapter().getCount(); i++)
			listView.setItemChecked(i, true);
	    
	    builder.setPositiveButton(R.string.button_remove, new AutoDeleteConfirmListener(this, listView));
	    // A null listener means cancel just closes the dialog.
	    builder.setNegativeButton(R.string.button_cancel, null);  
	    
	    return builder.create();
	}
	
}
