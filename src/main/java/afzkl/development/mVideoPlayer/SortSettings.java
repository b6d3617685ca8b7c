/*
 * Holds the current sort and filter choices for the video lists in one lazily created instance,
 * plus a map of named ToggleListener callbacks. Each sort setter writes the value to the default
 * SharedPreferences when it is given a context, and it always updates the in-memory field. App
 * fills the fields at startup by passing a null context. Filters are never stored, and register
 * and clearActivity keep and drop an activity reference that callers read through getActivity.
 */
package afzkl.development.mVideoPlayer;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Collection;
import java.util.HashMap;

public class SortSettings {

	/**
	 * Created on the first getInstance call and kept for as long as the process lives.
	 */
	private static SortSettings instance;

	/**
	 * Null before register is called and again after clearActivity.
	 */
	private Activity activity;

	/**
	 * Initial values equal the defaults App uses when a preference is absent: for example,
	 * episodes start at 8 and folders at 10.
	 */
	private int moviesSort = 0;
	private int tvShowsSort = 0;
	private int tvEpisodesSort = 8;
	private int foldersSort = 10;
	private int videosSort = 2;
	private int filesSort = 0;

	/**
	 * The filters are kept in memory only and are never persisted.
	 */
	private int movieFilter = 0;
	private int tvShowFilter = 0;
	private int videoFilter = 0;

	/**
	 * Raw map from option name to ToggleListener with one listener per name, so adding under a
	 * name that is already used replaces the old listener.
	 */
	private HashMap listeners = new HashMap();

	private SortSettings() {

	}

	public static SortSettings getInstance() {
		if (instance == null)
			instance = new SortSettings();
		return instance;
	}

	public void addListener(String option, ToggleListener listener) {
		listeners.put(option, listener);
	}

	public Activity getActivity() {
		return activity;
	}

	public int getBrowseSort() {
		return filesSort;
	}

	public int getFolderSort() {
		return foldersSort;
	}

	public int getMovieSort() {
		return moviesSort;
	}

	public int getMovieFilter() {
		return movieFilter;
	}

	public int getTvShowFilter() {
		return tvShowFilter;
	}

	public int getVideoFilter() {
		return videoFilter;
	}

	public int getEpisodeSort() {
		return tvEpisodesSort;
	}

	public int getTvShowSort() {
		return tvShowsSort;
	}

	public int getVideoSort() {
		return videosSort;
	}

	/**
	 * With no option names, every registered listener gets the state. Otherwise only listeners
	 * under the given names are called, and unknown names are skipped. A varargs call with no
	 * arguments arrives as an empty array, not null. For example, notifyChanged(true, "a", "b")
	 * with only "a" registered calls one listener once.
	 */
	public void notifyChanged(boolean enabled, String... options) {
		if (options == null || options.length == 0) {
			for (ToggleListener listener : (Collection<ToggleListener>)listeners.values())
				listener.onToggle(enabled);
		} else {
			for (String option : options) {
				ToggleListener listener = (ToggleListener)listeners.get(option);
				if (listener != null)
					listener.onToggle(enabled);
			}
		}
	}

	public void removeListener(String option) {
		listeners.remove(option);
	}

	/**
	 * Removes the listener under the name only if it is still the given one.
	 */
	public void removeListener(String option, ToggleListener listener) {
		// Compares by reference, so a different listener registered later under the same name is
		// left in place.
		if (listeners.get(option) == listener)
			listeners.remove(option);
	}

	public void register(Activity activity) {
		this.activity = activity;
	}

	/**
	 * A null context updates memory only. A non-null one first commits the value under sort_files
	 * synchronously, then changes the field.
	 */
	public void setBrowseSort(Context context, int sort) {
		if (context != null) {
			SharedPreferences.Editor preferenceEditor = PreferenceManager
				.getDefaultSharedPreferences(context).edit();
			preferenceEditor.putInt("sort_files", sort);
			preferenceEditor.commit();
		}
		filesSort = sort;
	}

	public void setFolderSort(Context context, int sort) {
		if (context != null) {
			SharedPreferences.Editor preferenceEditor = PreferenceManager
				.getDefaultSharedPreferences(context).edit();
			preferenceEditor.putInt("sort_folders", sort);
			preferenceEditor.commit();
		}
		foldersSort = sort;
	}

	public void setMovieSort(Context context, int sort) {
		if (context != null) {
			SharedPreferences.Editor preferenceEditor = PreferenceManager
				.getDefaultSharedPreferences(context).edit();
			preferenceEditor.putInt("sort_movies", sort);
			preferenceEditor.commit();
		}
		moviesSort = sort;
	}

	/**
	 * Filters change memory only, so they are back at 0 each time the process starts.
	 */
	public void setMovieFilter(int sort) {
		movieFilter = sort;
	}

	public void setTvShowFilter(int sort) {
		tvShowFilter = sort;
	}

	public void setVideoFilter(int sort) {
		videoFilter = sort;
	}

	public void setEpisodeSort(Context context, int sort) {
		if (context != null) {
			SharedPreferences.Editor preferenceEditor = PreferenceManager
				.getDefaultSharedPreferences(context).edit();
			preferenceEditor.putInt("sort_tv_episodes", sort);
			preferenceEditor.commit();
		}
		tvEpisodesSort = sort;
	}

	public void setTvShowSort(Context context, int sort) {
		if (context != null) {
			SharedPreferences.Editor preferenceEditor = PreferenceManager
				.getDefaultSharedPreferences(context).edit();
			preferenceEditor.putInt("sort_tv_shows", sort);
			preferenceEditor.commit();
		}
		tvShowsSort = sort;
	}

	public void setVideoSort(Context context, int sort) {
		if (context != null) {
			SharedPreferences.Editor preferenceEditor = PreferenceManager
				.getDefaultSharedPreferences(context).edit();
			preferenceEditor.putInt("sort_videos", sort);
			preferenceEditor.commit();
		}
		videosSort = sort;
	}

	/**
	 * Pairs with register to drop the held activity.
	 */
	public void clearActivity() {
		activity = null;
	}
}
