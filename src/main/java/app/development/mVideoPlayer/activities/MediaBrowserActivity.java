/*
 * Hosts the media library browser in one of two layouts, chosen by the is_mobile_layout resource
 * flag. The mobile layout puts a sliding menu, a TabSwitcher and one content frame with a
 * breadcrumb title in place. The tablet layout uses action bar tabs over left and right content
 * frames, plus a video info pane. onCreate calls init2, which runs setupLayout and then setupTabs,
 * and both read the same layout flag. The selectedTab field is shared by the menu builders,
 * onOptionsItemSelected, onSortSelected, onFilterSelected and onBackPressed; they map item ids to
 * sort or filter modes, store them in SortSettings and notify fragments by tag.
 */
package app.development.mVideoPlayer.activities;

import afzkl.development.mVideoPlayer.App;
import afzkl.development.mVideoPlayer.R;
import afzkl.development.mVideoPlayer.SortSettings;
import afzkl.development.mVideoPlayer.dialogs.AboutDialog;
import afzkl.development.mVideoPlayer.dialogs.NoFileSourcesDialog;
import development.mVideoPlayer.fragments.FileBrowserFragment;
import development.mVideoPlayer.fragments.FindSubtitleFragment;
import development.mVideoPlayer.fragments.IdentifyFragment;
import development.mVideoPlayer.fragments.MediaActionListener;
import development.mVideoPlayer.fragments.OnMenuItemSelectedListener;
import development.mVideoPlayer.fragments.SlidingMenuFragment;
import development.mVideoPlayer.fragments.TvEpisodeListFragment;
import development.mVideoPlayer.fragments.VideoInfoFragment;
import development.mVideoPlayer.fragments.VideosFragment;
import development.mVideoPlayer.fragments.WhatsNewDialog;
import afzkl.development.mVideoPlayer.imageloader.CacheParams;
import afzkl.development.mVideoPlayer.imageloader.MemoryUtils;
import afzkl.development.mVideoPlayer.libraryscanner.LibraryScanListener;
import afzkl.development.mVideoPlayer.libraryscanner.ScannerService;
import afzkl.development.mVideoPlayer.util.AdHelper;
import afzkl.development.mVideoPlayer.util.MediaUtils;
import afzkl.development.mVideoPlayer.util.ShakeDetector;
import afzkl.development.mVideoPlayer.views.TabTextView;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Point;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;

public class MediaBrowserActivity extends com.jeremyfeinstein.slidingmenu.lib.app.SlidingActivity implements MediaActionListener, OnMenuItemSelectedListener{

    /**
     * Tab listeners for the tablet action bar; the movies, TV and videos ones stay null unless
     * their tab is listed as visible, which is why onCloseScreen null-checks tvTabListener.
     */
    private BrowseTabListener browseTabListener; 
    private MoviesTabListener moviesTabListener;
    private TvTabListener tvTabListener;
    private VideosTabListener videosTabListener;
    private FrameLayout mobileContentFrame;
    private TextView breadcrumbView;
    /**
     * Current screen: 0 to 3 index the four tabs, 4 is an opened TV show's episode list and 5 a
     * mobile folder's video list; -1 until a tab is chosen, and it is saved in
     * onSaveInstanceState.
     */
    int selectedTab = -1;
    LinearLayout contentLayout;
    FrameLayout leftContent;
    FrameLayout rightContent;
    /**
     * Kept only by the mobile menu builder so onKeyUp can open the overflow submenu; on tablets it
     * stays null.
     */
    private Menu optionsMenu;
    private com.google.android.gms.ads.InterstitialAd interstitialAd;
    private TabSwitcher tabController;
    SlidingMenuFragment slidingMenuFragment = null;
    /**
     * True while the tablet identify screen replaces the content; it makes the menu drop sort and
     * filter and makes Back close that screen first.
     */
    private boolean identifyVisible = false;
    /**
     * Same role as identifyVisible, for the find subtitle screen.
     */
    private boolean subtitleVisible = false;
    /**
     * These three flags are reread from preferences in every onResume, so changes made in the
     * preferences screen apply on return.
     */
    private boolean shakeToResume = false;
    private boolean skipInfoScreen = false;
    private boolean disableFullScreenAds = false;
    /**
     * Started in onResume and stopped in onPause, but only while shakeToResume is on; its listener
     * is set at the end of init2.
     */
    private ShakeDetector playbackMonitor;
    /**
     * Shared cache settings; init2 sets its memory cache size from the device memory class every
     * time the activity is built.
     */
    public static CacheParams sharedConfig = new CacheParams(null);

