/*
 * Switches the browser's single content container between tabs by number. Tabs 0 to 3 are the
 * top-level lists: movies, TV shows, folders and browse. Tab 4 is the episode list and tab 5 is
 * the video list. Each switch mirrors the choice in the sliding menu, detaches whatever is
 * showing, then attaches or adds the target fragment by tag and commits. selectedTab on the
 * activity is the state shared with detachCurrentFragment, and it must be mapped back to 0 to 3
 * before detaching.
 */
package app.development.mVideoPlayer.activities;

import afzkl.development.mVideoPlayer.App;
import afzkl.development.mVideoPlayer.R;
import development.mVideoPlayer.fragments.FileBrowserFragment;
import development.mVideoPlayer.fragments.FoldersFragment;
import development.mVideoPlayer.fragments.MoviesFragment;
import development.mVideoPlayer.fragments.TvEpisodeListFragment;
import development.mVideoPlayer.fragments.TvShowsFragment;
import development.mVideoPlayer.fragments.VideosFragment;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;

class TabSwitcher {
	
	/**
	 * The top-level fragment this switcher last attached; it is null until a top-level tab has
	 * been selected, and tabs 4 and 5 do not change it.
	 */
	private Fragment	currentFragment;
	final MediaBrowserActivity activity;
	
	TabSwitcher(MediaBrowserActivity activity) {
		this.activity = activity;
	}
	
	public void selectTab(int index) {
		activity.slidingMenuFragment.selectMenu(index, false);
		
		final FragmentManager fm = activity.getFragmentManager();
		final FragmentTransaction ft = fm.beginTransaction();
		
		// Add new fade animation
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
				
		// Remove back stack only if a top level tab is selected
		if (index == 0 || index == 1 || index == 2 || index == 3) {
			// Popping immediately runs before the new transaction is built, so a pushed episode or
			// video screen is gone before the switch.
			fm.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
			
			// After the pop, a selectedTab of 4 or 5 is mapped to its parent tab (1 or 2), so the
			// fallback switch in detachCurrentFragment can find a fragment to detach.
			if (activity.selectedTab == 4) {
				// TV Episodes
				activity.selectedTab = 1;
			} else if (activity.selectedTab == 5) {
				// Video folders
				activity.selectedTab = 2;
			}
			
			App.logDebug("In Back Stack:"
			    + fm.getBackStackEntryCount());
		}
		
		// The detach is queued in the same transaction as the attach that follows, so the old and
		// new fragments swap in one commit.
		detachCurrentFragment(fm, ft);
		
		if (index == 0) {
			// Movies
			MoviesFragment moviesFragment = (MoviesFragment) fm.findFragmentByTag("fragment_movies");
			
			App.logDebug("MoviesFragment found: " + (moviesFragment != null));
			
			// A fragment is added only when none carries the tag; otherwise the existing one is
			// attached again, which keeps one fragment per tab.
			if (moviesFragment == null) {
				moviesFragment = MoviesFragment.newInstance();
				ft.add(R.id.fragment_content_mobile, moviesFragment, "fragment_movies");
			} else {
				ft.attach(moviesFragment);
			}
			
			// Caching the fragment lets the next switch detach it directly without a tag lookup.
			currentFragment = moviesFragment;
			
			activity.setBreadcrumbTitle(activity.getString(R.string.tab_movies));
			activity.selectedTab = 0;
			
		} else if (index == 1) {
			// TV Shows
			
			TvShowsFragment showsFragment = (TvShowsFragment) fm.findFragmentByTag("fragment_tv_shows");
			
			if (showsFragment == null) {
				App.logDebug("Create new tv show fragment!");
				showsFragment = TvShowsFragment.newInstance();
				
				ft.add(R.id.fragment_content_mobile, showsFragment, "fragment_tv_shows");
			} else {
				ft.attach(showsFragment);
			}
			
			currentFragment = showsFragment;
			
			activity.setBreadcrumbTitle(activity.getString(R.string.tab_tvshows));
			activity.selectedTab = 1;
			
		} else if (index == 2) {
			
			FoldersFragment foldersFragment = (FoldersFragment) fm.findFragmentByTag("fragment_folders");
			
			if (foldersFragment == null) {
				foldersFragment = FoldersFragment.newInstance();
				ft.add(R.id.fragment_content_mobile, foldersFragment, "fragment_folders");
			} else {
				ft.attach(foldersFragment);
			}
			
			currentFragment = foldersFragment;
			
			activity.setBreadcrumbTitle(activity.getString(R.string.tab_videos));
			activity.selectedTab = 2;
		} else if (index == 3) {
			// Browse
			FileBrowserFragment browserFragment = (FileBrowserFragment) fm.findFragmentByTag("fragment_browse");
			
			if (browserFragment == null) {
				browserFragment = FileBrowserFragment.newInstance();
				
				ft.add(R.id.fragment_content_mobile, browserFragment, "fragment_browse");
			} else {
				ft.attach(browserFragment);
			}
			
			currentFragment = browserFragment;
			
			activity.setBreadcrumbTitle(activity.getString(R.string.tab_browse));
			activity.selectedTab = 3;
		}
		
		// Show TV Episodes Fragment
		else if (index == 4) {
			TvEpisodeListFragment episodeFragment = (TvEpisodeListFragment) fm.findFragmentByTag("fragment_tv_episodes");
			// With no episode fragment, the switch falls back to the TV shows tab. The transaction
			// built so far is never committed; the nested call starts and commits its own.
			if (episodeFragment == null) {
				selectTab(1);
				return;
			} else {
				// replace, unlike the top-level tabs, removes what is in the container instead of
				// only detaching it.
				ft.replace(R.id.fragment_content_mobile, episodeFragment, "fragment_tv_episodes");
			}
			
			// selectedTab is updated without touching currentFragment, so the next top-level
			// switch maps 4 back to 1 and detaches the cached fragment.
			activity.selectedTab = 4;
		}
		
		// Show Video Folders Fragment
		else if (index == 5) {
			VideosFragment videosFragment = (VideosFragment) fm.findFragmentByTag("fragment_videos");
			if (videosFragment == null) {
				selectTab(2);
				return;
			} else {
				ft.replace(R.id.fragment_content_mobile, videosFragment, "fragment_videos");
			}
			
			activity.selectedTab = 5;
		}
		
		// An index outside 0 to 5 still commits, with only the detach applied.
		ft.commit();
	}
	
	/**
	 * Queues a detach of the showing top-level fragment on the given transaction, using the cached
	 * fragment when there is one and otherwise looking it up from selectedTab.
	 */
	public void detachCurrentFragment(FragmentManager fm, FragmentTransaction ft) {
		// Detach any visible fragments
		if (currentFragment != null) {
			// Use cached fragment
			ft.detach(currentFragment);
		} else {
			// Any selectedTab other than 0 to 3 leaves this null, and then nothing is detached.
			Fragment fragment = null;
			switch (activity.selectedTab) {
			case 0:
				// Movies
				fragment = fm.findFragmentByTag("fragment_movies");
				break;
			
			case 1:
				// TV Shows
				fragment = fm.findFragmentByTag("fragment_tv_shows");
				break;
			
			case 2:
				// Folders
				fragment = fm.findFragmentByTag("fragment_folders");
				break;
			
			case 3:
				fragment = fm.findFragmentByTag("fragment_browse");
				break;
			}
			
			if (fragment != null) {
				ft.detach(fragment);
			}
		}
	}
}
