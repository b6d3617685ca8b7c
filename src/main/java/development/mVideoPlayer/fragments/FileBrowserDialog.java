/*
 * A dialog for browsing device storage and picking a file or a directory, which it reports to the
 * host activity and to an optional extra listener. navigateTo builds the list for currentDir, or
 * the list of storage roots when currentDir is null, and hands it to FileBrowserDialogAdapter. The
 * list starts with a "..." parent entry, and a stack of scroll positions brings back the earlier
 * position when going up. The current path and isBrowsingRoot survive recreation through the saved
 * instance state. In file mode a tap on a file selects it; in directory mode (mode 0) the OK
 * button selects the directory being shown.
 */
package development.mVideoPlayer.fragments;

import afzkl.development.mVideoPlayer.R;
import afzkl.development.mVideoPlayer.data_objects.Dimensions;
import afzkl.development.mVideoPlayer.util.StorageRoot;
import afzkl.development.mVideoPlayer.util.StorageUtils;

import org.apache.commons.io.IOCase;
import org.apache.commons.io.filefilter.AndFileFilter;
import org.apache.commons.io.filefilter.DirectoryFileFilter;
import org.apache.commons.io.filefilter.FileFileFilter;
import org.apache.commons.io.filefilter.IOFileFilter;
import org.apache.commons.io.filefilter.OrFileFilter;
import org.apache.commons.io.filefilter.SuffixFileFilter;

import android.app.Activity;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collections;

public class FileBrowserDialog extends DialogFragment implements View.OnClickListener, AdapterView.OnItemClickListener
{
	private Button okButton;
	private Button cancelButton;
	private TextView pathText;
	private ImageButton resetButton;
	private ListView fileList;
	
	private int dialogId = 0;
	// 0 picks a directory, any other mode picks a file
	private int mode = 1;
	private String startDir = null;
	private String[] filters = null;
	
	private FileBrowserDialogAdapter adapter;
	private FileFilter fileFilter;
	
	private File currentDir = null;
	private StorageRoot[] storageRoots = null;
	private boolean isBrowsingRoot = false;
	
	/**
	 * Holds Dimensions entries, with width as the first visible position and height as its pixel
	 * offset. One is pushed on each move into a new directory and popped when a "..." entry is
	 * used.
	 */
	private ArrayList scrollStack = new ArrayList();
	
	private OnFileSelectedListener activityListener;
	/**
	 * The extra listener set through setListener, called after the activity's listener on each
	 * selection.
	 */
	private OnFileSelectedListener listener;
	
	/**
	 * Every argument goes into the Bundle so onCreate can read it back when the dialog is
	 * recreated.
	 */
	public static FileBrowserDialog newInstance(int dialogId, int mode, String startDir, String[] filters)
	{
		FileBrowserDialog f = new FileBrowserDialog();
		
		Bundle args = new Bundle();
        args.putInt("dialog_id", dialogId);
        args.putStringArray("filter", filters);
        args.putInt("mode", mode);
        args.putString("start_dir", startDir);
        f.setArguments(args);
        
		return f;
	}
	
	/**
	 * Uses dialog id 0, for callers that do not need to tell several dialogs apart.
	 */
	public static FileBrowserDialog newInstanceFor(int mode, String startDir, String[] filters)
	{
		return newInstance(0, mode, startDir, filters);
	}
	
	private void updatePathLabel()
	{
		if (currentDir == null) {
			pathText.setText(R.string.file_browser_device_storage);
		}
		else {
			pathText.setText(currentDir.getAbsolutePath());
		}
	}
	
