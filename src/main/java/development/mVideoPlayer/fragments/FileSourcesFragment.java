/*
 * Keeps the list of source folders in default shared preferences as one string under a single key.
 * onActivityCreated loads that list into a FileListAdapter. New folders arrive through the
 * embedded browser's current folder (the button, non-mobile) or through onFileSelected from
 * FileBrowserDialog (the menu, mobile). Tapping a row removes it on non-mobile. Every change is
 * saved right away.
 */
package development.mVideoPlayer.fragments;

import afzkl.development.mVideoPlayer.App;
import afzkl.development.mVideoPlayer.R;
import afzkl.development.mVideoPlayer.libraryscanner.LibraryScanner;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public class FileSourcesFragment extends Fragment implements
		OnFileSelectedListener, View.OnClickListener, AdapterView.OnItemClickListener {
	
	ListView listView;
	TextView emptyView;
	Button addFolderButton;
	
	FileListAdapter sourcesAdapter;
	
	public static FileSourcesFragment newInstance() {
		return new FileSourcesFragment();
	}
	
	/**
	 * Joins the paths with newlines. For example, [/a, /b] is saved as "/a\n/b", and an empty list
	 * writes an empty string. commit writes at once.
	 */
	final void saveSources() {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(getActivity());
		SharedPreferences.Editor editor = sp.edit();
		
		ArrayList<File> sources = sourcesAdapter.getFiles();
		if (sources != null) {
			String files = "";
			
			for (File f : sources) {
				files += f.getPath() + "\n";
			}
			
			if (files.endsWith("\n"))
				files = files.substring(0, files.length() - 1);
			
			editor.putString("identification_file_sources_v2", files);
			editor.commit();
		}
	}
	
	/**
	 * A missing or blank value gives an empty list. Otherwise "/a\n/b" splits into ["/a", "/b"].
	 */
	private ArrayList loadSources() {
		ArrayList result;
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(getActivity());
		
		// sources are stored as one path per line
		String paths = sp.getString("identification_file_sources_v2", null);
		if (paths != null && !paths.trim().equals("")) {
			result = new ArrayList();
			result.addAll(Arrays.asList(paths.split("\n")));
		} else {
			result = new ArrayList();
		}
		return result;
	}
	
	final boolean isMobileLayout() {
		return getResources().getBoolean(R.bool.is_mobile_layout);
	}
	
	@Override
	public void onFileSelected(int id, File file) {
		App.logDebug("file selected " + file.getPath());
		// Saved straight after the add so that the preference matches the list.
		sourcesAdapter.addFile(file);
		saveSources();
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setHasOptionsMenu(true);
		// Built here rather than in onCreateView, after listView has been set there.
		sourcesAdapter = new FileListAdapter(this, getActivity(), loadSources());
		listView.setAdapter(sourcesAdapter);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// The button only exists on the non-mobile layout. When the browser is on the storage
			// list its current directory is null, and nothing is added.
			case R.id.button_add_folder:
				FileBrowserFragment browser = (FileBrowserFragment) getChildFragmentManager()
						.findFragmentById(R.id.fragment_file_browser);
				if (browser.getCurrentDirectory() != null) {
					sourcesAdapter.addFile(browser.getCurrentDirectory());
					saveSources();
				}
				break;
		}
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// The add action is only on mobile, and it uses id 0, the id onOptionsItemSelected checks.
		if (isMobileLayout()) {
			menu.add(0, 0, 0, "Add").setIcon(R.drawable.ic_action_add)
					.setShowAsAction(
							MenuItem.SHOW_AS_ACTION_ALWAYS
									| MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		}
		super.onCreateOptionsMenu(menu, inflater);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_file_sources, container,
				false);
		this.listView = (ListView) v.findViewById(R.id.listview);
		this.emptyView = (TextView) v.findViewById(R.id.emptyview);
		// Tap-to-remove is wired only on the non-mobile layout.
		if (!isMobileLayout()) {
			this.listView.setOnItemClickListener(this);
		}
		this.listView.setEmptyView(emptyView);
		if (!isMobileLayout()) {
			this.addFolderButton = (Button) v
					.findViewById(R.id.button_add_folder);
			this.addFolderButton.setOnClickListener(this);
			
			TextView header = (TextView) v.findViewById(android.R.id.title);
			TextView instruction = (TextView) v
					.findViewById(android.R.id.text1);
			
			header.setTypeface(App.robotoLight);
			instruction.setTypeface(App.robotoRegular);
			
			emptyView.setTypeface(App.robotoRegular);
		}
		return v;
	}
	
	@Override
	public void onItemClick(AdapterView l, View v, int position, long id) {
		// Removes the file at the tapped position and then saves the shorter list.
		sourcesAdapter.removeFile(sourcesAdapter.getFile(position));
		saveSources();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == 0) {
			FragmentTransaction ft = getActivity().getFragmentManager()
					.beginTransaction();
			// Any earlier dialog under "file_dialog" is removed before the new browser dialog is
			// shown.
			Fragment prev = getFragmentManager().findFragmentByTag(
					"file_dialog");
			if (prev != null) {
				ft.remove(prev);
			}
			
			FileBrowserDialog.newInstanceFor(
					0, null,
					LibraryScanner.VIDEO_EXTENSIONS).show(ft, "file_dialog");
			return true;
		}else
			return super.onOptionsItemSelected(item);
	}
	
}
