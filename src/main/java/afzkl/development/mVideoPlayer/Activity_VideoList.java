/*
 * Shows the video files found under the directories set in the preferences, either grouped by
 * folder or as one flat list, and lets the user play, mark, rename or delete them. A background
 * thread scans the directories into AllInformation, a list of folder rows that each hold their
 * video rows. It then fills in sizes, subtitles, watched flags and resume positions and posts the
 * result to the UI thread through handler. CurrentList is what ListAdapter draws: AllInformation
 * itself or one folder's list in folder mode, and a flattened copy in simple mode. isLoading and
 * cancelLoadingData coordinate the scan with onPause and onResume, and CurrentIndexFolder records
 * which folder is open.
 */
package afzkl.development.mVideoPlayer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.TimeZone;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOCase;
import org.apache.commons.io.filefilter.FileFilterUtils;
import org.apache.commons.io.filefilter.HiddenFileFilter;
import org.apache.commons.io.filefilter.IOFileFilter;
import org.apache.commons.io.filefilter.SuffixFileFilter;

public class Activity_VideoList extends ListActivity {

	Class_ReadWrite RW = new Class_ReadWrite();
	/**
	 * Folder rows from the last scan, each holding its video rows. The scan thread and restoreList
	 * reassign it, and it is cleared when a scan starts or is cancelled. The initial capacity of
	 * 20 is trimmed after a complete scan.
	 */
	ArrayList<Object_VideoListRow> AllInformation = new ArrayList<Object_VideoListRow>(20);
	/**
	 * Rows the adapter shows. It is assigned by reference, so in folder mode it is either
	 * AllInformation or one folder's own list, and edits to it change AllInformation too. In
	 * simple mode it is a separate list whose rows are shared with AllInformation.
	 */
	ArrayList<Object_VideoListRow> CurrentList = new ArrayList<Object_VideoListRow>();
	/**
	 * Full paths of watched videos, read from Watched_List.li, one path per line.
	 */
	ArrayList<String> watchedList = new ArrayList<String>();

	RelativeLayout LoadingScreen;
	RelativeLayout noVideosFound;
	TextView loading_tw;
	boolean resumeVideoPlayback = true;
	/**
	 * Read from the string preference video_listing. It is also the preselected item of the
	 * list-mode dialog, so item i of video_listing_strings stands for mode i.
	 */
	int VideoListing = 1; // 0: Simple Listing, 1: Folder Listing
	boolean debugging = false;
	boolean ShowHiddenFiles = false;
	/**
	 * True from the start of a scan until the scan thread finishes a full scan, or until
	 * onLoadingCancelled runs on the UI thread after a cancel.
	 */
	boolean isLoading = false;
	/**
	 * Set by onPause to stop a running scan. The scan thread checks it after each directory and
	 * before each video.
	 */
	boolean cancelLoadingData = false;
	/**
	 * Created while the activity is constructed on the UI thread, so runnables posted to it from
	 * the scan thread run on the UI thread.
	 */
	Handler handler = new Handler();
	
	
	/**
	 * Item ids for the options menu; onOptionsItemSelected switches on them.
	 */
	static final private int OPTIONMENU_UPDATE = 0;
	static final private int OPTIONMENU_LISTMODE = 1;
	static final private int OPTIONMENU_SEARCH_SUBTITLE = 2;
	static final private int OPTIONMENU_PREFERENCES = 3;
	static final private int OPTIONMENU_HELP = 4;
	/**
	 * Item ids for the per-video context menu, read back in onContextItemSelected.
	 */
	static final private int CONTEXTMENU_PLAYFROMBEGINNING = 0;
	static final private int CONTEXTMENU_MARK_SEEN = 1;
	static final private int CONTEXTMENU_SEARCHSUBTITLE = 2;
	static final private int CONTEXTMENU_RENAME = 3;
	static final private int CONTEXTMENU_DELETE = 4;

