/*
 * Activity that stands in for the screens hosting the library fragments: each listener callback
 * appends a short label to calls or keeps its arguments, and tests compare those labels and
 * fields. The labels are fixed strings that differ from the callback names, for example
 * onOpenFolder records "details". Static helpers seed rows into the database singletons, drop
 * those singletons between tests, and poll a condition while idling the main looper.
 */
package development.mVideoPlayer.fragments;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import afzkl.development.mVideoPlayer.SortSettings;
import afzkl.development.mVideoPlayer.database.DatabaseHelper;
import afzkl.development.mVideoPlayer.database.EpisodeDatabase;
import afzkl.development.mVideoPlayer.database.MovieInfoStore;
import afzkl.development.mVideoPlayer.database.Singletons;
import afzkl.development.mVideoPlayer.database.VideoDatabase;
import afzkl.development.mVideoPlayer.imdb.MovieInfo;
import afzkl.development.mVideoPlayer.libraryscanner.VideoItem;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.os.Looper;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.robolectric.RuntimeEnvironment;

/**
 * Test host of the library fragments: records what they ask of the activity.
 */
public class LibraryHost extends Activity implements MediaActionListener, OnMenuItemSelectedListener,
		OnFileSelectedListener, OnFindPosterListener {

	/**
	 * Labels in the order the callbacks arrive; nothing here clears them within one host.
	 */
	final ArrayList<String> calls = new ArrayList<String>();
	ArrayList played;
	Bundle playExtras;
	File selectedFile;

	/**
	 * commitNow adds the fragment under tag "f" at once, so its view exists when show returns.
	 */
	void show(Fragment f) {
		getFragmentManager().beginTransaction().add(android.R.id.content, f, "f").commitNow();
	}

	@Override
	public void onIdentifyVideo(String path) { calls.add("openFolder " + path); }

	@Override
	public void onOpenFolder(String id, String type) { calls.add("details " + id + " " + type); }

	@Override
	public void onPlayMedia(ArrayList playlist, Bundle extras, int flags) {
		// Only the latest playlist and extras are kept; an earlier play is overwritten.
		played = playlist;
		playExtras = extras;
		calls.add("play " + flags);
	}

	@Override
	public void onOpenTvShow(String path, String newName) { calls.add("rename " + path + " " + newName); }

	@Override
	public void onFindSubtitle(String path) { calls.add("share " + path); }

	@Override
	public void onCloseScreen(String path) { calls.add("delete " + path); }

	@Override
	public void onMenuSelected(int menuId) { calls.add("menu " + menuId); }

	@Override
	public void onSortSelected(int sortId) { calls.add("sort " + sortId); }

	@Override
	public void onFilterSelected(int filterId) { calls.add("filter " + filterId); }

	@Override
	public void onFileSelected(int id, File file) { selectedFile = file; }

	@Override
	public void onPosterDone(boolean posterDownloaded) { calls.add("poster done"); }

	@Override
	public void onPosterSelected(String imdbId, int imageType) { calls.add("poster " + imdbId); }

	/**
	 * Polls up to 300 times, idling the main looper so posted results are delivered and sleeping
	 * 10 ms, about 3 seconds of sleep in all; the final assert fails the test if the condition
	 * still does not hold.
	 */
	static void waitFor(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 300 && !done.call(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue(done.call());
	}

	/** The stores are singletons: drop them so each test has its own database file. */
	static void resetStores() throws Exception {
		Singletons.reset(VideoDatabase.class, MovieInfoStore.class, EpisodeDatabase.class, DatabaseHelper.class, SortSettings.class);
	}

	/** Adds a library row: type 0 movie, 1 episode (season/episode), 2 other video. */
	static void addVideo(String path, int type, String imdbId, int season, int episode) {
		VideoItem item = new VideoItem(path);
		// For "/sdcard/Clips/a.mp4" this gives name "a.mp4", folder "/sdcard/Clips" and folder
		// name "Clips"; a path without any / makes the folder substring throw.
		String name = path.substring(path.lastIndexOf('/') + 1);
		String folder = path.substring(0, path.lastIndexOf('/'));
		item.setFilename(name);
		item.setTitle("Title of " + name);
		item.setFolder(folder);
		item.setFolderName(folder.substring(folder.lastIndexOf('/') + 1));
		item.setVideoType(type);
		item.setSeason(season);
		item.setEpisode(episode);
		// Only with an id is a MovieInfo titled "Show <id>" with year "2001" stored and linked to
		// the item.
		if (imdbId != null) {
			MovieInfo info = new MovieInfo();
			info.setImdbId(imdbId);
			info.setTitle("Show " + imdbId);
			info.setYear("2001");
			item.setMovieInfo(info);
			MovieInfoStore.getInstance(RuntimeEnvironment.getApplication()).insertMovieInfo(info, true);
		}
		VideoDatabase.getInstance(RuntimeEnvironment.getApplication()).saveVideo(item, path);
	}
}