	/**
	 * Rebuilds the list for dir, or the storage-root list when dir is null. restoreScroll pops the
	 * saved position, which is used when going up; otherwise the old position is pushed if the
	 * directory changed. replaceAdapter builds a new adapter instead of swapping its items.
	 */
	private void navigateTo(File dir, boolean restoreScroll, boolean replaceAdapter)
	{
		int firstVisible = 0;
		int top = 0, bottom = 0;
		
		ArrayList items = new ArrayList();
		
		// Compared before currentDir is overwritten; going from null to null counts as no change,
		// so no scroll position is pushed.
		boolean dirChange = (currentDir == null ? dir != null : !currentDir.equals(dir));
		
		currentDir = dir;
		updatePathLabel();
		
		// Storage roots are looked up once and reused on every later navigation.
		if (storageRoots == null) {
			storageRoots = StorageUtils.getStorageRoots(true);
		}
		
		// At the storage list each root is shown as a type 3 entry; roots of a type other than 0,
		// 1 or 3 get no label.
		if (currentDir == null) {
			FileItem fi;
			// Cleared here, so leaving the "/" root for the storage list ends root-browsing mode.
			isBrowsingRoot = false;
			for (StorageRoot rt : storageRoots) {
				fi = new FileItem(new File(rt.getPath()), 3);
				switch(rt.getType()) {
					case 0:
						fi.setLabel(getString(R.string.file_browser_internal_storage));
						break;
					case 1:
						fi.setLabel(getString(R.string.file_browser_external_storage));
						break;
					case 3:
						fi.setLabel(getString(R.string.file_browser_root));
						break;
				}
				items.add(fi);
			}
		}
		else if (!currentDir.isDirectory()) {
			// A path that is not a directory leaves the list as it was, though currentDir and the
			// path label have already changed.
			return;
		}
		else {
			if (fileFilter == null) {
				// Built once, because filters are fixed after onCreate.
				fileFilter = createFileFilter();
			}
			// Get all files in current dir.
			File[] list = currentDir.listFiles(fileFilter);
			if (list != null) {
				for (File f : list) {
					items.add(new FileItem(f, 0));
				}
			}
			// Sorted before the "..." entry is inserted, so that entry stays first.
			Collections.sort(items);
			
			// Add parent button.
			File parent = currentDir.getParentFile();
			int type = -1;
			boolean isStorageDir = StorageUtils.isStorageRoot(storageRoots, currentDir.getAbsolutePath());
			if (isStorageDir)
				type = StorageUtils.getStorageRootType(storageRoots, currentDir.getAbsolutePath());
			// At a storage root the "..." entry leads back to the storage list (null file).
			// Opening the "/" root (type 3) sets isBrowsingRoot; after that, a storage root such
			// as /sdcard reached from "/" gets its real parent instead, so "..." goes back up to
			// "/".
			if (isStorageDir && (!isBrowsingRoot || type == 3)) {
				if (type == 3) isBrowsingRoot = true;
				FileItem fi = new FileItem(null, 1);
				fi.setLabel("...");
				items.add(0, fi);
			}
			else {
				FileItem fi = new FileItem(parent, 1);
				fi.setLabel("...");
				items.add(0, fi);
			}
		}
		
		// The scroll position is read before the adapter changes, while the list still shows the
		// old directory.
		firstVisible = fileList.getFirstVisiblePosition();
		View firstView = fileList.getChildAt(0);
		top = (firstView == null ? 0 : firstView.getTop());
		// The offset is measured from the list's top padding, which setSelectionFromTop expects.
		bottom = (firstView == null ? 0 : top-fileList.getPaddingTop());
		
		if (adapter == null || replaceAdapter) {
			adapter = new FileBrowserDialogAdapter(this, getActivity(), items);
			fileList.setAdapter(adapter);
		}
		else {
			adapter.setItems(items);
		}
		
		if (restoreScroll) {
			if (!scrollStack.isEmpty()) {
				Dimensions d = (Dimensions)scrollStack.get(scrollStack.size()-1);
				fileList.setSelectionFromTop(d.width, d.height);
				scrollStack.remove(scrollStack.size()-1);
			}
		}
		else {
			if (dirChange) scrollStack.add(new Dimensions(firstVisible, bottom));
		}
	}
	
