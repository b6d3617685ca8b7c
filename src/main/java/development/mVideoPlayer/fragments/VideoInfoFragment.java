/*
 * Shows the details of one video from a list of paths and starts playback or identification from
 * its buttons, inside a fragment instance that is kept across activity recreation. A caller hands
 * over the list with setPlaylist, and the path at the current index is handed to a
 * MetadataLoadTask. showInfo takes a loaded entry, caches it in videoInfo and fills either the
 * compact scroll view (populateInfoView) or the wide layout with poster and buttons
 * (bindInfoViews), then hides the progress bar and tells the DataLoadListener. The layout in use
 * is decided only by whether the inflated view has a content layout. Loading waits until
 * onActivityCreated has run initFromBundle; before that setPlaylist only stores the list.
 */
package development.mVideoPlayer.fragments;

import afzkl.development.mVideoPlayer.App;
import afzkl.development.mVideoPlayer.R;
import afzkl.development.mVideoPlayer.SortSettings;
import app.development.mVideoPlayer.activities.IdentifyVideoActivity;
import app.development.mVideoPlayer.activities.VideoPlayerActivity;
import afzkl.development.mVideoPlayer.data_objects.DetailedVideo;
import afzkl.development.mVideoPlayer.data_objects.FileEntry;
import afzkl.development.mVideoPlayer.data_objects.MediaEntry;
import afzkl.development.mVideoPlayer.data_objects.StreamVideo;
import afzkl.development.mVideoPlayer.data_objects.VideoDetails;
import afzkl.development.mVideoPlayer.database.EpisodeDatabase;
import afzkl.development.mVideoPlayer.database.MovieInfoStore;
import afzkl.development.mVideoPlayer.database.VideoDatabase;
import afzkl.development.mVideoPlayer.drawables.SolidColorDrawable;
import afzkl.development.mVideoPlayer.util.DateUtils;
import afzkl.development.mVideoPlayer.util.DisplayUtils;
import afzkl.development.mVideoPlayer.util.MediaUtils;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Also serves as the click listener for the options, play and playback state buttons; onClick
 * routes each by view id.
 */
public class VideoInfoFragment extends Fragment implements View.OnClickListener {

	/**
	 * Fetched in onCreate with the application context; since the instance is retained, onCreate
	 * runs once per fragment, not once per activity.
	 */
	VideoDatabase videoRepository;
	MovieInfoStore preferenceStore;
	EpisodeDatabase subtitleRepository;

	/**
	 * Takes no arguments; the playlist is supplied later through setPlaylist.
	 */
	public static VideoInfoFragment newInstance() {
		VideoInfoFragment f = new VideoInfoFragment();
		return f;
	}

	/**
	 * Notified from showInfo with each entry shown; may stay null.
	 */
	private DataLoadListener infoCallback;
	/**
	 * The attached activity when it implements MediaActionListener, otherwise null in the compact
	 * layout. Read only by the options button case in onClick.
	 */
	MediaActionListener mediaActionListener;

	/**
	 * Application context from onAttach, handed to each MetadataLoadTask in place of the activity.
	 */
	private Context appContext;

	/**
	 * Most recent metadata task; loadVideo uses it to skip a repeat request and to cancel an older
	 * one, and initFromBundle checks whether it still runs.
	 */
	private MetadataLoadTask loadTask;

	/**
	 * Set in onCreateView; in the compact layout contentLayout is null and the two buttons are
	 * never looked up, so code touching the buttons must stay on the non-compact path.
	 */
	private ScrollView scrollView;
	private ProgressBar progressBar;
	private LinearLayout contentLayout;
	private ImageView posterImage;
	private FrameLayout posterContainer;

	private Button optionsButton;
	private Button playButton;

	// internal state variables
	private boolean mInitialized = false;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		App.logDebug("onCreateActivity() fragment");

		// Runs after onCreateView, so the views exist when initFromBundle shows progress or info.
		initFromBundle(savedInstanceState);

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		App.logDebug("onAttach()");

		// the container activity must implement MediaActionListener unless
		// the compact layout is used
		try {
			// The cast is the check: an activity that does not implement the interface throws
			// here.
			mediaActionListener = (MediaActionListener) activity;
		} catch (ClassCastException e) {
			// isCompactLayout reads contentLayout, which only onCreateView sets, so here it
			// reflects a view from an earlier creation and is null before the first one.
			if (isCompactLayout()) {
				mediaActionListener = null;
			} else {
				throw new ClassCastException(activity.toString()
						+ " must implement MediaActionListener");
			}
		}

		// The application context stays valid after the activity that attached this fragment is
		// gone.
		appContext = activity.getApplicationContext();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.video_info_button_playback_state:
			// an unidentified video file opens the identification screen
			if (videoInfo != null && videoInfo instanceof FileEntry
					&& !((FileEntry) videoInfo).inLibrary) {
				final Intent i = new Intent(getActivity(),
						IdentifyVideoActivity.class);
				// Needs a playlist and a currentIndex inside it.
				i.putExtra("path", videoPaths.get(currentIndex));
				startActivity(i);
			} else {
				playCurrent();
			}
			break;
		case R.id.video_info_button_play:
			// A StreamVideo plays every episode path from the repository; any other entry plays
			// the current path with resume data.
			if (videoInfo instanceof StreamVideo) {
				playAll();
			} else {
				playCurrent();
			}
			break;
		case R.id.video_info_button_options:

			// With no playlist or no listener the click does nothing.
			if (videoPaths != null && !videoPaths.isEmpty()
					&& mediaActionListener != null) {
				mediaActionListener.onIdentifyVideo(videoPaths.get(currentIndex));
			}

			break;
		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps this instance, with videoInfo, videoPaths and loadTask, across activity
		// recreation, so initFromBundle can redraw cached info instead of reloading it.
		setRetainInstance(true);

		App.logDebug("onCreate() fragment");

		// The key must match the one removed in onDestroy.
		SortSettings.getInstance().addListener("fragment_video_info",
				new PlaylistToggleListener(this));

		videoRepository = VideoDatabase.getInstance(getActivity()
				.getApplicationContext());
		preferenceStore = MovieInfoStore.getInstance(getActivity()
				.getApplicationContext());
		subtitleRepository = EpisodeDatabase.getInstance(getActivity()
				.getApplicationContext());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		App.logDebug("onCreateView() fragment");

		if (container == null) {
			// Currently in a layout without a container, so no
			// reason to create our view.
			return null;
		}

		// Inflated with attachToRoot false; the fragment manager adds the returned view to the
		// container.
		View view = inflater.inflate(R.layout.fragment_video_info, container,
				false);

		// Uses the platform ids android.R.id.progress and android.R.id.content; a layout without
		// the content id makes isCompactLayout true.
		progressBar = (ProgressBar) view.findViewById(android.R.id.progress);
		scrollView = (ScrollView) view.findViewById(R.id.scrollview);

		posterContainer = (FrameLayout) view
				.findViewById(R.id.imageContainer);

		contentLayout = (LinearLayout) view.findViewById(android.R.id.content);
		posterImage = (ImageView) view.findViewById(R.id.video_info_image);

		// Only the wide layout has these buttons; the compact layout uses the playback state row
		// wired in populateInfoView.
		if (!isCompactLayout()) {
			optionsButton = (Button) view
					.findViewById(R.id.video_info_button_options);
			optionsButton.setOnClickListener(this);
			playButton = (Button) view.findViewById(R.id.video_info_button_play);
			playButton.setOnClickListener(this);
		}