	/**
	 * Index into AllInformation of the folder open in folder mode, or -1 at the top level and in
	 * simple mode. A clicked position can serve as this index because the top-level CurrentList is
	 * AllInformation itself.
	 */
	int CurrentIndexFolder = -1;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_video_list);

		Class_GlobalExceptionHandler eHandler = Class_GlobalExceptionHandler.getInstance(getApplicationContext());
		eHandler.CheckErrorAndSendMail(this);
		
		LoadingScreen = (RelativeLayout) findViewById(R.id.LoadingScreen);
		noVideosFound = (RelativeLayout) findViewById(R.id.noVideosFound);

		loading_tw = (TextView) findViewById(R.id.loading_textview);

		loadPreferences();

		ListView lv = getListView();
		// Only video rows get menu items and folder rows get none, so the context actions below
		// always act on a file.
		lv.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
			public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
				AdapterView.AdapterContextMenuInfo menuInfo1 = (AdapterView.AdapterContextMenuInfo) menuInfo;
				// The menu position indexes CurrentList, the list the adapter draws.
				Object_VideoListRow object = CurrentList.get(menuInfo1.position);

				if (object.isFile()) {
					menu.setHeaderTitle(object.getName());
					menu.add(0, CONTEXTMENU_PLAYFROMBEGINNING, 0, "Play from Beginning");
					if (!object.isWatched()) {
						menu.add(0, CONTEXTMENU_MARK_SEEN, 0, "Mark: Watched");
					} else {
						menu.add(0, CONTEXTMENU_MARK_SEEN, 0, "Unmark");
					}
					menu.add(0, CONTEXTMENU_SEARCHSUBTITLE, 0, "Search for Subtile");
					menu.add(0, CONTEXTMENU_RENAME, 0, "Rename");
					menu.add(0, CONTEXTMENU_DELETE, 0, "Delete");
				}
			}
		});

		// A list kept over a rotation is reused. If no list was kept, or the kept list is empty, a
		// fresh scan starts.
		restoreList();

		if (AllInformation.isEmpty()) {
			updateList();
		} else {
			onLoadingFinished(false);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Preferences are reread so that changes made while this screen was in the background
		// apply here.
		loadPreferences();

		if (isLoading) {
			// A scan that onPause cancelled but that has not stopped yet carries on.
			cancelLoadingData = false;
		} else if (!AllInformation.isEmpty()) {
			// Resume positions are reread from the .loc files without scanning again, and then the
			// list is redrawn.
			UpdateResumeList();
			onLoadingFinished(false);
		} else {
			// A scan cancelled by onPause left the list empty, so it is started again.
			updateList();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		// This only flags the scan. The thread notices at its next check, clears both lists and
		// reports through onLoadingCancelled.
		if (isLoading) {
			cancelLoadingData = true;
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	public Object onRetainNonConfigurationInstance() {
		// While a scan is running the list is left unset, so restoreList keeps nothing and
		// onCreate starts a new scan.
		Object_VideoListRotationDump dump = new Object_VideoListRotationDump();
		if (!isLoading) {
			dump.setList(AllInformation);
			dump.setCurrentIndexFolder(CurrentIndexFolder);
		}
		return dump;
	}

	@SuppressWarnings("deprecation")
	private void restoreList() {

		Object data = getLastNonConfigurationInstance();
		if (data != null) {
			Object_VideoListRotationDump dump = (Object_VideoListRotationDump) data;
			if (dump.getList() != null) {
				AllInformation = dump.getList();
				CurrentIndexFolder = dump.getCurrentIndexFolder();
			}
		}
	}

	private void updateList() {

		// The loading screen stays up, with the list and the empty message hidden, until
		// onLoadingFinished or onLoadingCancelled runs.
		LoadingScreen.setVisibility(View.VISIBLE);
		getListView().setVisibility(View.GONE);
		noVideosFound.setVisibility(View.GONE);

		LoadData();
	}

	/** Function which continues to Load the Data */
	private void LoadData() {
		// Does nothing while a scan is already running, so repeated Update presses start only one
		// thread.
		if (!isLoading) {
			isLoading = true;
			// A cancel that came after the previous scan had finished does not stop this one.
			cancelLoadingData = false;

			loading_tw.setText("Searching...");
			// The lists are cleared and a new adapter is set on the UI thread before the thread
			// starts, so nothing stale is shown while scanning.
			AllInformation.clear();
			CurrentList.clear();
			setListAdapter(new ListAdapter(this));

			new Thread(new Runnable() {
				@Override
				public void run() {
					// Load the watched list
					loadWatchedList();

					// Create the Video File Format Filter
					IOFileFilter fFilter = FileFilterUtils.orFileFilter(new SuffixFileFilter(".mp4", IOCase.INSENSITIVE), new SuffixFileFilter(".m4v", IOCase.INSENSITIVE));
					// Together with the line above, this matches .mp4, .m4v, .3gp, .avi and .wmv
					// in any letter case. When hidden files are off, a file must also be visible.
					fFilter = FileFilterUtils.orFileFilter(fFilter, new SuffixFileFilter(".3gp", IOCase.INSENSITIVE));
					fFilter = FileFilterUtils.orFileFilter(fFilter, new SuffixFileFilter(".avi", IOCase.INSENSITIVE));
					fFilter = FileFilterUtils.orFileFilter(fFilter, new SuffixFileFilter(".wmv", IOCase.INSENSITIVE));
					if (!ShowHiddenFiles) {
						fFilter = FileFilterUtils.andFileFilter(HiddenFileFilter.VISIBLE, fFilter);
					}

					// Get the Directory List
					String[] array = PreferenceManager.getDefaultSharedPreferences(Activity_VideoList.this).getString("video_directories", "/sdcard").split(";");

					// Run through all directories
					for (String p : array) {
						// Each directory from the semicolon-separated video_directories preference
						// (default /sdcard) is searched in turn. For example,
						// "/sdcard/Movies;/sdcard/DCIM" gives two searches, each adding to
						// AllInformation. Class_VideoSearch gets null as its first argument when
						// hidden entries are wanted, and the visible-only filter otherwise.
						if (ShowHiddenFiles) {
							AllInformation = new Class_VideoSearch(null, fFilter).search(new File(p), AllInformation);
						} else {
							AllInformation = new Class_VideoSearch(HiddenFileFilter.VISIBLE, fFilter).search(new File(p), AllInformation);
						}

						// Exit when cancelLoadingData is true
						if (cancelLoadingData) {
							// A cancel is checked only after a whole directory has been searched,
							// so a large directory finishes before the scan stops.
							AllInformation.clear();
							CurrentList.clear();
							onLoadingCancelled();
							return;
						}
					}
					
					AllInformation.trimToSize();

					// Total videos over all folders, used as the denominator of the progress text.
					// For folders of 4, 2 and 5 videos it is 11, and the text runs from 1 / 11 to
					// 11 / 11.
					int TotalVideos = LoadVideoCount();
					int CurrentVideo = 0;

					// Names of this app's private files, listed once so that each video's .loc
					// lookup is a search in this list rather than a file-system call.
					ArrayList<String> files = new ArrayList<String>(Arrays.asList(fileList()));

					// Get the subtitle Information etc.
					for (Object_VideoListRow dirObject : AllInformation) {

						// Load information for all videos in the directory
						for (Object_VideoListRow fileObject : dirObject.getList()) {

							// Load all the aditional information
							if (cancelLoadingData) {
								// Checked before each video, so a cancel stops the detail pass
								// within one item.
								AllInformation.clear();
								CurrentList.clear();
								onLoadingCancelled();
								return;
							}

							CurrentVideo++;
							LoadMoreInfo(fileObject, files);

							onUpdateProgress(CurrentVideo, TotalVideos);
						}

						// Load directory information
						LoadMoreInfo(dirObject, files);
					}

					// Sort AllInformation List
					Collections.sort(AllInformation);

					// Delete any .loc files that are unnecessary
					DeleteUnnecessaryLocationFiles();
					
					
					
					// Set the List
					onLoadingFinished(true);

					// Reset variables
					isLoading = false;
				}
			}).start();
		}
	}

	/**
	 * Sums the video count of every folder row. An empty AllInformation gives 0.
	 */
	private int LoadVideoCount() {
		int count = 0;
		for (Object_VideoListRow o : AllInformation) {
			count += o.SizeList();
		}
		return count;
	}

	/**
	 * Fills in the display fields of one row. A folder gets the total size of its videos. A video
	 * gets its size, watched flag, subtitle path and resume position.
	 */
	private void LoadMoreInfo(Object_VideoListRow object, ArrayList<String> files) {

		if (!object.isFile()) {
			// Example: videos of 1,000,000,000 and 500,000,000 bytes sum to 1,500,000,000.
			// byteCountToDisplaySize rounds this down to whole units and shows "1 GB".
			long size = 0;
			for (Object_VideoListRow o : object.getList()) {
				size += new File(o.getPath()).length();
			}
			object.setSize(FileUtils.byteCountToDisplaySize(size));
			return;
		}
		/*
		 * Initialize the default file stuff for the video file
		 */

		// First, create the video file and the subtitle file
		File video = new File(object.getPath());

		// Get the base name depending on wether the filename starts with a '.' or not
		String subtitleName = video.getName();

		// For a name with a leading dot, the text from the last dot on is cut, so ".clip.mp4"
		// gives ".clip". Other names lose their extension through getBaseName, so "Movie.avi"
		// gives "Movie".
		if (subtitleName.startsWith(".")) {
			try {
				subtitleName = subtitleName.substring(0, subtitleName.lastIndexOf("."));
			} catch (Exception e) {
			}
		} else {
			subtitleName = FilenameUtils.getBaseName(subtitleName);
		}

		// The subtitle is looked for only as <base name>.srt in the video's own directory, for
		// example /sdcard/Movies/Movie.srt for /sdcard/Movies/Movie.avi.
		File subtitle = new File(FilenameUtils.getFullPath(object.getPath()) + subtitleName + ".srt");

		object.setSize(FileUtils.byteCountToDisplaySize(video.length()));
		// Watched status matches on the full path, so a file at a different path from the stored
		// one counts as unwatched.
		object.setIsWatched(watchedList.contains(object.getPath()));

		if (subtitle.exists()) {
			// A subtitle with the video's base name exists
			object.setSubtitlePath(subtitle.getPath());

		} else {
			// An empty string, not null, is stored when no subtitle is found.
			object.setSubtitlePath("");
		}

		/*
		 * Now read the file to load the last position seen etc and other stuff like that.
		 */
		if (resumeVideoPlayback) {
			// The resume position is kept in this app's private file <row name>.loc as whole
			// milliseconds; 125000 is shown as "02:05". A file that is missing or can't be read or
			// parsed gives 0 and an empty string, and so does a disabled resume preference.
			if (files.contains(object.getName() + ".loc")) {
				try {
					int position = Integer.parseInt(RW.ReadFromData(this, object.getName() + ".loc"));
					object.setResumePositionMilli(position);
					object.setResumePositionString(this.formatTime(position, false));
				} catch (Exception e) {
					object.setResumePositionMilli(0);
					object.setResumePositionString("");
				}
			} else {
				object.setResumePositionMilli(0);
				object.setResumePositionString("");
			}
		} else {
			object.setResumePositionMilli(0);
			object.setResumePositionString("");
		}
	}

	/**
	 * Replaces watchedList with the lines of Watched_List.li. A missing file or a null read leaves
	 * the previous contents in place.
	 */
	private void loadWatchedList() {
		if (getFileStreamPath("Watched_List.li").exists()) {
			String list = RW.ReadFromData(this, "Watched_List.li");
			if (list == null) return;
			watchedList.clear();
			watchedList.addAll(Arrays.asList(list.split("\n")));
		}
	}

	@SuppressWarnings("deprecation")
	private void UpdateListViewWithNewInformation(ArrayList<Object_VideoListRow> List) {
		// A null list only shows a toast and leaves the current list on screen.
		if (List == null) {
			Toast.makeText(this, "An error occured, try to reload the list.", Toast.LENGTH_LONG).show();
		} else {

			// The title names the open folder only while CurrentIndexFolder is a valid
			// AllInformation index.
			if (CurrentIndexFolder > -1 && CurrentIndexFolder < AllInformation.size()) {
				setTitle("mVideoPlayer - " + AllInformation.get(CurrentIndexFolder).getName());
			} else {
				setTitle("mVideoPlayer");
			}

			// Sorts the given list in place, so sorting a folder's list also reorders it inside
			// AllInformation. A new adapter is needed because ListAdapter binds to the CurrentList
			// object that exists when it is constructed.
			Collections.sort(List);
			CurrentList = List;
			setListAdapter(new ListAdapter(this));
		}
	}

	/**
	 * Rereads every video's .loc file without rescanning, as onResume needs, so the rows show the
	 * positions stored now. Unlike LoadMoreInfo, a file that can't be parsed gives position 0 with
	 * the string "00:00".
	 */
	private void UpdateResumeList() {
		/*
		 * Now read the file to load the last position seen etc and other stuff like that.
		 */

		ArrayList<String> files = new ArrayList<String>(Arrays.asList(fileList()));

		for (Object_VideoListRow all : AllInformation) {
			for (Object_VideoListRow o : all.getList()) {
				if (o.isFile()) {

					if (resumeVideoPlayback) {
						if (files.contains(o.getName() + ".loc")) {
							int position = 0;
							try {
								position = Integer.parseInt(RW.ReadFromData(this, o.getName() + ".loc"));
							} catch (Exception e) {
								e.printStackTrace();
							}
							o.setResumePositionMilli(position);
							o.setResumePositionString(this.formatTime(position, false));
						} else {
							o.setResumePositionMilli(0);
							o.setResumePositionString("");
						}
					} else {
						o.setResumePositionMilli(0);
						o.setResumePositionString("");
					}
				}
			}
		}
	}

	/**
	 * Removes stale resume files: every private file with extension loc whose base name is not the
	 * name of a scanned video, such as Old.loc when no video is named Old. Names are gathered on
	 * the calling thread and deletion runs on a new thread. An empty AllInformation skips deletion
	 * entirely.
	 */
	public void DeleteUnnecessaryLocationFiles() {
		if (!AllInformation.isEmpty()) {
			// Collect all the videonames in a single arraylist
			final ArrayList<String> VideoNameList = new ArrayList<String>();

			for (Object_VideoListRow o : AllInformation) {
				// Load information for all videos in the directory
				for (Object_VideoListRow p : o.getList()) {
					VideoNameList.add(p.getName());
				}
			}

			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						ArrayList<String> FilesInData = new ArrayList<String>(Arrays.asList(fileList()));

						for (String fileLoc : FilesInData) {
							if (!VideoNameList.contains(FilenameUtils.getBaseName(fileLoc))) {
								if (FilenameUtils.getExtension(fileLoc).equals("loc")) {
									deleteFile(fileLoc);
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).start();
		}
	}

	/**
	 * Flattens all folders into a new list for simple mode. The rows are the same objects as in
	 * AllInformation, so marking one updates both views.
	 */
	public ArrayList<Object_VideoListRow> getSimpleVideoList() {
		ArrayList<Object_VideoListRow> list = new ArrayList<Object_VideoListRow>();
		for (Object_VideoListRow all : AllInformation) {
			list.addAll(all.getList());
		}
		return list;
	}

	/**
	 * Overwrites Watched_List.li with the full path of every watched video, each followed by a
	 * newline. Nothing is written while AllInformation is empty.
	 */
	private void saveWatchedList() {
		if (!AllInformation.isEmpty()) {
			StringBuilder str = new StringBuilder();

			for (Object_VideoListRow all : AllInformation) {
				for (Object_VideoListRow video : all.getList()) {
					if (video.isWatched()) {
						str.append(video.getPath() + "\n");
					}
				}
			}

			RW.WriteToData(this, "Watched_List.li", str.toString());
		}
	}

	/**
	 * video_listing is a string preference and is parsed to the 0/1 mode. The defaults are resume
	 * on, folder mode, and hidden files off.
	 */
	private void loadPreferences() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		resumeVideoPlayback = prefs.getBoolean("resume_videoplayback", true);
		VideoListing = Integer.parseInt(prefs.getString("video_listing", "1"));
		ShowHiddenFiles = prefs.getBoolean("show_hidden_files", false);
	}

	/**
	 * Each row fades in from transparent while sliding down from one of its own heights above,
	 * both over 200 ms. With a delay of 0.5, each row starts 100 ms after the previous one.
	 */
	private void animateListView() {
		AnimationSet set = new AnimationSet(true);

		Animation animation = new AlphaAnimation(0.0f, 1.0f);
		animation.setDuration(200);
		set.addAnimation(animation);

		animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f);

		animation.setDuration(200);
		set.addAnimation(animation);

		LayoutAnimationController controller = new LayoutAnimationController(set, 0.5f);
		getListView().setLayoutAnimation(controller);
	}

	/**
	 * Renames the video at a CurrentList position to EnteredText in the same directory, then
	 * renames its subtitle to match. Nothing happens when the target name already exists. If the
	 * video rename fails, the subtitle is left alone.
	 */
	private void renameFiles(String EnteredText, int position) {
		File oldVideoFile = new File(CurrentList.get(position).getPath());
		File oldSubtitleFile = new File(CurrentList.get(position).getSubtitlePath());
		File newVideoFile = new File(oldVideoFile.getParent() + "/" + EnteredText);
		File newSubtitleFile = null;

		// Check if the new file name (including extension) already exists
		if (newVideoFile.exists()) {
			Toast.makeText(Activity_VideoList.this, "A file with the specified name already exists.", Toast.LENGTH_LONG).show();

		} else {
			// Rename the original video file
			if (!oldVideoFile.renameTo(newVideoFile)) {
				Toast.makeText(Activity_VideoList.this, "Unable to Rename Video File.", Toast.LENGTH_SHORT).show();
			} else {
				// Update the list item to contain the new file reference
				// Name, Extension and Path
				CurrentList.get(position).setPath(newVideoFile.getPath());

				// The row name drops one leading dot and then the extension, so ".clip.mp4"
				// becomes "clip".
				String newName = newVideoFile.getName();
				if (newName.startsWith(".")) {
					newName = newName.substring(1);
				}
				newName = FilenameUtils.getBaseName(newName);

				CurrentList.get(position).setName(newName);
				CurrentList.get(position).setExtension(FilenameUtils.getExtension(newVideoFile.getPath()));

				// The subtitle keeps its own extension and takes the new video's base name.
				// Movie.avi with Movie.srt, renamed to Film.mp4, gives Film.srt.
				if (oldSubtitleFile.exists() && oldSubtitleFile.isFile()) {
					String ext = FilenameUtils.getExtension(oldSubtitleFile.getPath());
					String name = FilenameUtils.getBaseName(newVideoFile.getPath());
					newSubtitleFile = new File(newVideoFile.getParent() + "/" + name + "." + ext);

				}

				if (newSubtitleFile != null) {
					// The video file has been successfully renamed. Now try to
					// rename the subtitle
					if (!oldSubtitleFile.renameTo(newSubtitleFile)) {
						Toast.makeText(Activity_VideoList.this, "Unable to Rename Subtitle File.", Toast.LENGTH_SHORT).show();
					} else {
						CurrentList.get(position).setSubtitlePath(newSubtitleFile.getPath());
					}
				}
			}
		}
	}

	/**
	 * Formats a millisecond count as a duration by treating it as a time after the epoch in GMT,
	 * so no time-zone shift enters. Below one hour (3600000 ms) the form is mm:ss, so 125000 gives
	 * 02:05. From one hour on, or when forceHours is set, the form is HH:mm:ss, so 3725000 gives
	 * 01:02:05.
	 */
	private String formatTime(int timeMilli, boolean forceHours) {
		SimpleDateFormat sdf;
		if (forceHours) {
			sdf = new SimpleDateFormat("HH:mm:ss");
		} else {
			if (timeMilli >= 3600000) {
				sdf = new SimpleDateFormat("HH:mm:ss");
			} else {
				sdf = new SimpleDateFormat("mm:ss");
			}
		}
		sdf.setTimeZone(TimeZone.getTimeZone("GMT+0"));
		return sdf.format(new Date(timeMilli));
	}

	@Override
	public boolean onContextItemSelected(MenuItem aItem) {

		// Every action's position indexes CurrentList as it was when the menu opened.
		final AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) aItem.getMenuInfo();

		switch (aItem.getItemId()) {
			case CONTEXTMENU_PLAYFROMBEGINNING:
				Intent i = new Intent(Activity_VideoList.this, Activity_VideoPlayer.class);
				i.putExtra("VideoPath", CurrentList.get(menuInfo.position).getPath());
				i.putExtra("ResumePosition", 0);
				startActivity(i);
				return true;

			case CONTEXTMENU_MARK_SEEN:
				// Toggles the flag on the shared row, redraws, then saves the whole watched list.
				if (CurrentList.get(menuInfo.position).isWatched()) {
					CurrentList.get(menuInfo.position).setIsWatched(false);
				} else {
					CurrentList.get(menuInfo.position).setIsWatched(true);
				}

				setListAdapter(new ListAdapter(this));

				// saveWatchedList writes a file, so it runs on a new thread.
				new Thread(new Runnable() {

					@Override
					public void run() {
						saveWatchedList();
					}
				}).start();

				return true;

			case CONTEXTMENU_SEARCHSUBTITLE:
				Intent subtitleSearchIntent = new Intent(Activity_VideoList.this, Activity_SubtitleSearch.class);
				subtitleSearchIntent.putExtra("releaseName", CurrentList.get(menuInfo.position).getName());
				startActivity(subtitleSearchIntent);
				return true;

			case CONTEXTMENU_RENAME:
				// The old extension is captured now so the dialog can compare it with the
				// extension of the typed name.
				final String oldExtension = CurrentList.get(menuInfo.position).getExtension();
				final File oldVideoFile = new File(CurrentList.get(menuInfo.position).getPath());

				LayoutInflater inflater = getLayoutInflater();
				View layout = inflater.inflate(R.layout.dialog_rename, (ViewGroup) findViewById(R.id.Id_RenameDialog_layout_root));

				final EditText eText = (EditText) layout.findViewById(R.id.Id_RenameDialog_NewFilename_EditText);
				// The layout is shared with the newer rename dialog; this screen shows its own field.
				layout.findViewById(R.id.dialog_rename_edittext).setVisibility(View.GONE);
				eText.setVisibility(View.VISIBLE);
				// Prefills the full current file name, extension included.
				eText.setText(oldVideoFile.getName());

				AlertDialog.Builder builder = new AlertDialog.Builder(Activity_VideoList.this);
				builder.setView(layout);
				builder.setTitle("Rename");
				builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						// A changed extension, including one removed entirely, asks for a second
						// confirmation before renameFiles runs. Either path rebuilds the adapter
						// to show the new name.
						String newExtension = FilenameUtils.getExtension(eText.getText().toString());
						if (!oldExtension.equals(newExtension)) {
							AlertDialog.Builder confirm = new AlertDialog.Builder(Activity_VideoList.this);
							confirm.setTitle("Warning");
							confirm.setIcon(android.R.drawable.ic_dialog_alert);
							confirm.setMessage("Are you sure you want to change the file extension of this file from '" + oldExtension + "' to '" + newExtension + "'?");
							confirm.setPositiveButton("OK", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									renameFiles(eText.getText().toString(), menuInfo.position);
									setListAdapter(new ListAdapter(Activity_VideoList.this));
								}
							});
							confirm.setNegativeButton("Cancel", null);
							confirm.show();
						} else {
							renameFiles(eText.getText().toString(), menuInfo.position);
							setListAdapter(new ListAdapter(Activity_VideoList.this));
						}
					}
				});

				builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

				builder.show();

				return true;

			case CONTEXTMENU_DELETE:
				// File objects are taken now. The subtitle path may be empty, which is why
				// hasSubtitle is checked before that file is deleted.
				final File videoToDelete = new File(CurrentList.get(menuInfo.position).getPath());
				final File subToDelete = new File(CurrentList.get(menuInfo.position).getSubtitlePath());

				AlertDialog.Builder alert = new AlertDialog.Builder(Activity_VideoList.this);

				alert.setTitle("Confirmation");
				if (CurrentList.get(menuInfo.position).hasSubtitle()) {
					alert.setMessage("Are you sure you want to delete this video and its subtitle?");
				} else {
					alert.setMessage("Are you sure you want to delete this video?");
				}

				alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						boolean success1 = false;
						boolean success2 = false;

						// Try to delete the video
						if (videoToDelete.exists()) {
							success1 = videoToDelete.delete();

							// Get name of video bookmark file and delete it as well
							String BookmarkFileName = new File(CurrentList.get(menuInfo.position).getPath()).getName();

							if (BookmarkFileName.startsWith(".")) {
								try {
									BookmarkFileName = BookmarkFileName.substring(0, BookmarkFileName.lastIndexOf("."));
								} catch (Exception e) {
								}
							} else {
								BookmarkFileName = FilenameUtils.getBaseName(BookmarkFileName);
							}

							BookmarkFileName = FilenameUtils.getFullPath(CurrentList.get(menuInfo.position).getPath()) + BookmarkFileName + ".bkm";

							new File(BookmarkFileName).delete();
						}

						// Try to delete the subtitle
						if (CurrentList.get(menuInfo.position).hasSubtitle() && subToDelete.exists() && subToDelete.isFile()) {
							success2 = subToDelete.delete();
						}

						// The row is removed only when the video file itself was deleted. A
						// deleted subtitle alone changes no row.
						if (success1) {
							// Video has been deleted, now remove it from the
							// list
							Object_VideoListRow removed = CurrentList.remove(menuInfo.position);
							// In flat mode CurrentList is a copy, so the row is also taken out of its
							// folder in AllInformation (and an emptied folder with it).
							if (VideoListing == 0) {
								// Stops at the first folder that held the row; List.remove matches
								// the row with equals.
								for (int d = 0; d < AllInformation.size(); d++) {
									if (AllInformation.get(d).getList().remove(removed)) {
										if (AllInformation.get(d).SizeList() == 0) {
											AllInformation.remove(d);
										}
										break;
									}
								}
							}
							// In folder mode CurrentList is the open folder's own list, so
							// removing the row already removed it from AllInformation. When that
							// folder is now empty, it is dropped and the top level is shown.
							if (CurrentList.isEmpty() && VideoListing == 1 && CurrentIndexFolder != -1) {
								// Delete the object from AllInformation
								Log.d("mVideoPlayer", "Delete the object from All Information");
								AllInformation.remove(CurrentIndexFolder);
								CurrentIndexFolder = -1;
								UpdateListViewWithNewInformation(AllInformation);
							} else {
								setListAdapter(new ListAdapter(Activity_VideoList.this));
							}

						} else {
							// Video couldn't be deleted, send message
							if (!success1 && !success2)
								Toast.makeText(Activity_VideoList.this, "Unable to Delete Video and Subtitle.", Toast.LENGTH_SHORT).show();

							if (!success1 && success2)
								Toast.makeText(Activity_VideoList.this, "Unable to Delete Video.", Toast.LENGTH_SHORT).show();

							if (success1 && !success2)
								Toast.makeText(Activity_VideoList.this, "Unable to Delete Subtitle.", Toast.LENGTH_SHORT).show();
						}
					}
				});

				alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

				alert.show();
				return true;

		}

		return false;

	}

	@Override
	public void onListItemClick(ListView parent, View v, int position, long id) {
		// A video opens the player at its saved position, or from 0 once marked watched. A folder
		// opens in place, and its position becomes CurrentIndexFolder.
		Object_VideoListRow object = CurrentList.get(position);

		if (object.isFile()) {
			Intent i = new Intent(Activity_VideoList.this, Activity_VideoPlayer.class);
			i.putExtra("VideoPath", CurrentList.get(position).getPath());
			if (CurrentList.get(position).isWatched()) {
				i.putExtra("ResumePosition", 0);
			} else {
				i.putExtra("ResumePosition", CurrentList.get(position).getResumePositionMilli());
			}
			startActivity(i);
		} else {
			CurrentIndexFolder = position;
			UpdateListViewWithNewInformation(object.getList());

			Log.d("mVideoPlayer", "Current Index Folder Clicked: " + CurrentIndexFolder);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, OPTIONMENU_UPDATE, 0, "Update").setIcon(android.R.drawable.ic_menu_rotate);
		menu.add(0, OPTIONMENU_LISTMODE, 0, "List Mode").setIcon(android.R.drawable.ic_menu_sort_by_size);
		menu.add(0, OPTIONMENU_SEARCH_SUBTITLE, 0, "Subtitle Search").setIcon(android.R.drawable.ic_menu_search);
		menu.add(0, OPTIONMENU_PREFERENCES, 0, "Preferences").setIcon(R.drawable.ic_menu_preferences);
		menu.add(0, OPTIONMENU_HELP, 0, "Help").setIcon(android.R.drawable.ic_menu_help);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case OPTIONMENU_PREFERENCES:
				startActivity(new Intent(Activity_VideoList.this, Activity_Preferences.class));
				return true;

			case OPTIONMENU_HELP:
				startActivity(new Intent(Activity_VideoList.this, Activity_Help.class));
				return true;

			case OPTIONMENU_UPDATE:
				updateList();
				return true;

			case OPTIONMENU_LISTMODE:
				AlertDialog.Builder dialog = new AlertDialog.Builder(Activity_VideoList.this);
				dialog.setTitle("Video List Mode");
				dialog.setSingleChoiceItems(getResources().getStringArray(R.array.video_listing_strings), VideoListing, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						VideoListing = which;

						SharedPreferences customSharedPreference = PreferenceManager.getDefaultSharedPreferences(Activity_VideoList.this);
						SharedPreferences.Editor editor = customSharedPreference.edit();
						// Stored as a string because loadPreferences reads video_listing with
						// getString.
						editor.putString("video_listing", String.valueOf(which));
						editor.commit();

						// Redraws from the loaded data without scanning again. A running scan
						// draws the list in the chosen mode when it finishes.
						if (!isLoading) {
							onLoadingFinished(false);
						}
						dialog.dismiss();
					}
				});
				dialog.show();
				return true;
				
			case OPTIONMENU_SEARCH_SUBTITLE:
				startActivity(new Intent(Activity_VideoList.this, Activity_SubtitleSearch.class));
				return true;
		}

		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// In folder mode, Back first returns from an open folder to the top level. At the top
		// level, where CurrentList equals AllInformation, or during a scan, it falls through to
		// the default action.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && VideoListing == 1) {
			setTitle("mVideoPlayer");
			if (!isLoading && !CurrentList.equals(AllInformation)) {
				CurrentIndexFolder = -1;
				UpdateListViewWithNewInformation(AllInformation);
				return true;
			}
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Posts the redraw to the UI thread, so it can be called from the scan thread. Folder mode
	 * reopens the folder at CurrentIndexFolder and falls back to the top level if reading it
	 * throws. Simple mode resets the index and shows the flattened copy.
	 */
	private void onLoadingFinished(final boolean Animate) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				LoadingScreen.setVisibility(View.GONE);

				if (AllInformation.isEmpty()) {
					noVideosFound.setVisibility(View.VISIBLE);
				} else {
					noVideosFound.setVisibility(View.GONE);
					getListView().setVisibility(View.VISIBLE);

					if (VideoListing == 1) {
						if (CurrentIndexFolder != -1) {
							try {
								UpdateListViewWithNewInformation(AllInformation.get(CurrentIndexFolder).getList());
							} catch (Exception e) {
								e.printStackTrace();
								UpdateListViewWithNewInformation(AllInformation);
							}
						} else {
							UpdateListViewWithNewInformation(AllInformation);
						}
					} else {
						CurrentIndexFolder = -1;
						UpdateListViewWithNewInformation(getSimpleVideoList());
					}

					if (Animate) {
						animateListView();
					}
				}
			}
		});
	}

	/**
	 * Ends a cancelled scan. If cancelLoadingData is still set, the screen is still paused and the
	 * flag is reset. If onResume already cleared it, a new scan starts.
	 */
	private void onLoadingCancelled() {
		// Runs on the UI thread, so a resume that came in meanwhile restarts the scan here.
		handler.post(new Runnable() {
			@Override
			public void run() {
				isLoading = false;
				if (cancelLoadingData) {
					cancelLoadingData = false;
				} else {
					updateList();
				}
			}
		});
	}

	/**
	 * Posts the "Loading... (n / total)" text to the UI thread; the scan calls it after each
	 * video.
	 */
	private void onUpdateProgress(final int progress, final int numVideos) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				loading_tw.setText("Loading...\n(" + Integer.toString(progress) + " / " + Integer.toString(numVideos) + ")");
			}
		});
	}

	/* Adapter showing the rows of CurrentList */
	class ListAdapter extends ArrayAdapter {

		Activity context;

		/**
		 * Binds to the CurrentList object that exists now, so a new adapter must be set whenever
		 * CurrentList is reassigned.
		 */
		ListAdapter(Activity context) {
			super(context, R.layout.row_videolist, CurrentList);
			this.context = context;
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			// Reuses a recycled row and its tagged holder, so each branch below must set every
			// view it uses, visibility included.
			View row = convertView;
			Object_VideoListViewHolder holder = null;

			if (row == null) {
				LayoutInflater inflater = context.getLayoutInflater();
				row = inflater.inflate(R.layout.row_videolist, null);

				holder = new Object_VideoListViewHolder(row);
				row.setTag(holder);
			} else {
				holder = (Object_VideoListViewHolder) row.getTag();
			}

			Object_VideoListRow object = CurrentList.get(position);

			if (object.isFile()) {

				holder.getVideoNameView().setText(object.getName());
				holder.getVideoSizeView().setText(object.getSize());
				holder.getVideoFormatView().setText(object.getExtension());

				if (object.hasSubtitle()) {
					holder.getSubtitleAvailableView().setText("Subtitle: Yes");
					holder.getSubtitleAvailableView().setTextColor(Color.parseColor("#1496E7"));
				} else {
					holder.getSubtitleAvailableView().setText("Subtitle: No");
					holder.getSubtitleAvailableView().setTextColor(Color.parseColor("#2460CE"));
				}

				// The icon is blue for watched, yellow for started (position above 0) and green
				// otherwise. The resume line shows only for a started video not yet watched.
				if (object.isWatched()) {
					holder.getIconView().setImageResource(R.drawable.video_blue);
				} else if (object.getResumePositionMilli() > 0) {
					holder.getIconView().setImageResource(R.drawable.video_yellow);
				} else {
					holder.getIconView().setImageResource(R.drawable.video_green);
				}

				if (object.getResumePositionMilli() > 0 && !object.isWatched()) {
					holder.getResumePositionView().setVisibility(View.VISIBLE);
					holder.getResumePositionView().setText("Resume: " + CurrentList.get(position).getResumePositionString());
					holder.getResumePositionView().setTextColor(Color.parseColor("#646464"));
				} else {
					holder.getResumePositionView().setText("");
					holder.getResumePositionView().setVisibility(View.GONE);
				}

			} else {

				holder.getVideoNameView().setText(object.getName());
				holder.getVideoSizeView().setText(object.getSize());
				holder.getSubtitleAvailableView().setText("Videos: " + String.valueOf(object.SizeList()));
				holder.getIconView().setImageResource(R.drawable.folder_icon2);
				// For folders the resume line holds the folder's path. It is made visible because
				// a recycled video row may have hidden it.
				holder.getResumePositionView().setText(object.getPath());
				holder.getResumePositionView().setTextColor(Color.parseColor("#1496E7"));

				if (!holder.getResumePositionView().isShown()) {
					holder.getResumePositionView().setVisibility(View.VISIBLE);
				}

			}

			return row;
		}

	}
}
