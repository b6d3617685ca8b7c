/*
 * Lets the user search subtitle providers for a video, download a result, and extract the subtitle
 * from a downloaded archive beside the video. Every search goes through search(). It is fed by the
 * first auto-search, the overflow menu on mobile layouts, or the spinner and search view listeners
 * on other layouts. search() keeps one SearchTask and cancels a differing running one. A list tap
 * opens an info dialog whose button starts a DownloadTask, while extractFromArchive filters
 * archive entries, lets the user choose among several, and passes through confirmOverwrite to
 * extractEntry. The instance is retained, so tasks, adapter and indexes survive activity
 * recreation while views are rebound and dialogs are dismissed on detach.
 */
package development.mVideoPlayer.fragments;

import afzkl.development.mVideoPlayer.App;
import afzkl.development.mVideoPlayer.R;
import afzkl.development.mVideoPlayer.archive.ArchiveEntry;
import afzkl.development.mVideoPlayer.archive.ArchiveReader;
import afzkl.development.mVideoPlayer.database.VideoDatabase;
import afzkl.development.mVideoPlayer.dialogs.GetProDialog;
import afzkl.development.mVideoPlayer.util.DateUtils;
import afzkl.development.mVideoPlayer.util.Directories;
import afzkl.development.mVideoPlayer.utils.FileUtils;
import afzkl.development.mVideoPlayer.util.MediaUtils;
import afzkl.development.mVideoPlayer.subtitles.SubtitleApi;
import afzkl.development.mVideoPlayer.subtitles.SubtitleManager;
import org.apache.commons.io.FilenameUtils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FindSubtitleFragment extends Fragment implements
		AdapterView.OnItemClickListener {

	/**
	 * Video file path from the newInstance arguments. It supplies the auto-search title and the
	 * extraction target.
	 */
	String path = null;
	/**
	 * Provider position, where 0 is the only one allowed without the pro version. setupViews
	 * restores it from preferences and onPause saves it.
	 */
	int siteIndex = 0;
	/**
	 * Position within the current site's language array, so it only means something together with
	 * siteIndex.
	 */
	int languageIndex = 0;
	/**
	 * Stays true until a search() call gets past its empty-query and same-search checks, so only
	 * those early onActivityCreated passes search by title.
	 */
	private boolean autoSearch = true;

	/**
	 * Last non-empty query given to search(), before trimming. The mobile menu re-searches with it
	 * when the site or language changes.
	 */
	private String query = "";

	// handles the extracting of subtitles
	private Dialog extractDialog;
	/**
	 * Dialogs are kept in fields so onDetach can dismiss them before their activity goes away.
	 */
	private Dialog choiceDialog;
	// the result adapter for the listview
	ResultAdapter resultAdapter;
	ListView resultsList;
	// spinner for choosing language
	Spinner languageSpinner;
	// the search view
	SearchView searchView;
	// site choice
	Spinner siteSpinner;
	// site adapter
	private ArrayAdapter siteAdapter;
	// the database
	private VideoDatabase database;
	// the search manager
	SubtitleManager searchManager;
	// downloads the chosen subtitle
	DownloadTask downloadTask;
	// searches subtitles asynchronously
	private SearchTask searchTask;

	/**
	 * Rebound in onCreateView on every recreation, even though the fragment itself is retained.
	 */
	private ProgressBar progressBar;
	private TextView emptyView;
	private LinearLayout listLayout;
	private Button closeButton;
	private Dialog infoDialog;

	LayoutInflater inflater;

	/**
	 * True between onStop and the next onStart.
	 */
	boolean stopped = false;

	// performs a search with the current site and language
	public void startSearch(String query) {
		// The language code is looked up by languageIndex inside siteIndex's list, so both indexes
		// must refer to the same site.
		search(query, siteIndex, searchManager.getSubLanguages()
				.getLanguageCode(languageIndex, siteIndex));
	}

	/**
	 * Needs languageSpinner, which onCreateView binds only on non-mobile layouts. Replacing the
	 * adapter also resets what the spinner shows.
	 */
	void populateLanguages(int site) {
		ArrayAdapter<String> languageAdapter = new ArrayAdapter<String>(
				getActivity(), android.R.layout.simple_spinner_item,
				searchManager.getSubLanguages().getLanguageArray(site));

		languageAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		languageSpinner.setAdapter(languageAdapter);
	}

	/**
	 * The path travels in the arguments Bundle under the key path, which onCreate reads back. The
	 * framework keeps the arguments when it recreates the fragment.
	 */
	public static FindSubtitleFragment newInstance(String path) {
		final FindSubtitleFragment fragment = new FindSubtitleFragment();
		Bundle args = new Bundle();
		args.putString("path", path);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Runs after onCreateView, so setupViews can wire the fresh views. The adapter is created only
	 * once and survives retention. A download still running is handed the new activity.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setRetainInstance(true);
		setHasOptionsMenu(true);
		setupViews();
		App.logDebug("onActivityCreated()");

		if (resultAdapter == null) {
			resultAdapter = new ResultAdapter(this);
		}

		resultsList.setAdapter(resultAdapter);

		// Later passes skip the title search and show the progress bar again while a retained
		// search is still running.
		if (autoSearch) {
			search(getVideoTitle(path), siteIndex, searchManager
					.getSubLanguages().getLanguageCode(languageIndex, siteIndex));
		} else {
			if ((searchTask != null) && searchTask.isRunning()) {
				setLoading(false, false);
			}
		}

		if ((downloadTask != null) && downloadTask.isRunning()) {
			downloadTask.attach(getActivity());
		}
	}

	/**
	 * On non-mobile layouts the host must implement MediaActionListener. On mobile layouts a
	 * failed cast just leaves listener null, which SubtitleButtonClickListener checks.
	 */
	@Override
	public void onAttach(Activity pActivity) {
		super.onAttach(pActivity);

		try {
			this.listener = (MediaActionListener) pActivity;
		} catch (ClassCastException e) {
			if (!isMobileLayout()) {
				throw new ClassCastException(pActivity.toString()
						+ " must implement MediaActionListener");
			}
		}

	}

	/**
	 * Database, subtitle manager and site adapter are built from the application context and
	 * outlive activity recreation because of setRetainInstance.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.database = VideoDatabase.getInstance(getActivity()
				.getApplicationContext());

		this.searchManager = new SubtitleManager(getActivity()
				.getApplicationContext());

		Bundle data = getArguments();

		if (data != null) {
			this.path = data.getString("path");
		}

		siteAdapter = new ArrayAdapter(getActivity().getApplicationContext(),
				android.R.layout.simple_spinner_item,
				SubtitleApi.getProviderNames());
		siteAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

	}

	/**
	 * On mobile layouts, where the spinners and search view are not bound, site and language are
	 * chosen from submenus. Site items use their provider index as ID, language items use 1000
	 * plus their index, and the search action and submenus take 997 to 999. The language list is
	 * built for siteIndex, so invalidateOptionsMenu after a change rebuilds it.
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

		if (isMobileLayout()) {
			SubMenu siteMenu = menu.addSubMenu(Menu.NONE, 998, Menu.NONE,
					"Site");
			SubMenu languageMenu = menu.addSubMenu(Menu.NONE, 999, Menu.NONE,
					"Language");

			for (int i = 0; i < SubtitleApi.getProviderNames().length; i++) {
				MenuItem item = siteMenu.add(Menu.NONE, i, Menu.NONE,
						SubtitleApi.getProviderName(i));
				item.setCheckable(true);
				item.setChecked(i == siteIndex);
			}

			String[] languages = searchManager.getSubLanguages().getLanguageArray(
					siteIndex);

			for (int i = 0; i < languages.length; i++) {
				MenuItem item = languageMenu.add(Menu.NONE, 1000 + i,
						Menu.NONE, languages[i]);
				item.setCheckable(true);
				item.setChecked(i == languageIndex);
			}

			menu.add(Menu.NONE, 997, Menu.NONE, R.string.action_search)
					.setIcon(R.drawable.ic_action_search)
					.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

			menu.findItem(998).setShowAsAction(
					MenuItem.SHOW_AS_ACTION_IF_ROOM
							| MenuItem.SHOW_AS_ACTION_WITH_TEXT);
			menu.findItem(999).setShowAsAction(
					MenuItem.SHOW_AS_ACTION_IF_ROOM
							| MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		}
	}

	/**
	 * The search view, spinners and close button are bound only on non-mobile layouts. The list,
	 * progress bar, empty view and list layout exist in both layouts.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		App.logDebug("onCreateView()");

		this.inflater = inflater;

		View v = inflater.inflate(R.layout.fragment_find_subtitle, container,
				false);

		if (!isMobileLayout()) {

			searchView = (SearchView) v.findViewById(R.id.search_view);
			languageSpinner = (Spinner) v.findViewById(R.id.spinner_language);
			siteSpinner = (Spinner) v.findViewById(R.id.spinner_site);
			closeButton = (Button) v
					.findViewById(R.id.download_subtitle_button_close);
		}
		resultsList = (ListView) v.findViewById(android.R.id.list);
		progressBar = (ProgressBar) v.findViewById(android.R.id.progress);
		emptyView = (TextView) v.findViewById(android.R.id.empty);
		listLayout = (LinearLayout) v.findViewById(R.id.listview_layout);

		return v;
	}

	/**
	 * Detaches a running download from the leaving activity and dismisses open dialogs, since they
	 * belong to that activity while the retained fragment lives on.
	 */
	@Override
	public void onDetach() {
		super.onDetach();

		if ((downloadTask != null) && downloadTask.isRunning()) {
			downloadTask.detach();
		}

		if ((infoDialog != null) && infoDialog.isShowing()) {
			infoDialog.dismiss();
			infoDialog = null;
		}

		if ((choiceDialog != null) && choiceDialog.isShowing()) {
			choiceDialog.dismiss();
			choiceDialog = null;
		}

		if ((extractDialog != null) && extractDialog.isShowing()) {
			extractDialog.dismiss();
			extractDialog = null;
		}
	}

	/**
	 * Only the dialog's positive button starts a download of the tapped position. Cancel does
	 * nothing.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		builder.setIcon(android.R.drawable.ic_dialog_info);
		builder.setTitle(R.string.dialog_title_information);
		builder.setMessage(R.string.find_subtitle_dialog_info_message);
		builder.setPositiveButton(R.string.button_ok, new DownloadClickListener(
				this, position));
		builder.setNegativeButton(R.string.button_cancel, null);

		infoDialog = builder.show();
	}

	/**
	 * Item IDs below the provider count are sites and IDs above 999 are languages. For example, ID
	 * 1003 selects language 3 of the current site. Reselecting the current site or language
	 * matches neither branch and returns false.
	 */
	@Override
	public boolean onOptionsItemSelected(final MenuItem pItem) {

		// check site items
		if ((pItem.getItemId() < SubtitleApi.getProviderNames().length)
				&& (pItem.getItemId() != siteIndex)) {
			// A new site resets languageIndex because each site has its own language list. The
			// menu is then invalidated so its language submenu is rebuilt.
			if (App.isProVersion() || pItem.getItemId() == 0) {
				siteIndex = pItem.getItemId();
				languageIndex = 0;

				// Re-runs the stored query. With none stored yet, search() returns at once.
				search(query, siteIndex, searchManager.getSubLanguages()
						.getLanguageCode(languageIndex, siteIndex));

				getActivity().invalidateOptionsMenu();
			} else if (pItem.getItemId() != 0) {
				// Not the free service, ask for pro
				new GetProDialog(getActivity(), 2).show();
			}

			return true;
			// Check language items
		} else if ((pItem.getItemId() > 999)
				&& ((pItem.getItemId() - 1000) != languageIndex)) {
			languageIndex = pItem.getItemId() - 1000;

			search(query, siteIndex, searchManager.getSubLanguages()
					.getLanguageCode(languageIndex, siteIndex));

			getActivity().invalidateOptionsMenu();

			return true;
		}

		return false;
	}

	/**
	 * Saves the chosen site for setupViews to restore. The mobile layout reads siteIndex, the
	 * other layout the site spinner's current position.
	 */
	@Override
	public void onPause() {
		super.onPause();

		int site = 0;

		if (isMobileLayout()) {
			site = siteIndex;
		} else {
			site = siteSpinner.getSelectedItemPosition();
		}

		SharedPreferences.Editor siteEditor = PreferenceManager
				.getDefaultSharedPreferences(getActivity()).edit();
		siteEditor.putInt("subtitle_search_site", site);
		siteEditor.commit();
	}

	@Override
	public void onStart() {
		super.onStart();

		stopped = false;
	}

	@Override
	public void onStop() {
		stopped = true;

		super.onStop();
	}

	/**
	 * The target name is the video's file name from MediaUtils plus the entry's extension, in the
	 * video's folder. Only a target that exists and that FileUtils reports writable brings up the
	 * warning. In every other case extraction runs at once.
	 */
	void confirmOverwrite(ArchiveReader archive, ArchiveEntry entry,
			String videoPath) {
		final String fileName = MediaUtils.getFileName(videoPath, false) + "."
				+ FilenameUtils.getExtension(entry.getName());
		final File file = new File(FilenameUtils.getFullPath(videoPath), fileName);

		if (file.exists() && FileUtils.isWritable(file.getPath())) {
			AlertDialog.Builder builder = new AlertDialog.Builder(
					getActivity());

			builder.setIcon(android.R.drawable.ic_dialog_alert);
			builder.setTitle(R.string.dialog_title_warning);
			builder.setMessage(R.string.find_subtitle_extract_already_exists);
			builder.setPositiveButton(R.string.button_yes,
					new ExtractConfirmListener(this, archive, entry, videoPath));
			builder.setNegativeButton(R.string.button_cancel, null);

			extractDialog = builder.show();
		} else {
			extractEntry(archive, entry, videoPath);
		}
	}

	/**
	 * For example, video /movies/film.mkv and entry sub/film.srt give /movies/film.srt. If the
	 * video's folder is not writable, the file goes to the external subtitles directory instead.
	 * The archive is closed after this one extraction, and the result is shown as a toast and
	 * returned.
	 */
	final boolean extractEntry(final ArchiveReader pArchive,
			final ArchiveEntry pEntry, final String pVideoPath) {

		final String movieName = FilenameUtils.getBaseName(pVideoPath);
		String fileLocation = FilenameUtils.getFullPath(pVideoPath);
		final String subExt = FilenameUtils.getExtension(pEntry.getName());

		if (!FileUtils.isWritable(fileLocation)) {
			fileLocation = Directories.getExternalDir(
					getActivity().getApplicationContext(),
					Directories.subtitlesDir).getPath();
			App.logDebug("Not allowed to write here!, Saving to: "
					+ fileLocation);
		}

		final File destinationFile = new File(fileLocation, movieName + "."
				+ subExt);

		boolean ret = pArchive.extract(pEntry, destinationFile.getPath());
		pArchive.close();

		if (ret) {
			Toast.makeText(getActivity(), R.string.find_subtitle_extract_success, Toast.LENGTH_LONG)
					.show();
		} else {
			Toast.makeText(getActivity(), R.string.find_subtitle_extract_error, Toast.LENGTH_LONG)
					.show();
		}

		return ret;
	}

	void search(String query, int site, String language) {
		// A null or empty query returns here, before autoSearch is cleared.
		if ((query == null) || (query.length() == 0)) {
			return;
		}

		// The untrimmed query is stored. The task gets a trimmed copy with spaces as plus signs,
		// so " The Wire " becomes "The+Wire", and a language such as " EN " becomes "en".
		this.query = query;

		language = language.toLowerCase().trim();
		query = query.trim().replace(" ", "+");

		App.logDebug("query: " + query + " site: " + site + " language: "
				+ language);

		// When isSameSearch accepts the new parameters no task starts. A differing running task is
		// cancelled so only one search fills the results.
		if ((searchTask != null)
				&& searchTask.isSameSearch(query, language, site)) {
			App.logDebug("Search not started because the same search"
					+ " is already running.");
			return;
		} else {
			if ((searchTask != null) && searchTask.isRunning()) {
				searchTask.cancel();
				searchTask = null;
			}
		}

		// After the branch above, searchTask is null or not running here, so a new task starts on
		// every path that reaches this line.
		if ((searchTask == null) || !searchTask.isRunning()) {
			searchTask = new SearchTask(this, query, language, site);
			searchTask.execute();
		}

		// Cleared only once a task has started, so onActivityCreated stops searching by title from
		// then on.
		autoSearch = false;
	}

	/**
	 * attempt to extract the subtitle
	 * 
	 * @param videoPath
	 *            file path of the video
	 * @param archivePath
	 *            file path of the archive
	 */
	void extractFromArchive(final String videoPath,
			final String archivePath) {

		// Directories and .nfo files are dropped, matched case-insensitively.
		final ArchiveReader archive = new ArchiveReader(archivePath);
		final ArrayList<ArchiveEntry> entries = new ArrayList<ArchiveEntry>();

		for (ArchiveEntry entry : (List<ArchiveEntry>) archive.listEntries()) {
			if (!entry.isDirectory()
					&& !entry.getName().toLowerCase().endsWith(".nfo")) {
				entries.add(entry);
			}
		}

		// With several files the user picks one, and ArchiveEntryChoiceListener continues with
		// confirmOverwrite. A single file goes there directly. An empty list closes the archive
		// here, while on the other paths extractEntry closes it.
		if (entries.size() > 1) {
			String[] choices = new String[entries.size()];

			for (int i = 0; i < entries.size(); i++) {
				choices[i] = entries.get(i).getName();
			}

			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle(R.string.find_subtitle_extract_multiple_files);
			// Passing -1 preselects nothing, so the listener fires only on a real tap.
			builder.setSingleChoiceItems(choices, -1, new ArchiveEntryChoiceListener(this, archive, entries, videoPath));

			choiceDialog = builder.show();
		} else if (!entries.isEmpty()) {
			confirmOverwrite(archive, entries.get(0), videoPath);
		} else {
			archive.close();
		}
	}

	public String getQuery() {
		return this.query;
	}

	/**
	 * Set whether the list has finished loading or not.
	 * 
	 * @param loaded
	 *            True if loading has finished and the list is shown
	 * @param animate
	 *            Run crossfade animation
	 */
	void setLoading(final boolean loaded, final boolean animate) {

		// Without animate, any running animation is cleared so the two views switch at once.
		if (loaded) {
			if (animate) {
				progressBar.startAnimation(AnimationUtils.loadAnimation(
						getActivity(), android.R.anim.fade_out));
				listLayout.startAnimation(AnimationUtils.loadAnimation(
						getActivity(), android.R.anim.fade_in));
			} else {
				progressBar.clearAnimation();
				listLayout.clearAnimation();
			}

			progressBar.setVisibility(View.GONE);
			listLayout.setVisibility(View.VISIBLE);
		} else {
			if (animate) {
				progressBar.startAnimation(AnimationUtils.loadAnimation(
						getActivity(), android.R.anim.fade_in));
				listLayout.startAnimation(AnimationUtils.loadAnimation(
						getActivity(), android.R.anim.fade_out));
			} else {
				progressBar.clearAnimation();
				listLayout.clearAnimation();
			}

			progressBar.setVisibility(View.VISIBLE);
			listLayout.setVisibility(View.GONE);
		}
	}

	private void setupViews() {
		// get stored site value
		siteIndex = PreferenceManager.getDefaultSharedPreferences(
				getActivity()).getInt("subtitle_search_site", 0);
		// other sites require the pro version, so revert to the default site
		if (!App.isProVersion()
				|| SubtitleApi.getProviderName(siteIndex).equals("")) {
			siteIndex = 0;
		}

		// Only non-mobile layouts have these widgets. The mobile menu reads siteIndex and
		// languageIndex instead.
		if (!isMobileLayout()) {
			// setup search view
			searchView.setSubmitButtonEnabled(true);
			searchView.setFocusable(false);
			emptyView.setTypeface(App.museoSans500);

			// Language adapter
			populateLanguages(siteIndex);
			languageSpinner
					.setOnItemSelectedListener(new LanguageSpinnerListener(this));

			// Site adapter
			siteSpinner.setAdapter(siteAdapter);

			// Select the site that was chosen
			if (siteIndex < siteAdapter.getCount()) {
				// The guard keeps the restored index within the adapter's range.
				siteSpinner.setSelection(siteIndex);
			}

			// The listener is attached after the selection, and SiteSpinnerListener ignores a
			// position equal to siteIndex, so restoring the stored site starts no search of its
			// own.
			siteSpinner.setOnItemSelectedListener(new SiteSpinnerListener(this));

			SearchQueryListener listener = new SearchQueryListener(
					this);
			searchView.setOnQueryTextListener(listener);
			// Passing false only fills the field without submitting, so no search starts from
			// here.
			searchView.setQuery(getVideoTitle(path), false);

			closeButton.setOnClickListener(new SubtitleButtonClickListener(this));
		}

		resultsList.setOnItemClickListener(this);
		resultsList.setEmptyView(emptyView);
	}

	/**
	 * Read from a boolean resource, so the answer follows the resource qualifiers of the current
	 * configuration.
	 */
	private boolean isMobileLayout() {
		return getResources().getBoolean(R.bool.is_mobile_layout);
	}

	// Searches the db for the video to get its title
	public String getVideoTitle(String path) {
		String name = "";
		Cursor cursor = this.database.getVideoByPath(path);

		// A database row supplies the title. Rows of type 1 also get an s and e suffix built by
		// DateUtils.padNumber with width 2 from tv_season and tv_episode. Without a row the name
		// from MediaUtils is used. The cursor is closed on every path.
		if ((cursor != null) && (cursor.getCount() > 0)) {
			cursor.moveToFirst();

			int type = cursor.getInt(cursor
					.getColumnIndex("video_type"));

			if (type == 1) {
				name = cursor.getString(cursor
						.getColumnIndex("title"));
				name += " s"
						+ DateUtils.padNumber(cursor.getInt(cursor
								.getColumnIndex("tv_season")),
								2);
				name += "e"
						+ DateUtils
								.padNumber(
										cursor.getInt(cursor
												.getColumnIndex("tv_episode")),
										2);
				cursor.close();
			} else {
				name = cursor.getString(cursor
						.getColumnIndex("title"));
				cursor.close();
			}
		} else {
			if (cursor != null)
				cursor.close();
			name = MediaUtils.getFileName(path, false);
		}

		return name;
	}

	// notified when the close button is clicked
	MediaActionListener listener;

}