		return view;
	}

	/**
	 * Set to true in onDestroy and never reset.
	 */
	boolean destroyed = false;

	@Override
	public void onDestroy() {
		super.onDestroy();

		App.logDebug("onDestroy() fragment");

		// Removes the listener added in onCreate; with a retained instance this runs once, when
		// the fragment is finally destroyed.
		SortSettings.getInstance().removeListener("fragment_video_info");
		destroyed = true;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {

		// initFromBundle reads these four values back under the same keys. videoInfo is not saved,
		// so when only the bundle survives the info is loaded again from the path.
		outState.putStringArrayList("video_paths", videoPaths);
		outState.putInt("current_index", currentIndex);
		outState.putInt("video_type", videoType);
		outState.putBoolean("initial_animation", initialAnimation);

		super.onSaveInstanceState(outState);
	}

	// =========================================================================
	// Public Methods
	// =========================================================================

	public void setInfoCallback(DataLoadListener infoCallback) {
		// Replaces any earlier listener; null stops the notifications.
		this.infoCallback = infoCallback;
	}

	/**
	 * Replaces only the first occurrence of oldPath, found by equals, and does not reload.
	 * Example: [a, b, a] with oldPath a becomes [newPath, b, a]. currentIndex is unchanged, so if
	 * it pointed at oldPath it now yields newPath.
	 */
	public void replacePath(String oldPath, String newPath) {
		if (videoPaths == null) {
			return;
		}
		if (videoPaths.contains(oldPath)) {
			int index = videoPaths.indexOf(oldPath);
			videoPaths.set(index, newPath);
		}

	}

	/**
	 * Whether the first load after initialization animates; saved and restored with the playlist.
	 */
	private boolean initialAnimation = true;

	public void setPlaylist(ArrayList<String> mVideoPaths, int mVideoIndex,
			int mVideoType, boolean animate) {
		// Keeps the caller's list object itself, so later edits through replacePath also change
		// the caller's list.
		videoPaths = mVideoPaths;
		currentIndex = mVideoIndex;
		videoType = mVideoType;
		initialAnimation = animate;

		// Before initFromBundle has run, only the fields are set and the load happens there;
		// afterwards the path at mVideoIndex loads at once, so the index must lie within the list.
		if (mInitialized) {
			loadVideo(videoPaths.get(currentIndex), animate);
		}
	}

	private void loadVideo(String path, boolean animate) {

		// A call while detached is dropped, not queued for the next attach.
		if (getActivity() == null) {
			App.logDebug("Fragment not attached to activity!");
			return;
		}

		// A request for the path already loading is ignored. A task still running for another
		// path is cancelled, so that only the newest request shows its info.
		if (loadTask != null && loadTask.isLoadingPath(path)) {
			App.logDebug("New task not started because the same task is already running.");
			return;
		}

		if (loadTask != null && loadTask.isRunning()) {
			// The old task is replaced right below, so only the new one is tracked.
			loadTask.cancel(false);
		}

		// The task gets this fragment, the application context and the animate flag.
		loadTask = new MetadataLoadTask(this, appContext, path, animate);
		loadTask.execute();
	}

	/**
	 * Resume data come only from the entry currently shown, even when index points at another
	 * path. Needs an attached activity to start from.
	 */
	public void playVideos(ArrayList<String> paths, int index,
			boolean askForResume) {

		boolean reset = false;
		int resumePosition = 0;

		if (paths == null || paths.isEmpty()) {
			return;
		}

		// With a resume request, a watched video is reset to its start and any other one resumes at
		// resumePosition, narrowed to int. With no loaded info, playback starts from 0.
		if (askForResume) {
			if (videoInfo != null) {
				reset = videoInfo.watched;
				resumePosition = (int) videoInfo.resumePosition;
			}
		}

		VideoPlayerActivity.start(getActivity(), paths, index, reset,
				resumePosition);
	}

	// =========================================================================
	// Private Methods
	// =========================================================================

	private void populateInfoView(MediaEntry info) {

		ViewGroup content = null;
		// The old layout is removed first, because inflating with scrollView as root attaches the
		// new layout to it and a ScrollView holds one child. With a root given, inflate returns
		// that root, so content is scrollView and findViewById searches the new layout beneath it.
		scrollView.removeAllViews();
		// The first matching type picks the layout; the same order picks which fields are filled
		// below.
		if (info instanceof DetailedVideo) {
			content = (ViewGroup) LayoutInflater.from(getActivity()).inflate(
					R.layout.layout_video_info_movie, scrollView);
		} else if (info instanceof VideoDetails) {
			content = (ViewGroup) LayoutInflater.from(getActivity()).inflate(
					R.layout.layout_video_info_tv_episode, scrollView);
		} else if (info instanceof FileEntry) {
			content = (ViewGroup) LayoutInflater.from(getActivity()).inflate(
					R.layout.layout_video_info_video, scrollView);
		}

		// Views are looked up once for all three layouts; each branch below uses only the ones it
		// sets.
		final ImageView thumbnail = (ImageView) content
				.findViewById(R.id.video_info_image);

		final TextView title = (TextView) content
				.findViewById(R.id.video_info_title);

		final TextView runtime = (TextView) content
				.findViewById(R.id.video_info_runtime);

		final TextView seasonEpisode = (TextView) content
				.findViewById(R.id.video_info_season_episode);

		final TextView description = (TextView) content
				.findViewById(R.id.video_info_description);

		final TextView year = (TextView) content
				.findViewById(R.id.video_info_year);

		final TextView rating = (TextView) content
				.findViewById(R.id.video_info_rating);

		final TextView genre = (TextView) content
				.findViewById(R.id.video_info_genre1);
		final TextView director = (TextView) content
				.findViewById(R.id.video_info_director1);

		final TextView airDate1 = (TextView) content
				.findViewById(R.id.video_info_air_date);

		final TextView size = (TextView) content
				.findViewById(R.id.video_info_size1);
		final TextView type = (TextView) content
				.findViewById(R.id.video_info_type1);
		final TextView modified = (TextView) content
				.findViewById(R.id.video_info_modified1);
		final TextView path = (TextView) content
				.findViewById(R.id.video_info_path);

		final View indicator = (View) content.findViewById(R.id.indicator);
		final TextView state = (TextView) content
				.findViewById(R.id.video_info_playback_state);

		LinearLayout playbackState = (LinearLayout) content
				.findViewById(R.id.video_info_button_playback_state);
		// The playback state row is the clickable element here; onClick sends it to identification
		// or playCurrent.
		playbackState.setOnClickListener(this);

		// The movie branch falls back to no_poster only when this bitmap is null; other types keep
		// the layout's default image.
		if (info.thumbnail != null) {
			thumbnail.setImageBitmap(info.thumbnail);
		}

		if (info instanceof DetailedVideo) {

			final DetailedVideo detailed = (DetailedVideo) info;

			title.setText(detailed.title);

			runtime.setText(labelledText(R.string.info_sidepanel_type_movie,
					info.durationText));

			// The raw score is shown out of 10, unlike the halved value given to the RatingBar in
			// bindInfoViews.
			rating.setText(DisplayUtils.formatDecimal(detailed.rating) + " / 10");
			// multiple true makes the label's plural form follow the number of comma-separated
			// names.
			genre.setText(infoLine(R.plurals.info_sidepanel_genre,
					detailed.genres, true));
			// The release year line is filled from studio and the plot line from genre, as in
			// bindInfoViews.
			year.setText(infoLine(R.string.info_sidepanel_release_year,
					detailed.studio, false));
			description.setText(infoLine(R.string.info_sidepanel_plot,
					detailed.genre, false));
			director.setText(infoLine(R.plurals.info_sidepanel_director,
					detailed.director, true));

			if (info.thumbnail == null) {
				thumbnail.setImageResource(R.drawable.no_poster);
			}

		} else if (info instanceof VideoDetails) {

			final VideoDetails details = (VideoDetails) info;

			title.setText(details.title);
			seasonEpisode.setText(seasonEpisodeText(details.season,
					details.episode));

			runtime.setText(
					labelledText(R.string.info_sidepanel_type_tv_episode,
							details.durationText));

			rating.setText(DisplayUtils.formatDecimal(details.rating)
					+ " / 10");

			description.setText(infoLine(R.string.info_sidepanel_plot,
					details.plot, false));

			airDate1.setText(infoLine(R.string.info_sidepanel_air_date,
					details.airDate, false));

		} else if (info instanceof FileEntry) {

			final FileEntry file = (FileEntry) info;

			title.setText(file.title);

			runtime.setText(labelledText(R.string.info_sidepanel_type_video,
					file.durationText));

			// Each file field falls back to the not-available text when null or empty, the same
			// rule infoLine applies.
			size.setText(file.fileSizeText != null && !file.fileSizeText.equals("")
					? file.fileSizeText
					: getString(R.string.info_sidepanel_not_available));
			type.setText(file.mimeType != null && !file.mimeType.equals("")
					? file.mimeType
					: getString(R.string.info_sidepanel_not_available));
			modified.setText(file.modifiedDate != null && !file.modifiedDate.equals("")
					? file.modifiedDate
					: getString(R.string.info_sidepanel_not_available));

			path.setText(file.path);

		}

		// The first matching case wins. A FileEntry outside the library that is not a StreamVideo always
		// shows the identify state, whatever its resume position or watched flag. The colors are opaque
		// ARGB values.
		if (!(info instanceof StreamVideo) && info instanceof FileEntry
				&& !((FileEntry) info).inLibrary) {

			state.setText(R.string.info_sidepanel_playback_state_identify);
			indicator.setBackgroundDrawable(new SolidColorDrawable(0xFFCC0000));

		} else if (info.resumePosition > 0 && !info.watched) {

			state.setText(getString(R.string.info_sidepanel_playback_state_resume)
					+ " "
					+ MediaUtils.formatDuration((int) info.resumePosition, true));
			indicator.setBackgroundDrawable(new SolidColorDrawable(0xFFDB9B11));

		} else if (info.watched) {

			state.setText(R.string.info_sidepanel_playback_state_watched);
			indicator.setBackgroundDrawable(new SolidColorDrawable(0xFF0099CC));

		} else {
			state.setText(R.string.info_sidepanel_playback_state_beginning);
			indicator.setBackgroundDrawable(new SolidColorDrawable(0xFF85B02C));
		}
	}

	/**
	 * Both labels are uppercased in the default locale, each number goes through
	 * DateUtils.padNumber with width 2 inside a black font tag, and a non-breaking space separates
	 * the halves before Html.fromHtml styles the text.
	 */
	private Spanned seasonEpisodeText(int s, int e) {
		return Html.fromHtml(getString(R.string.info_sidepanel_season)
				.toUpperCase()
				+ " <font color=\"black\">"
				+ DateUtils.padNumber(s, 2)
				+ "</font>"
				+ " &nbsp;"
				+ getString(R.string.info_sidepanel_episode).toUpperCase()
				+ " <font color=\""
				+ "black"
				+ "\">"
				+ DateUtils.padNumber(e, 2) + "</font>");
	}

	/**
	 * The label is shown in black, then a spaced dash and data; data enters the HTML unescaped, so
	 * markup in it is parsed, and a null data appears as the word null.
	 */
	private Spanned labelledText(int label, String data) {

		return Html.fromHtml("<font color=\"black\">" + getString(label)
				+ "</font>  -  " + data);
	}

	/**
	 * Null or empty data becomes the not-available text before any counting.
	 */
	private Spanned infoLine(int label, String data, boolean multiple) {
		if (data == null || data.equals("")) {
			data = getString(R.string.info_sidepanel_not_available);
		}
		if (multiple) {
			// Example: "Drama, Comedy, War" splits into 3 parts, so getQuantityString picks the
			// form for 3. split drops trailing empty parts, so "Drama," counts 1, and the
			// not-available text counts 1 unless it holds a comma.
			int count = data.split(",").length;
			return Html.fromHtml("<b> " + getResources().getQuantityString(label, count) + "</b><br>" + data);
		}
		// Single-valued labels use a plain string resource instead of plurals.
		return Html.fromHtml("<b>" + getString(label) + "</b><br>" + data);
	}

	/**
	 * Item ids are what PopupItemClickListener receives when an entry is chosen; edit information
	 * uses id 11 in both branches.
	 */
	private PopupMenu createOptionsMenu(MediaEntry info, View anchor) {

		PopupMenu popup = new PopupMenu(getActivity(), anchor);

		Menu menu = popup.getMenu();

		// Stream videos get only the bulk watched actions and edit information.
		if (info instanceof StreamVideo) {

			menu.add(0, 12, 0, R.string.action_mark_all_watched);
			menu.add(0, 13, 0, R.string.action_mark_all_unwatched);

			menu.add(0, 11, 0, R.string.action_edit_information);

		} else {

			menu.add(0, 9, 0, R.string.action_properties);

			menu.add(0, 7, 0, R.string.action_remove);

			// Rename is offered only for FileEntry entries.
			if (info instanceof FileEntry) {
				menu.add(0, 6, 0, R.string.action_rename);
			}

			// Clear resume position appears under the same condition that shows the resume state
			// in populateInfoView: resumePosition above zero and not watched.
			if (info.resumePosition > 0 && !info.watched) {
				menu.add(0, 8, 0, R.string.action_clear_resume_position);
			}

			menu.add(0, 5, 0, R.string.action_find_subtitle);

			// Only one of mark watched and mark unwatched is shown, chosen by the current watched
			// flag.
			if (!info.watched) {
				menu.add(0, 1, 0, R.string.action_mark_watched);
			} else {
				menu.add(0, 2, 0, R.string.action_mark_unwatched);
			}

			// Edit information appears for movies and episodes, not for plain files.
			if (info instanceof DetailedVideo
					|| info instanceof VideoDetails) {
				menu.add(0, 11, 0, R.string.action_edit_information);
			}

			menu.add(0, 4, 0, R.string.action_identify_video);
			menu.add(0, 10, 0, R.string.action_open_with);
		}

		popup.setOnMenuItemClickListener(new PopupItemClickListener(this));
		// This replaces the anchor's click listener, so after this call the options button shows
		// the popup and no longer reaches this fragment's onClick. A FileEntry outside the library never
		// calls this, so its options button keeps the onClick path.
		anchor.setOnClickListener(new MenuButtonClickListener(this, popup));

		return popup;

	}

	/**
	 * Caches the entry first so onClick, playVideos and getInfoPair see it, then fills the layout
	 * chosen by isCompactLayout, and notifies the callback last, after the views are updated.
	 * Needs the views from onCreateView, as both fill methods write into scrollView.
	 */
	void showInfo(MediaEntry info, boolean animate) {

		this.videoInfo = info;

		if (isCompactLayout()) {
			populateInfoView(info);
		} else {
			bindInfoViews(info);
		}

		showProgress(false, animate);

		if (infoCallback != null) {
			infoCallback.onDataLoaded(info);
		}
	}

	/**
	 * Last entry passed to showInfo; null until the first one. Kept across recreation by the
	 * retained instance, not by the saved state.
	 */
	MediaEntry videoInfo = null;

	/**
	 * Set by setPlaylist, saved, restored and returned by getVideoType without being read for
	 * display here.
	 */
	int videoType = 3;
	/**
	 * The list passed to setPlaylist; null until a playlist is set.
	 */
	ArrayList<String> videoPaths;
	/**
	 * -1 until a playlist is set; isCurrentPath treats any value at or below -1 as no current
	 * path.
	 */
	int currentIndex = -1;

	private void initFromBundle(Bundle savedInstanceState) {
		// Set before any load, so later setPlaylist calls load at once instead of waiting for this
		// method.
		mInitialized = true;

		initViews();

		// get from savedInstance
		if (savedInstanceState != null) {

			App.logDebug("Restoring state form saved instance state!");

			// Each key was written by onSaveInstanceState; a missing key would give null, 0 or
			// false and overwrite the retained value.
			videoPaths = savedInstanceState.getStringArrayList("video_paths");
			currentIndex = savedInstanceState.getInt("current_index");
			videoType = savedInstanceState.getInt("video_type");
			initialAnimation = savedInstanceState.getBoolean("initial_animation");
		}

		// Tried in order: a running task only needs the progress bar back, cached info is redrawn
		// without animation, and otherwise the stored path is loaded.
		if (loadTask != null && loadTask.isRunning()) {
			App.logDebug("Init: load task currently running, showing progressbar.");
			showProgress(true, false);
		} else if (videoInfo != null) {
			App.logDebug("Init: mInfo object is not null, use it to update the ui silently.");
			showInfo(videoInfo, false);
		} else if (videoPaths != null) {
			App.logDebug("Init: load new information, mVideoPaths != null");
			loadVideo(videoPaths.get(currentIndex), initialAnimation);
		}
	}

	/**
	 * show true swaps the content for the progress bar, false swaps back; the content is
	 * scrollView in the compact layout and contentLayout otherwise. With animate the two
	 * cross-fade; without it running animations are cleared so the new visibility shows at once.
	 * Visibility is always set after the animation step.
	 */
	void showProgress(boolean show, boolean animate) {

		if (show) {
			if (animate) {
				progressBar.startAnimation(AnimationUtils.loadAnimation(
						getActivity(), android.R.anim.fade_in));
				if (isCompactLayout()) {
					scrollView.startAnimation(AnimationUtils.loadAnimation(
							getActivity(), android.R.anim.fade_out));
				} else {
					contentLayout.startAnimation(AnimationUtils.loadAnimation(
							getActivity(), android.R.anim.fade_out));
				}
			} else {
				progressBar.clearAnimation();
				if (isCompactLayout()) {
					scrollView.clearAnimation();
				} else {
					contentLayout.clearAnimation();
				}
			}

			progressBar.setVisibility(View.VISIBLE);
			if (isCompactLayout()) {
				scrollView.setVisibility(View.GONE);
			} else {
				contentLayout.setVisibility(View.GONE);
			}

		} else {

			if (animate) {
				progressBar.startAnimation(AnimationUtils.loadAnimation(
						getActivity(), android.R.anim.fade_out));

				if (isCompactLayout()) {
					scrollView.startAnimation(AnimationUtils.loadAnimation(
							getActivity(), android.R.anim.fade_in));
				} else {
					contentLayout.startAnimation(AnimationUtils.loadAnimation(
							getActivity(), android.R.anim.fade_in));
				}
			} else {
				progressBar.clearAnimation();
				if (isCompactLayout()) {
					scrollView.clearAnimation();
				} else {
					contentLayout.clearAnimation();
				}
			}
			progressBar.setVisibility(View.GONE);
			if (isCompactLayout()) {
				scrollView.setVisibility(View.VISIBLE);
			} else {
				contentLayout.setVisibility(View.VISIBLE);
			}
		}

	}

	/**
	 * Fills the wide layout: the poster goes into posterImage outside the scroll view, the rating
	 * is a RatingBar, and most fields have a label view and a value view whose name ends in 2.
	 */
	private void bindInfoViews(MediaEntry info) {

		ViewGroup content = null;
		// Same inflation rule as populateInfoView: the old child is removed and the new layout
		// attached to scrollView.
		scrollView.removeAllViews();
		if (info instanceof DetailedVideo) {
			content = (ViewGroup) LayoutInflater.from(getActivity()).inflate(
					R.layout.layout_video_info_movie, scrollView);
		} else if (info instanceof VideoDetails) {
			content = (ViewGroup) LayoutInflater.from(getActivity()).inflate(
					R.layout.layout_video_info_tv_episode, scrollView);
		} else if (info instanceof FileEntry) {
			content = (ViewGroup) LayoutInflater.from(getActivity()).inflate(
					R.layout.layout_video_info_video, scrollView);
		}

		final TextView title = (TextView) content
				.findViewById(R.id.video_info_title);

		final TextView runtime = (TextView) content
				.findViewById(R.id.video_info_runtime);

		final TextView runtime2 = (TextView) content
				.findViewById(R.id.video_info_runtime2);

		final TextView seasonEpisode = (TextView) content
				.findViewById(R.id.video_info_season_episode);
		final TextView description = (TextView) content
				.findViewById(R.id.video_info_description);

		final TextView year = (TextView) content
				.findViewById(R.id.video_info_year);
		final TextView year2 = (TextView) content
				.findViewById(R.id.video_info_year2);

		final RatingBar rating = (RatingBar) content
				.findViewById(R.id.video_info_rating);

		final TextView genre = (TextView) content
				.findViewById(R.id.video_info_genre1);
		final TextView genre2 = (TextView) content
				.findViewById(R.id.video_info_genre2);
		final TextView director = (TextView) content
				.findViewById(R.id.video_info_director1);
		final TextView director2 = (TextView) content
				.findViewById(R.id.video_info_director2);

		final TextView airDate1 = (TextView) content
				.findViewById(R.id.video_info_air_date);
		final TextView airDate2 = (TextView) content
				.findViewById(R.id.video_info_air_date2);

		final TextView size = (TextView) content
				.findViewById(R.id.video_info_size1);
		final TextView size2 = (TextView) content
				.findViewById(R.id.video_info_size2);
		final TextView type = (TextView) content
				.findViewById(R.id.video_info_type1);
		final TextView type2 = (TextView) content
				.findViewById(R.id.video_info_type2);
		final TextView modified = (TextView) content
				.findViewById(R.id.video_info_modified1);
		final TextView modified2 = (TextView) content
				.findViewById(R.id.video_info_modified2);
		final TextView path = (TextView) content
				.findViewById(R.id.video_info_path);
		final TextView path2 = (TextView) content
				.findViewById(R.id.video_info_path2);

		// A null title or duration is skipped, leaving the fresh layout's text.
		if (info.title != null) {
			title.setTypeface(App.museoSans700, Typeface.BOLD);
			// Locale.ENGLISH keeps the uppercasing independent of the device locale.
			title.setText(info.title.toUpperCase(Locale.ENGLISH));
		}

		if (info.durationText != null) {
			runtime.setTypeface(App.museoSans700);
			runtime2.setText(info.durationText);
		}

		// With a bitmap the placeholder background is cleared; without one, movies get the
		// no_poster image and other types an empty image over the ic_mobile_no_thumb background.
		if (info.thumbnail != null) {
			posterImage.setImageBitmap(info.thumbnail);
			posterImage.setBackgroundDrawable(null);
		} else {
			if (info instanceof DetailedVideo) {
				posterImage.setImageResource(R.drawable.no_poster);
			} else {
				posterImage.setImageDrawable(null);
				posterImage.setBackgroundResource(R.drawable.ic_mobile_no_thumb);
			}
		}

		// The poster size depends on the type, so it is set again on every bind.
		resizePoster(info);

		// Reset to plain Play each time, because a StreamVideo below switches it to Play all and
		// playButton is reused across entries.
		playButton.setText(R.string.info_sidepanel_button_play);

		if (info instanceof DetailedVideo) {

			final DetailedVideo detailed = (DetailedVideo) info;

			director.setTypeface(App.museoSans700);
			director2.setTypeface(App.museoSans700);
			genre.setTypeface(App.museoSans700);
			genre2.setTypeface(App.museoSans700);
			year.setTypeface(App.museoSans700);
			year2.setTypeface(App.museoSans700);

			// The RatingBar gets half the score: a rating of 7 out of 10 shows as 3.5.
			rating.setRating((float) detailed.rating / 2);

			if (detailed.genre == null || detailed.genre.equals("")) {
				description.setText(R.string.info_sidepanel_not_available);
			} else {
				description.setText(detailed.genre);
			}

			// Example: "Action,Drama" picks the plural form for 2; with no genres the singular
			// form and lowercase not-available text are shown.
			if (detailed.genres != null && !detailed.genres.equals("")) {
				genre.setText(getResources()
						.getQuantityString(R.plurals.info_sidepanel_genre, detailed.genres.split(",").length));

				genre2.setText(detailed.genres);
				// A selected TextView is what lets a marquee scroll long text.
				genre2.setSelected(true);
			} else {
				genre.setText(getResources()
						.getQuantityString(R.plurals.info_sidepanel_genre, 1));
				genre2.setText(getString(R.string.info_sidepanel_not_available)
						.toLowerCase(Locale.ENGLISH));
			}

			// StreamVideo is handled inside the DetailedVideo branch. It shows creators under the
			// creator label, where other movies show director under the director label.
			if (detailed instanceof StreamVideo) {

				final StreamVideo streamVideo = (StreamVideo) detailed;

				if (streamVideo.creators != null
						&& !streamVideo.creators.equals("")) {

					director.setText(getResources()
							.getQuantityString(R.plurals.info_sidepanel_creator,
									streamVideo.creators.split(",").length));
					director2.setText(streamVideo.creators);
					director2.setSelected(true);
				} else {
					director.setText(getResources()
							.getQuantityString(R.plurals.info_sidepanel_creator,
									1));
					director2
							.setText(getString(R.string.info_sidepanel_not_available)
									.toLowerCase(Locale.ENGLISH));
				}

			} else {

				if (detailed.director != null && !detailed.director.equals("")) {
					director.setText(getResources()
							.getQuantityString(R.plurals.info_sidepanel_director,
									detailed.director.split(",").length));
					director2.setText(detailed.director);
					director2.setSelected(true);
				} else {
					director.setText(getResources()
							.getQuantityString(R.plurals.info_sidepanel_director, 1));
					director2
							.setText(getString(R.string.info_sidepanel_not_available)
									.toLowerCase(Locale.ENGLISH));
				}

			}

			// The year label depends on StreamVideo; with no studio only the value changes and the
			// label keeps its layout text.
			if (detailed.studio != null && !detailed.studio.equals("")) {

				if (detailed instanceof StreamVideo) {
					year.setText(R.string.info_sidepanel_year);
				} else {
					year.setText(R.string.info_sidepanel_release_year);
				}

				year2.setText(detailed.studio);
			} else {
				year2.setText(R.string.info_sidepanel_not_available);
			}

			if (detailed instanceof StreamVideo) {
				playButton.setText(R.string.info_sidepanel_button_play_all);
			}

			// Puts the popup on the options button in place of this fragment's click handling.
			createOptionsMenu(info, optionsButton);

		} else if (info instanceof VideoDetails) {

			final VideoDetails details = (VideoDetails) info;

			seasonEpisode.setTypeface(App.museoSans700);
			airDate1.setTypeface(App.museoSans700);
			airDate2.setTypeface(App.museoSans700);
			// Same halving as for movies.
			rating.setRating((float) details.rating / 2);
			// Same text as seasonEpisodeText but in #DFDFDF and uppercased with Locale.ENGLISH.
			seasonEpisode
					.setText(Html.fromHtml(getString(R.string.info_sidepanel_season)
							.toUpperCase(Locale.ENGLISH)
							+ " <font color=\""
							+ "#DFDFDF"
							+ "\">"
							+ DateUtils.padNumber(details.season, 2)
							+ "</font>"
							+ " &nbsp;"
							+ getString(R.string.info_sidepanel_episode)
									.toUpperCase(Locale.ENGLISH)
							+ " <font color=\""
							+ "#DFDFDF"
							+ "\">"
							+ DateUtils.padNumber(details.episode, 2)
							+ "</font>"));
			if (details.plot == null || details.plot.equals("")) {
				description.setText(R.string.info_sidepanel_not_available);
			} else {
				description.setText(details.plot);
			}
			if (details.airDate == null || details.airDate.equals("")) {
				airDate2.setText(getString(R.string.info_sidepanel_not_available)
						.toLowerCase(Locale.ENGLISH));
			} else {
				airDate2.setText(details.airDate);
			}

			createOptionsMenu(info, optionsButton);

		} else if (info instanceof FileEntry) {

			final FileEntry file = (FileEntry) info;

			size.setTypeface(App.museoSans700);
			size2.setTypeface(App.museoSans700);
			type.setTypeface(App.museoSans700);
			type2.setTypeface(App.museoSans700);
			modified.setTypeface(App.museoSans700);
			modified2.setTypeface(App.museoSans700);
			path.setTypeface(App.museoSans700);
			path2.setTypeface(App.museoSans700);

			// toLowerCase() here uses the default locale, where the other branches use
			// Locale.ENGLISH.
			if (file.fileSizeText == null || file.fileSizeText.equals("")) {
				size2.setText(getString(R.string.info_sidepanel_not_available)
						.toLowerCase());
			} else {
				size2.setText(file.fileSizeText);
			}

			if (file.mimeType == null || file.mimeType.equals("")) {
				type2.setText(getString(R.string.info_sidepanel_not_available)
						.toLowerCase());
			} else {
				type2.setText(file.mimeType);
			}

			if (file.modifiedDate == null || file.modifiedDate.equals("")) {
				modified2.setText(getString(R.string.info_sidepanel_not_available)
						.toLowerCase());
			} else {
				modified2.setText(file.modifiedDate);
			}

			path2.setText(file.path);

			// Only library files get the popup; other files turn the button into Identify, which
			// onClick passes to mediaActionListener.onIdentifyVideo.
			if (file.inLibrary) {
				createOptionsMenu(info, optionsButton);
			} else {
				// An earlier item may have left its popup listener on this button.
				optionsButton
						.setText(R.string.info_sidepanel_button_identify);
				optionsButton.setOnClickListener(this);
			}

		}
	}

	/**
	 * Picks poster or thumbnail dimensions by type and writes them into posterContainer's layout
	 * params; the cast needs the container's parent to be a LinearLayout.
	 */
	private void resizePoster(MediaEntry info) {

		// size the image container depending on the type of video it is

		int width, height;

		if (info instanceof DetailedVideo) { // (movie | stream)

			width = getResources().getDimensionPixelSize(
					R.dimen.poster_media_info_width);
			height = getResources().getDimensionPixelSize(
					R.dimen.poster_media_info_height);
		} else { // (episode | video file)

			width = getResources().getDimensionPixelSize(
					R.dimen.thumbnail_media_info_width);
			height = getResources().getDimensionPixelSize(
					R.dimen.thumbnail_media_info_height);
		}

		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) posterContainer
				.getLayoutParams();
		params.width = width;
		params.height = height;
		// Setting the params again makes the container re-measure at the new size.
		posterContainer.setLayoutParams(params);

	}

	private void initViews() {
	}

	/**
	 * Plays every path videoRepository returns for the stream's imdbId under the current episode
	 * sort and show filter, starting at index 0. Does nothing for other entry types.
	 */
	private void playAll() {
		if (videoInfo instanceof StreamVideo) {

			final StreamVideo episode = (StreamVideo) videoInfo;
			final ArrayList<String> paths = videoRepository.getEpisodePaths(
					episode.imdbId, SortSettings.getInstance().getEpisodeSort(),
					SortSettings.getInstance().getTvShowFilter(), false);

			// askForResume false sends reset false and position 0, so playback starts from the
			// beginning.
			playVideos(paths, 0, false);

		}
	}

	// -------------------------------------------------------------------------
	// Helper Methods
	// -------------------------------------------------------------------------

	private boolean isCompactLayout() {
		// True when onCreateView found no android.R.id.content view or has not run yet; the
		// compact path then uses populateInfoView and scrollView.
		return contentLayout == null;
	}

	public MediaEntry getVideoInfo() {
		return videoInfo;
	}

	/**
	 * Needs a playlist with currentIndex inside it; otherwise this throws.
	 */
	public String getCurrentPath() {
		return videoPaths.get(currentIndex);
	}

	public int getVideoType() {
		return videoType;
	}

	public boolean isCurrentPath(String path) {
		if (videoPaths == null)
			return false;

		if (videoPaths.isEmpty())
			return false;

		if (currentIndex <= -1)
			return false;

		// path must be non-null, since equals is called on it.
		return path.equals(videoPaths.get(currentIndex));
	}

	/**
	 * Returns quietly without a playlist; otherwise plays the whole list from currentIndex.
	 */
	public void playCurrent() {
		if (videoPaths == null)
			return;

		if (videoPaths.isEmpty())
			return;

		// Passes true to ask for resume, so the loaded info's watched flag and resumePosition are
		// forwarded to playback.
		playVideos(videoPaths, currentIndex, true);
	}

	/**
	 * Returns a two-element array: a movie fills slot 0 with its imdbId, an episode fills slot 0
	 * with the show's id and slot 1 with its own, and any other or null entry leaves both null.
	 * The DetailedVideo test comes first and wins.
	 */
	public String[] getInfoPair() {
		String[] pair = new String[2];
		if (videoInfo != null
				&& videoInfo instanceof DetailedVideo) {
			pair[0] = ((DetailedVideo) videoInfo).imdbId;
		} else if (videoInfo != null
				&& videoInfo instanceof VideoDetails) {
			pair[0] = ((VideoDetails) videoInfo).showImdbId;
			pair[1] = ((VideoDetails) videoInfo).episodeImdbId;
		}
		return pair;
	}
}