    /**
     * Builds the phone action bar menu: the rescan action is always shown, and playlists,
     * preferences, what's new and about are listed. The ids match the cases in
     * onOptionsItemSelected.
     */
    private void addMobileMenuItems(Menu menu){

        App.logDebug("onCreateOptionsMenu(): selectedTab: " + selectedTab);
        this.optionsMenu = menu;
        menu.add(0, 13, 0, R.string.action_rescan).setIcon(R.drawable.ic_action_refresh).setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT
                | MenuItem.SHOW_AS_ACTION_ALWAYS);
        // With a hardware menu key the extra entries go into submenu 19, which is always shown as
        // an action; onKeyUp opens it when the menu key is released.
        if(ViewConfiguration.get(this).hasPermanentMenuKey()){
            App.logDebug("Has hardware menu key!");
            SubMenu otherMenu = menu.addSubMenu(0, 19, 0, "").setIcon(R.drawable.ic_action_overflow);
            otherMenu.add(0, 17, 0, R.string.action_playlists);
            otherMenu.add(0, 14, 0, R.string.action_preferences);
            otherMenu.add(0, 15, 0, R.string.action_what_is_new);
            otherMenu.add(0, 16, 0, R.string.action_about);
            menu.findItem(19).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }else{
            menu.add(0, 17, 0, R.string.action_playlists);
            menu.add(0, 14, 0, R.string.action_preferences);
            menu.add(0, 15, 0, R.string.action_what_is_new);
            menu.add(0, 16, 0, R.string.action_about);
        }

    }

    /**
     * Shows or hides the left and right tablet frames together, either now or after 100 ms through
     * a posted runnable. The ad banner follows the opposite state, hidden while content is
     * visible.
     */
    void setContentVisibility(boolean showContent, boolean postDelayed){
        // isShown is also false when any ancestor is hidden, so the frames are only switched when
        // their visible state differs from the one asked for.
        if(leftContent.isShown() != showContent){
            if(postDelayed){
                contentLayout.postDelayed(new ContentVisibilityRunnable(this, showContent), 100);
            }else{
                if(showContent){
                    leftContent.setVisibility(View.VISIBLE);
                }else{
                    leftContent.setVisibility(View.GONE);
                }
                
                if(!showContent){
                    rightContent.setVisibility(View.GONE);
                }else{
                    rightContent.setVisibility(View.VISIBLE);
                }
            }
        }
        
        // Runs outside the check above, so the banner is updated even when the frames were already
        // in the requested state.
        if(showContent){
            hideAdBanner();
        }else{
            showAdBanner();
        }
        
    }

    /**
     * Puts the fragments and frames in place for the current layout, then builds the tabs;
     * setupTabs must run last because it uses slidingMenuFragment.
     */
    private void setupLayout(Bundle savedInstanceState){

        // Setup video info placeholder
        FrameLayout videoInfoFrame = (FrameLayout) findViewById(R.id.fragment_video_info_placeholder);
        // The placeholder exists only in layouts that include the info pane; looking up the tag
        // first keeps a restored fragment and avoids adding a second copy on recreation.
        if(videoInfoFrame != null){
            if((VideoInfoFragment)getFragmentManager().findFragmentByTag("fragment_video_info") == null){
                VideoInfoFragment videoInfoFragment = VideoInfoFragment.newInstance();
                getFragmentManager().beginTransaction().replace(R.id.fragment_video_info_placeholder, videoInfoFragment, "fragment_video_info").commit();
            }
        }
        
        
        if(isMobileLayout()){
            this.breadcrumbView = (TextView) findViewById(R.id.title_breadcrumb);
            setBehindContentView(R.layout.layout_sliding_menu);
            
            // The sliding menu fragment is reused by tag after recreation, and the listener is set
            // on both a new and a restored instance, so menu picks always reach onMenuSelected.
            this.slidingMenuFragment = (SlidingMenuFragment) getFragmentManager().findFragmentByTag("sliding_menu");
            if(this.slidingMenuFragment == null){
                this.slidingMenuFragment = new SlidingMenuFragment();
                getFragmentManager().beginTransaction().replace(R.id.frame, this.slidingMenuFragment, "sliding_menu").commit();
            }
    
            this.slidingMenuFragment.setListener(this);
    
            setSlidingActionBarEnabled(false);
            getSlidingMenu().setShadowWidthRes(R.dimen.sliding_menu_shadow_width);
            getSlidingMenu().setShadowDrawable(R.drawable.sliding_menu_shadow);
            // The offset comes from getSlidingMenuOffset, and a scroll scale of 0 keeps the menu
            // behind in place while the content slides.
            getSlidingMenu().setBehindOffset(getSlidingMenuOffset());
            getSlidingMenu().setBehindScrollScale(0);
            getSlidingMenu().setActionBarSlideIcon(new com.jeremyfeinstein.slidingmenu.lib.actionbar.ActionBarSlideIcon(this, R.drawable.ic_drawer, R.string.app_name, R.string.app_name));
            
        }
        
        
        // Each lookup returns null when the current layout has no such frame, so the mobile fields
        // and the tablet fields are never all set together.
        this.mobileContentFrame = (FrameLayout) findViewById(R.id.fragment_content_mobile);
        this.contentLayout = (LinearLayout) findViewById(R.id.fragment_content);
        this.leftContent = (FrameLayout) findViewById(R.id.fragment_content_left);
        this.rightContent = (FrameLayout) findViewById(R.id.fragment_content_right);
        

        this.setupTabs(savedInstanceState);
        
    }
    
    /**
     * Builds the tablet menu from selectedTab. Sort and filter submenus are only added while no
     * identify or subtitle screen is open, and preferences, what's new and about are always added.
     */
    private void addTabletMenuItems(Menu menu){
        App.logDebug("selectedTab: " + selectedTab);
        if(!subtitleVisible && !identifyVisible){
            menu.add(0, 13, 0, R.string.action_rescan).setIcon(R.drawable.ic_action_refresh).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM
                    | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
    
            SubMenu filterMenu = null;
            // The browse tab (3) gets no filter submenu; for any other value, including -1 or 5,
            // submenu 9 is added even when the switch below adds no entries.
            if(selectedTab != 3){
                filterMenu = menu.addSubMenu(0, 9, 0, R.string.action_filter).setIcon(R.drawable.ic_action_filter);
        
                menu.findItem(9).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM
                        | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
            }
    
            switch(selectedTab){
                case 0:
                    // Filter items 10, 11 and 12 stand for modes 0, 1 and 2, and each one is
                    // checked when it matches the stored filter for this tab.
                    filterMenu.add(0, 10, 0, R.string.action_filter_show_all).setCheckable(true).setChecked(SortSettings.getInstance().getMovieFilter() == 0);
                    filterMenu.add(0, 11, 0, R.string.action_filter_unwatched_only).setCheckable(true).setChecked(SortSettings.getInstance().getMovieFilter() == 1);
                    filterMenu.add(0, 12, 0, R.string.action_filter_unfinished_only).setCheckable(true).setChecked(SortSettings.getInstance().getMovieFilter() == 2);
                    break;
                // The episode list (4) shares the TV show filter, the same way onFilterSelected
                // handles tabs 1 and 4 alike.
                case 1:
                case 4:
                    filterMenu.add(0, 10, 0, R.string.action_filter_show_all).setCheckable(true).setChecked(getAppSettings().getTvShowFilter() == 0);
                    filterMenu.add(0, 11, 0, R.string.action_filter_unwatched_only).setCheckable(true).setChecked(getAppSettings().getTvShowFilter() == 1);
                    filterMenu.add(0, 12, 0, R.string.action_filter_unfinished_only).setCheckable(true).setChecked(getAppSettings().getTvShowFilter() == 2);
                    break;
                case 2:

                    filterMenu.add(0, 10, 0, R.string.action_filter_show_all).setCheckable(true).setChecked(getAppSettings().getVideoFilter() == 0);
                    filterMenu.add(0, 11, 0, R.string.action_filter_unwatched_only).setCheckable(true).setChecked(getAppSettings().getVideoFilter() == 1);
                    filterMenu.add(0, 12, 0, R.string.action_filter_unfinished_only).setCheckable(true).setChecked(getAppSettings().getVideoFilter() == 2);
                    break;
        
                case 3:
                    break;
            }
    
            // Sort item ids are turned into sort modes in onOptionsItemSelected; the check marks
            // compare the stored mode against that mapped value, not against the item id.
            SubMenu sortMenu = menu.addSubMenu(0, 0, 0, R.string.action_sort).setIcon(R.drawable.ic_action_sort);
            switch(selectedTab){
                case 0:
                    sortMenu.add(0, 1, 0, R.string.action_sort_title_az).setCheckable(true).setChecked(SortSettings.getInstance().getMovieSort() == 0);
                    sortMenu.add(0, 2, 0, R.string.action_sort_title_za).setCheckable(true).setChecked(SortSettings.getInstance().getMovieSort() == 1);
                    sortMenu.add(0, 3, 0, R.string.action_sort_size_09).setCheckable(true).setChecked(SortSettings.getInstance().getMovieSort() == 4);
                    sortMenu.add(0, 4, 0, R.string.action_sort_size_90).setCheckable(true).setChecked(SortSettings.getInstance().getMovieSort() == 5);
                    sortMenu.add(0, 5, 0, R.string.action_sort_duration_09).setCheckable(true).setChecked(SortSettings.getInstance().getMovieSort() == 6);
                    sortMenu.add(0, 6, 0, R.string.action_sort_duration_90).setCheckable(true).setChecked(SortSettings.getInstance().getMovieSort() == 7);
                    break;
                case 1:
                    sortMenu.add(0, 1, 0, R.string.action_sort_title_az).setCheckable(true).setChecked(getAppSettings().getTvShowSort() == 0);
                    sortMenu.add(0, 2, 0, R.string.action_sort_title_za).setCheckable(true).setChecked(getAppSettings().getTvShowSort() == 1);
                    break;
                case 2:
                    // The videos tab uses ids 20 and 21 for the title sorts, which map to modes 2
                    // and 3. For example, Title Z-A sends id 21, so mode 3 is stored, and after
                    // the menu is rebuilt this item is checked because getVideoSort() returns 3.
                    sortMenu.add(0, 20, 0, R.string.action_sort_title_az).setCheckable(true).setChecked(SortSettings.getInstance().getVideoSort() == 2);
                    sortMenu.add(0, 21, 0, R.string.action_sort_title_za).setCheckable(true).setChecked(SortSettings.getInstance().getVideoSort() == 3);
                    sortMenu.add(0, 3, 0, R.string.action_sort_size_09).setCheckable(true).setChecked(SortSettings.getInstance().getVideoSort() == 4);
                    sortMenu.add(0, 4, 0, R.string.action_sort_size_90).setCheckable(true).setChecked(SortSettings.getInstance().getVideoSort() == 5);
    
                    sortMenu.add(0, 5, 0, R.string.action_sort_duration_09).setCheckable(true).setChecked(SortSettings.getInstance().getVideoSort() == 6);
                    sortMenu.add(0, 6, 0, R.string.action_sort_duration_90).setCheckable(true).setChecked(SortSettings.getInstance().getVideoSort() == 7);
                    break;
    
                case 3:
    
                    sortMenu.add(0, 1, 0, R.string.action_sort_title_az).setCheckable(true).setChecked(SortSettings.getInstance().getBrowseSort() == 0);
                    sortMenu.add(0, 2, 0, R.string.action_sort_title_za).setCheckable(true).setChecked(SortSettings.getInstance().getBrowseSort() == 1);
                    sortMenu.add(0, 3, 0, R.string.action_sort_size_09).setCheckable(true).setChecked(SortSettings.getInstance().getBrowseSort() == 4);
                    sortMenu.add(0, 4, 0, R.string.action_sort_size_90).setCheckable(true).setChecked(SortSettings.getInstance().getBrowseSort() == 5);
    
                    break;
                case 4:
                    // Oldest is id 8 and maps to mode 8; Newest is id 7 and maps to mode 9.
                    sortMenu.add(0, 8, 0, R.string.action_sort_oldest).setCheckable(true).setChecked(getAppSettings().getEpisodeSort() == 8);
                    sortMenu.add(0, 7, 0, R.string.action_sort_newest).setCheckable(true).setChecked(getAppSettings().getEpisodeSort() == 9);
            }
    
    
            menu.findItem(0).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM
                    | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
    
        }
        
        
        menu.add(0, 14, 0, R.string.action_preferences);
        menu.add(0, 15, 0, R.string.action_what_is_new);
        menu.add(0, 16, 0, R.string.action_about);

    }

    /**
     * Works out which tabs are visible and which one is the default from preferences, then enables
     * sliding menu entries (mobile) or adds action bar tabs (tablet). When state is restored it
     * selects the saved tab instead.
     */
    private void setupTabs(Bundle savedInstanceState){
        ActionBar actionBar = getActionBar();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        
        String[] tabNames = getResources().getStringArray(R.array.preference_array_values_show_hide_tabs);
        
        // The default list is every value in the resource array joined with commas.
        String defaultTabs = "";
        for(String tab : tabNames){
            defaultTabs += tab + ",";
        }if(defaultTabs.endsWith(",")){
            defaultTabs.substring(0, defaultTabs.length() - 1);
        }
        
        ArrayList<String> visibleTabs = new ArrayList<String>();
        // The stored list is a comma-separated string of tab indexes; split drops trailing empty
        // strings, so a trailing comma adds no empty entry.
        String visibleTabsString = preferences.getString("media_browser_visible_tabs_v2", defaultTabs).trim();
        String defaultTabTitle = preferences.getString("media_browser_default_tab", "0"); 
        
        if(visibleTabsString != null && !visibleTabsString.equals("")){
            visibleTabs.addAll(Arrays.asList(visibleTabsString.split(",")));
        }
        
        // When the default tab is not visible, the smallest visible index is used instead. For
        // example, visible "1,3" with default "0" gives 1; an empty list leaves the starting
        // value, 4.
        if(!visibleTabs.contains(defaultTabTitle)){
            // invalid tab
                int smallestTab = 4;
                for(String tab : visibleTabs.toArray(new String[visibleTabs.size()])){
                    if((Integer.valueOf(tab)) < smallestTab){
                        smallestTab = Integer.valueOf(tab);
                    }
                }
                
                defaultTabTitle = String.valueOf(smallestTab);

            }
        
        if(isMobileLayout()){
            
            // On mobile, tabs are sliding menu entries switched through TabSwitcher; only the
            // visible ones are enabled.
            tabController = new TabSwitcher(this);
            
            if(visibleTabs.contains(String.valueOf(0))){
                slidingMenuFragment.setMenuEnabled(0, true);
            
            }
    
            if(visibleTabs.contains(String.valueOf(1))){
                slidingMenuFragment.setMenuEnabled(1, true);
            
            }
            if(visibleTabs.contains(String.valueOf(2))){
                slidingMenuFragment.setMenuEnabled(2, true);
            
            }
            if(visibleTabs.contains(String.valueOf(3))){
                slidingMenuFragment.setMenuEnabled(3, true);
            
            }
            
            // On a fresh start the default tab is selected; a restored activity selects its saved
            // tab further down instead.
            if(savedInstanceState == null){
                tabController.selectTab(Integer.parseInt(defaultTabTitle));
    
            }
            
        }else{
            actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
            // Clears DISPLAY_SHOW_TITLE so that only the tabs fill the action bar.
            actionBar.setDisplayOptions(0, ActionBar.DISPLAY_SHOW_TITLE);
            
            // Created here whatever the preferences, so browseTabListener is never null on
            // tablets; it is replaced below if the browse tab is visible.
            this.browseTabListener = new BrowseTabListener(this);
            
            if(visibleTabs.contains("0")){
                // Passing selected to both the listener and addTab lets the default tab start
                // selected without a second selection.
                boolean selected = defaultTabTitle.equals("0");
                
                this.moviesTabListener = new MoviesTabListener(this, selected);
                ActionBar.Tab moviesTab = actionBar.newTab().setTabListener(moviesTabListener);
                moviesTab.setCustomView(new TabTextView(this, R.string.tab_movies));
                actionBar.addTab(moviesTab, selected);

            }
            
            if(visibleTabs.contains("1")){
                boolean selected = defaultTabTitle.equals("1");
                
                this.tvTabListener = new TvTabListener(this, selected);
                ActionBar.Tab tvTab = actionBar.newTab().setTabListener(tvTabListener);
                tvTab.setCustomView(new TabTextView(this, R.string.tab_tvshows));
                actionBar.addTab(tvTab, selected);

            }
            
            if(visibleTabs.contains("2")){
                boolean selected = defaultTabTitle.equals("2");
                
                this.videosTabListener = new VideosTabListener(this, selected);
                ActionBar.Tab videosTab = actionBar.newTab().setTabListener(videosTabListener);
                videosTab.setCustomView(new TabTextView(this, R.string.tab_videos));
                actionBar.addTab(videosTab, defaultTabTitle.equals("2"));
            }
    
            if(visibleTabs.contains("3")){
                boolean selected = defaultTabTitle.equals("3");
                
                this.browseTabListener = new BrowseTabListener(this);
                ActionBar.Tab browseTab = actionBar.newTab().setTabListener(browseTabListener);
                browseTab.setCustomView(new TabTextView(this, R.string.tab_browse));
                actionBar.addTab(browseTab, selected);
            }
            
        }
        
        // The local selectedTab shadows the field; the saved value is applied through
        // tabController, so only the mobile layout restores it here.
        if(savedInstanceState != null){
            boolean wasMobileLayout = savedInstanceState.getBoolean("was_mobile_layout");
            int selectedTab = savedInstanceState.getInt("selected_tab");
            // If the layout changed from tablet to mobile, only the tab is restored, since a
            // tablet saves a null breadcrumb; if the layout was mobile both times, the breadcrumb
            // is restored too.
            if(isMobileLayout() && !wasMobileLayout){
                tabController.selectTab(selectedTab);
            }else if(isMobileLayout()){
                App.logDebug("setVisibleTab: " + selectedTab);
                tabController.selectTab(selectedTab);
                this.setBreadcrumbTitle(savedInstanceState.getString("breadcrumb_title"));
            }else if(!isMobileLayout()){
            }
        }

    }

    /**
     * Returns the screen width minus 220 dp, in pixels, by converting the width to dp and back.
     * For example, 1080 px at density 3.0 is 360 dp, minus 220 gives 140 dp, which is 420 px.
     */
    private int getSlidingMenuOffset(){
        Display display = this.getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        
        Point size = new Point();
        display.getSize(size);
        
        // Leave 220dp of the screen uncovered by the sliding menu
        return (int) ((size.x / metrics.density - 220) * metrics.density);
    }

    /**
     * Called from onResume, so these flags are still false while init2 runs during onCreate.
     */
    private void loadPreferences(){
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);

        disableFullScreenAds = preferences.getBoolean("advanced_disable_full_screen_ads", false);
        shakeToResume = preferences.getBoolean("media_browser_shake_to_resume", false);
        skipInfoScreen = preferences.getBoolean("media_browser_skip_info_screen", false);
        
    }

    /**
     * Runs from init2 before any onResume, so on the mobile layout the interstitial is created
     * whatever the preference says; showInterstitialAd checks the preference again before showing
     * it.
     */
    private void loadAds(){
        if(!disableFullScreenAds && isMobileLayout()){
            this.interstitialAd = AdHelper.createAdView(this);
        }
    }

    /**
     * Pro versions and layouts without an ad container are left alone; showAdBanner checks the
     * same way.
     */
    private void hideAdBanner(){

        View adContainer = AdHelper.getAdContainer(this);
        if(!App.isProVersion() && adContainer != null){

            adContainer.setVisibility(View.GONE);
        }
    }

    private void showAdBanner(){
        View adContainer = AdHelper.getAdContainer(this);

        if(!App.isProVersion() && adContainer != null){
            adContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Runs the setup after setContentView. Ads come first, then layout and tabs, scanner
     * registration, shake detection, cache sizing, and one delayed startup dialog or background
     * check.
     */
    public void init2(Bundle savedInstanceState){

        App.logDebug("MediaBrowerActivity: init()");

        AdHelper.loadAds(this);
        this.loadAds();

        // Sets the music stream as the one the volume keys adjust while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        setupLayout(savedInstanceState);

        // The listener is removed again in onDestroy.
        ScannerService.addListener(scannerListener);

        playbackMonitor = new ShakeDetector(this);

        Handler handler = new Handler();

        // Uses one fifth of the memory class in bytes; the product is formed before the division,
        // so a memory class of 64 gives 67108864 / 5 = 13421772.
        MediaBrowserActivity.sharedConfig.memoryCacheSize = 1024 * 1024 * MemoryUtils.getMemoryClass(this) / 5;


        // Only one of these runs: the what's new dialog when the version changed, otherwise the
        // missing file sources dialog, otherwise an auto-delete check on a new thread. Both
        // dialogs are posted 500 ms later.
        if(WhatsNewDialog.hasVersionChanged(getApplicationContext())){
            final WhatsNewDialog dialog = WhatsNewDialog.newInstance();
            dialog.setClickListener(new DialogClickListener(this, handler));

            handler.postDelayed(new AddWhatsNewFragmentRunnable(this, dialog), 500);
        }else if(NoFileSourcesDialog.isFileSourcesMissing(getApplicationContext())){
            handler.postDelayed(new ShowDialogOnDelayRunnable(this), 500);
        }else{
            new Thread(new AutoDeleteCheckRunnable(this, handler)).start();
        }

        playbackMonitor.setShakeListener(new LastPlayedToastListener(this));

    }
    
    /**
     * breadcrumbView exists only in the mobile layout, so on tablets this does nothing.
     */
    public void setBreadcrumbTitle(String title){
        if(breadcrumbView != null){
            breadcrumbView.setText(title);
        }
    }
    
    /**
     * Reverses onIdentifyVideo. The popped transaction reattaches the video fragments it detached.
     * The videos tab content is shown again, and the menu is rebuilt without the identify state.
     */
    private void closeIdentifyVideo(){
        FragmentManager fragmentManager = getFragmentManager();
        if(selectedTab == 2){
            // The content frames were hidden by onIdentifyVideo; they are shown again only for the
            // videos tab, whose fragments that screen detached.
            setContentVisibility(true, false);
        }

        fragmentManager.popBackStack();
        getActionBar().setDisplayShowTitleEnabled(false);
        getActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        // The flag is cleared before invalidateOptionsMenu, so the rebuilt tablet menu includes
        // sort and filter again.
        this.identifyVisible = false;
        this.invalidateOptionsMenu();
    }

    /**
     * Reverses onFindSubtitle, in the same way closeIdentifyVideo reverses onIdentifyVideo.
     */
    private void closeFindSubtitle(){
        FragmentManager fragmentManager = getFragmentManager();
        if(selectedTab == 2){
            setContentVisibility(true, false);
        }
        

        fragmentManager.popBackStack();
        getActionBar().setDisplayShowTitleEnabled(false);
        getActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        this.subtitleVisible = false;
        this.invalidateOptionsMenu();
    }

    /**
     * Returns null on tablets; the value is what onSaveInstanceState stores as the breadcrumb
     * title.
     */
    public String getBreadcrumbTitle(){
        return ((breadcrumbView != null) ? this.breadcrumbView.getText().toString() : null);
    }

    private boolean isNetworkAvailable(){
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // Counts the device as online only when there is an active network that is both available
        // and connected; no active network gives false.
        return activeNetworkInfo != null && activeNetworkInfo.isAvailable() && activeNetworkInfo.isConnected();
    }

    /**
     * Read from resources on each call, so the layout can differ after a configuration change;
     * that is why was_mobile_layout is saved.
     */
    private boolean isMobileLayout(){
        return getResources().getBoolean(R.bool.is_mobile_layout);
    }
    
    private SortSettings getAppSettings(){
        return SortSettings.getInstance();
    }

    @Override
    public void onMenuSelected(int menuTitle){
        if(tabController != null){
            tabController.selectTab(menuTitle);
        }
        
        mobileContentFrame.postDelayed(new CloseSlidingMenuRunnable(this), 200);
        
    }

    /**
     * Posted after a sliding menu choice: closes the menu so the chosen list shows.
     */
    void closeSlidingMenu(){
        getSlidingMenu().showContent();
    }

    /**
     * Created when the instance is built, so init2 and onDestroy add and remove the same object.
     */
    private LibraryScanListener scannerListener = new LibraryScanRefreshListener(this);

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // Registers this activity with the SortSettings singleton; onDestroy clears it.
        SortSettings.getInstance().register(this);
        
        boolean createFromLandscape = false;
        // Tablets are locked to landscape. When created while not in landscape, onCreate returns
        // before setContentView and init2, so nothing is built until the display is landscape.
        if(getResources().getBoolean(R.bool.is_tablet)){
            createFromLandscape = getOrientationMode() == Configuration.ORIENTATION_LANDSCAPE;
        
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            
            if(!createFromLandscape){
                App.logDebug("Orientation is not landscape, can only open in landscape. Killing activity.");
                return;
            }
        }
        
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // With the debug preference on, the window wakes the screen and dismisses the keyguard.
        if(preferences.getBoolean("advanced_print_debug", false)){
            final Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
            window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        }
        
        boolean isMobileLayout = this.isMobileLayout();
        
        setContentView(R.layout.activity_media_browser);
        this.init2(savedInstanceState);

    }

    /**
     * Decides from the pixel sizes of the display: 1920 by 1080 gives landscape, while a square or
     * taller display gives portrait.
     */
    public int getOrientationMode(){

        if(getResources().getDisplayMetrics().widthPixels > getResources().getDisplayMetrics().heightPixels){
            return Configuration.ORIENTATION_LANDSCAPE;
        }
        return Configuration.ORIENTATION_PORTRAIT;
    }

    @Override
    public void onOpenFolder(String title, String filePath){
        if(isMobileLayout()){
            FragmentManager fragmentManager = getFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            
            // The videos fragment is reused by tag when present, so the same instance gets the new
            // folder.
            VideosFragment videosFragment = (VideosFragment) fragmentManager.findFragmentByTag("fragment_videos");
            if(videosFragment == null){
                videosFragment = VideosFragment.newInstance();
            }
    
            videosFragment.setFolder(filePath, false);
            
            transaction.replace(R.id.fragment_content_mobile, videosFragment, "fragment_videos");
            transaction.addToBackStack(null);
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            
            setBreadcrumbTitle(this.getString(R.string.tab_videos) + "  ►  " + title);
            selectedTab = 5;
            transaction.commit();
            slidingMenuFragment.selectMenu(selectedTab, false);
        }else{
            
            VideosFragment videosFragment = (VideosFragment) getFragmentManager().findFragmentByTag("fragment_videos");
            if(videosFragment != null){
                videosFragment.setFolder(filePath, false);
            }
        }

    }

    @Override
    public void onPlayMedia(ArrayList videoFilePaths, Bundle extras, int orientationMode){
        boolean watched = extras.getBoolean("watched", false);
        int resume = extras.getInt("resume", 0);
        
        int index = extras.getInt("index");
        int type = extras.getInt("type");
        String title = extras.getString("title");
        
        if(isMobileLayout()){
            // On mobile with skip-info on and a non-portrait orientation, the player starts at
            // once; otherwise the info activity opens and an interstitial may show.
            if(skipInfoScreen && orientationMode != Configuration.ORIENTATION_PORTRAIT){
                VideoPlayerActivity.start(this, videoFilePaths, index, watched, resume);
            }else{
                Intent intent = new Intent(this, VideoInfoActivity.class);
                intent.putStringArrayListExtra("video_paths", videoFilePaths);
                intent.putExtra("position", index);
                intent.putExtra("title", title);
                intent.putExtra("type", type);
                startActivity(intent);
                this.showInterstitialAd();
            
            }
        }else{
            // On tablets, landscape plays directly and any other orientation loads the list into
            // the info pane, if present.
            if(orientationMode == Configuration.ORIENTATION_LANDSCAPE){
                VideoPlayerActivity.start(this, videoFilePaths, index, watched, resume);
            }else{
                VideoInfoFragment videoInfoFragment = (VideoInfoFragment) getFragmentManager().findFragmentByTag("fragment_video_info");
                if(videoInfoFragment != null){
                    videoInfoFragment.setPlaylist(videoFilePaths, index, type, true);
                }
            }
        }
     
    }

    @Override
    public void onSortSelected(int position){
        switch(selectedTab){
            case 0:
                if(position != SortSettings.getInstance().getMovieSort()){
                    getAppSettings().setMovieSort(this, position);
                    getAppSettings().notifyChanged(true, "fragment_movies");
                }
                break;
            case 1:
                if(position != SortSettings.getInstance().getTvShowSort()){
                    getAppSettings().setTvShowSort(this, position);
                    getAppSettings().notifyChanged(true, "fragment_tv_shows");
                }
                break;
            case 2:
                // On the videos tab a tablet sorts the video list, while a phone sorts the folder
                // list; a phone's folder contents (5) use the video sort.
                if(!isMobileLayout()){
                    if(position != getAppSettings().getVideoSort()){
                        getAppSettings().setVideoSort(this, position);
                        getAppSettings().notifyChanged(true, "fragment_videos");
    
                    }
                }else{
                    if(position != SortSettings.getInstance().getFolderSort()){
                        getAppSettings().setFolderSort(this, position);
                        getAppSettings().notifyChanged(true, "fragment_folders");
                    }
                }
                break;
            case 3:
                if(position != SortSettings.getInstance().getBrowseSort()){
                    getAppSettings().setBrowseSort(this, position);
                    getAppSettings().notifyChanged(true, "fragment_browse");
                }
                break;
            case 4:
                if(position != SortSettings.getInstance().getEpisodeSort()){
                    getAppSettings().setEpisodeSort(this, position);
                    getAppSettings().notifyChanged(true, "fragment_tv_episodes");
                }
                break;
            case 5:
                if(position != SortSettings.getInstance().getVideoSort()){
                    getAppSettings().setVideoSort(this, position);
                    getAppSettings().notifyChanged(true, "fragment_videos");
        
                }
                break;
        }
          if(!isMobileLayout()){
              // Rebuild the options menu so the checked items reflect the new setting.
              this.invalidateOptionsMenu();
          }
    }
    
    @Override
    public void onCloseScreen(String callerTag){
        if(callerTag.equals("fragment_tv_episodes")){
            if(tvTabListener != null){
                // Returns the tablet TV tab from an episode list to its list of shows.
                tvTabListener.showShowList();
            }
        }else if(callerTag.equals("identify_video")){
            closeIdentifyVideo();

        }else if(callerTag.equals("find_subtitle")){
            closeFindSubtitle();
        }
        
        
    }

    @Override
    public void onOpenTvShow(String title, String imdbId){
        
        if(isMobileLayout()){
            FragmentManager fragmentManager = getFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
    
            // The episode fragment is reused by tag and given the new id, or created with it.
            TvEpisodeListFragment episodeFragment = (TvEpisodeListFragment) fragmentManager.findFragmentByTag("fragment_tv_episodes");
            if(episodeFragment == null){
                episodeFragment = TvEpisodeListFragment.newInstance(imdbId);
            }else{
                episodeFragment.setImdbId(imdbId);
            }
    
            selectedTab = 4;
            
            // This check repeats the enclosing one, so on this path the mobile branch is the one
            // that runs.
            if(isMobileLayout()){
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                transaction.replace(R.id.fragment_content_mobile, episodeFragment, "fragment_tv_episodes");
                transaction.addToBackStack(null);
    
                setBreadcrumbTitle(this.getString(R.string.tab_tvshows) + "  ►  " + title);
    
                slidingMenuFragment.selectMenu(selectedTab, false);
            }else{
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                transaction.replace(this.contentLayout.getId(), episodeFragment, "fragment_tv_episodes");
                transaction.addToBackStack(null);
                this.invalidateOptionsMenu();
    
            }
            
            transaction.commit();
        }else{
            tvTabListener.openShow(title, imdbId);
        }

    }

    /**
     * Shows only an ad that has already loaded and never starts loading one; ads disabled, or no
     * interstitial as on tablets, means nothing happens.
     */
    public void showInterstitialAd(){
        if(!disableFullScreenAds && this.interstitialAd != null){
            if(this.interstitialAd.isLoaded()){
                this.interstitialAd.show();
            }
        }
    }

    @Override
    public void onFilterSelected(int position){
        switch(selectedTab){
            case 0:
                if(position != this.getAppSettings().getMovieFilter()){
                    this.getAppSettings().setMovieFilter(position);
                    this.getAppSettings().notifyChanged(true, "fragment_movies");
                }
                break;
            case 1:
                if(position != this.getAppSettings().getTvShowFilter()){
                    this.getAppSettings().setTvShowFilter(position);
                    this.getAppSettings().notifyChanged(true, "fragment_tv_episodes", "fragment_tv_shows");
                }
                break;
            case 2:
                if(position != this.getAppSettings().getVideoFilter()){
                    this.getAppSettings().setVideoFilter(position);
                    this.getAppSettings().notifyChanged(true, "fragment_videos", "fragment_folders");
                }
                break;
            case 4:
                if(position != this.getAppSettings().getTvShowFilter()){
                    this.getAppSettings().setTvShowFilter(position);
                    this.getAppSettings().notifyChanged(true, "fragment_tv_episodes", "fragment_tv_shows");
                }
                break;
            case 5:
                if(position != this.getAppSettings().getVideoFilter()){
                    this.getAppSettings().setVideoFilter(position);
                    this.getAppSettings().notifyChanged(true, "fragment_videos", "fragment_folders");
                }
                break;
        }
        if(!isMobileLayout()){
            // Rebuild the options menu so the checked items reflect the new setting.
            this.invalidateOptionsMenu();
        }
    }

    @Override
    public void onIdentifyVideo(String path){
        
        // Tablet only. The identify screen replaces the content area and is added to the back
        // stack, so closeIdentifyVideo can undo it with one pop.
        if(!isMobileLayout()){
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        IdentifyFragment fragment = (IdentifyFragment) fragmentManager.findFragmentByTag("identify_video");
        
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);

        // Switches the action bar from tabs to a title showing the file name; closeIdentifyVideo
        // switches it back.
        getActionBar().setDisplayShowTitleEnabled(true);
        getActionBar().setTitle(R.string.identify_video_title);
        getActionBar().setSubtitle(MediaUtils.getFileName(path, true));
        getActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        
        // Any earlier identify fragment is removed and a new one is made, so the screen always
        // shows the given path.
        if(fragment != null){
            transaction.remove(fragment);
        }   
        fragment = IdentifyFragment.newInstance(path);

        // On the videos tab the videos and folders fragments are detached in the same transaction,
        // so popping it reattaches them.
        if(selectedTab == 2){
            transaction.detach(videosTabListener.getVideosFragment());
            transaction.detach(videosTabListener.getFoldersFragment());
        }
        
        setContentVisibility(false, false);
        
        transaction.replace(contentLayout.getId(), fragment, "identify_video");
        transaction.addToBackStack(null);

        transaction.commit();
        // The flag is set before invalidateOptionsMenu, so the rebuilt menu drops sort and filter.
        this.identifyVisible = true;
        this.invalidateOptionsMenu();

        }
    }

    /**
     * Tablet only. Shows the find subtitle screen the same way onIdentifyVideo shows the identify
     * screen, tracked by subtitleVisible.
     */
    @Override
    public void onFindSubtitle(String file){
        
        if(!isMobileLayout()){
            FragmentManager fragmentManager = getFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
    
            FindSubtitleFragment fragment = (FindSubtitleFragment) fragmentManager.findFragmentByTag("find_subtitle");
            
            getActionBar().setDisplayShowTitleEnabled(true);
            getActionBar().setTitle(R.string.find_subtitle_title);
            getActionBar().setSubtitle(MediaUtils.getFileName(file, true));
            getActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
            
            if(fragment != null){
                transaction.remove(fragment);
            }   
            fragment = FindSubtitleFragment.newInstance(file);

            if(selectedTab == 2){
                transaction.detach(videosTabListener.getVideosFragment());
                transaction.detach(videosTabListener.getFoldersFragment());
            }
            
            setContentVisibility(false, false);
            
            transaction.replace(contentLayout.getId(), fragment, "find_subtitle");
            transaction.addToBackStack(null);
    
            transaction.commit();
            this.subtitleVisible = true;
            this.invalidateOptionsMenu();
    
        }
        
    }

    @Override
    public void onBackPressed(){
        if(this.identifyVisible){
            closeIdentifyVideo();
        }else if(this.subtitleVisible){
            closeFindSubtitle();
        }else{
            if(selectedTab == 3){
                FileBrowserFragment fileBrowserFragment = (FileBrowserFragment) getFragmentManager().findFragmentByTag("fragment_browse");
                if(fileBrowserFragment != null){
                    // navigateUp returning true means the browser moved up a level, and Back stops
                    // there.
                    if(fileBrowserFragment.navigateUp()){
                        return;
                    }
                }
            }
            
            if(selectedTab == 4){
                if(!isMobileLayout()){
                    onCloseScreen("fragment_tv_episodes");
                }else{
                    // On mobile the episode list was a back stack entry over the TV shows tab, so
                    // the state is set back to tab 1 and the entry is popped at once.
                    selectedTab = 1;
                    this.setBreadcrumbTitle(this.getString(R.string.tab_tvshows));
                    slidingMenuFragment.selectMenu(selectedTab, false);
                    getFragmentManager().popBackStackImmediate();
                
                }
            }else if(isMobileLayout() && selectedTab == 5){
                selectedTab = 2;
                this.setBreadcrumbTitle(this.getString(R.string.tab_videos));
                slidingMenuFragment.selectMenu(selectedTab, false);
                getFragmentManager().popBackStackImmediate();
                
            }else{
                super.onBackPressed();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu){
        if(isMobileLayout()){
            addMobileMenuItems(menu);
        }else{
            addTabletMenuItems(menu);
        }
        
        return true;
    }

    /**
     * Releases the activity held by SortSettings and unregisters the scanner listener added in
     * init2.
     */
    @Override
    protected void onDestroy(){
        AdHelper.destroyAds(this);
        ScannerService.removeListener(scannerListener);
        SortSettings.getInstance().clearActivity();
        super.onDestroy();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event){
        boolean handled = false;

        if(keyCode == KeyEvent.KEYCODE_MENU && this.optionsMenu != null){

            if(ViewConfiguration.get(this).hasPermanentMenuKey()){
                // Open the overflow sub menu with the hardware menu key
                this.optionsMenu.performIdentifierAction(19, 0);
                handled = true;
            }
        }

        if(!handled){
            return super.onKeyUp(keyCode, event);
        }else{
            return true;
        }
    }

    @Override
    protected void onNewIntent(Intent intent){
        super.onNewIntent(intent);
        // Calls SortSettings.notifyChanged with false and no tags, unlike the sort and filter
        // handlers, which pass true and specific fragment tags.
        SortSettings.getInstance().notifyChanged(false);
    }

    @Override
    public boolean onOptionsItemSelected(android.view.MenuItem item){

        boolean handled = true;

        int sortMode = -1;
        int filterMode = -1;

        switch(item.getItemId()){
        
            case android.R.id.home:
                // The home button opens or closes the sliding menu.
                this.getSlidingMenu().toggle(true);
                break;
            case 10: // Show all
                filterMode = 0;
                break;
            case 11: // Unwatched only
                filterMode = 1;
                break;
            case 12: // Unfinished only
                filterMode = 2;
                break;
            case 1: // Title A-Z
                sortMode = 0;
                break;
            case 2: // Title Z-A
                sortMode = 1;
                break;
            case 20: // Title A-Z (videos)
                sortMode = 2;
                break;
            case 21: // Title Z-A (videos)
                sortMode = 3;
                break;
            case 3: // Size 0-9
                sortMode = 4;
                break;
            case 4: // Size 9-0
                sortMode = 5;
                break;
            case 5: // Duration 0-9
                sortMode = 6;
                break;
            case 6: // Duration 9-0
                sortMode = 7;
                break;
            case 7: // Newest
                sortMode = 9;
                break;
            case 8: // Oldest
                sortMode = 8;
                break;
            case 13: // Re-Scan
                // Rescanning starts the scanner service at once when online; otherwise a dialog
                // asks first, and its confirm button starts the same intent.
                Intent intent = new Intent(this.getApplicationContext(), ScannerService.class);
                if(this.isNetworkAvailable()){
                    this.startService(intent);
                }else{
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(R.string.dialog_title_warning);
                    builder.setMessage(R.string.dialog_message_no_connection);
                    builder.setPositiveButton(R.string.button_yes, new StartServiceClickListener(this, intent));
                    builder.setNegativeButton(R.string.button_cancel, null);
                    builder.show();
                }
                break;
            case 14:
                 // Show settings activity
                startActivity(new Intent(this, PreferencesActivity.class));

                break;
            case 15: // Show what's new
                // Any what's new dialog still showing is removed before a new one is shown under
                // the same tag.
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                Fragment prev = getFragmentManager().findFragmentByTag("what_is_new");
                if(prev != null) {
                    ft.remove(prev);
                    ft.commit();
                }

                WhatsNewDialog.newInstance().show(getFragmentManager(), "what_is_new");
                break;
            case 16: // Show about dialog
                new AboutDialog(this).show();
                break;
            case 17: // Show playlist activity
                startActivity(new Intent(this, PlaylistActivity.class));
                this.showInterstitialAd();
                break;
            case 18:
                Toast.makeText(this.getApplicationContext(), "Coming Soon...", Toast.LENGTH_LONG).show();
                break;
        
            default:
                handled = false;
        }

        // Each id sets at most one of the two modes; both stay -1 for action items, which count as
        // handled.
        if(sortMode != -1){
            onSortSelected(sortMode);
        }else if(filterMode != -1){
            onFilterSelected(filterMode);
        }else if(!handled){
            return super.onOptionsItemSelected(item);
        }

        handled = true;

        return handled;
    }

    @Override
    protected void onPause(){
        super.onPause();
        AdHelper.pauseAds(this);
        // Stops shake detection with the value loaded at the last resume.
        if(shakeToResume && this.playbackMonitor != null){
            this.playbackMonitor.stop();
        }
    }

    @Override
    protected void onResume(){
        super.onResume();
        AdHelper.resumeAds(this);
        // Preferences are reloaded before the check, so a shake setting turned on elsewhere starts
        // detection at once.
        this.loadPreferences();
        if(shakeToResume && this.playbackMonitor != null){
            this.playbackMonitor.start();
        }

    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState){
        // Records whether the layout had the mobile content frame; setupTabs compares it with the
        // current layout to decide what to restore.
        outState.putBoolean("was_mobile_layout", this.mobileContentFrame != null);
        outState.putInt("selected_tab", selectedTab);
        outState.putString("breadcrumb_title", this.getBreadcrumbTitle());
        super.onSaveInstanceState(outState);
    }
    
}