	/**
	 * Directories always pass. With filters, files also pass when their name ends in one of the
	 * suffixes, in any case; without filters, only directories are listed.
	 */
	private FileFilter createFileFilter()
	{
		IOFileFilter dirFilter = DirectoryFileFilter.DIRECTORY;
		if (filters != null) {
			AndFileFilter filterChain = new AndFileFilter();
			filterChain.addFileFilter(FileFileFilter.INSTANCE);
			filterChain.addFileFilter(new SuffixFileFilter(filters, IOCase.INSENSITIVE));
			dirFilter = new OrFileFilter(dirFilter, filterChain);
		}
		return dirFilter;
	}
	
	public void setListener(OnFileSelectedListener listener) {
		this.listener = listener;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (savedInstanceState != null) {
			String path = savedInstanceState.getString("path");
			isBrowsingRoot = savedInstanceState.getBoolean("is_browsing_root");
			if (path != null) currentDir = new File(path);
			else currentDir = null;
		}
		// Runs once the views exist. currentDir comes from the saved state or from onCreate's
		// start directory; null opens the storage list.
		navigateTo(currentDir, false, true);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			activityListener = (OnFileSelectedListener)activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnFileSelectedListener");
        }
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
			case R.id.btn_ok:
				// Only directory mode uses OK, and only once a real directory (not the storage
				// list) is shown.
				if (mode == 0 && currentDir != null) {
					if (activityListener != null) activityListener.onFileSelected(dialogId, currentDir);
					if (listener != null) listener.onFileSelected(dialogId, currentDir);
					dismiss();
				}
				break;
			case R.id.btn_cancel:
				dismiss();
				break;
			case android.R.id.button1:
				// The reset button drops all saved scroll positions, since the path is left
				// behind.
				scrollStack.clear();
				navigateTo(null, false, true);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Holo_Dialog);
		Bundle arguments = getArguments();
        if (arguments != null) {
            dialogId = arguments.getInt("dialog_id");
            mode = arguments.getInt("mode");
            // A start directory is kept only if it exists and is a directory; otherwise browsing
            // starts at the storage list.
            String startDir = arguments.getString("start_dir");
            if (startDir != null) {
            	File f = new File(startDir);
            	if (f.exists() && f.isDirectory()) {
            		this.startDir = startDir;
            		this.currentDir = f;
            	}
            	else {
            		this.startDir = null;
            		this.currentDir = null;
            	}
            }
            else {
            	this.startDir = null;
            	this.currentDir = null;
            }
            filters = arguments.getStringArray("filter");
        }
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dialog_file_browser, container, true);
		fileList = (ListView)view.findViewById(android.R.id.list);
		fileList.setOnItemClickListener(this);
		okButton = (Button)view.findViewById(R.id.btn_ok);
		cancelButton = (Button)view.findViewById(R.id.btn_cancel);
		pathText = (TextView)view.findViewById(android.R.id.text1);
		resetButton = (ImageButton)view.findViewById(android.R.id.button1);
		okButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		resetButton.setOnClickListener(this);
		return view;
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		FileItem item = adapter.getEntry(position);
		// A "..." entry at a storage root carries a null file and leads to the storage list.
		// Scroll is restored only for "..." entries (type 1), so a storage-root entry (type 3)
		// pushes a position instead.
		if (item.file == null) {
			navigateTo(null, item.type == 1, true);
		}
		else if (item.file.isDirectory()) {
			navigateTo(item.file, item.type == 1, true);
		}
		else if (mode != 0) {
			if (activityListener != null) activityListener.onFileSelected(dialogId, item.file);
			if (listener != null) listener.onFileSelected(dialogId, item.file);
			dismiss();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// A null currentDir stores no path, so onActivityCreated restores the storage list.
		if (currentDir != null) outState.putString("path", currentDir.getAbsolutePath());
		outState.putBoolean("is_browsing_root", isBrowsingRoot);
		super.onSaveInstanceState(outState);
	}

}
