/*
 * Settings screen built on PreferenceActivity headers. The headers come from a
 * loadHeadersFromResource method found by reflection, and isValidFragment admits only the four
 * nested PreferenceFragment classes. Each fragment inflates its XML, finds preferences by key and
 * routes their clicks back to this activity's protected action methods. Those methods open other
 * activities, an app chooser, file browser dialogs, confirmation dialogs or background tasks. File
 * browser results return through onFileSelected, and an ad footer follows the activity's pause,
 * resume and destroy calls.
 */
package app.development.mVideoPlayer.activities;

import afzkl.development.mVideoPlayer.App;
import afzkl.development.mVideoPlayer.R;
import afzkl.development.mVideoPlayer.database.DatabaseHelper;
import afzkl.development.mVideoPlayer.dialogs.AppChooserDialog;
import afzkl.development.mVideoPlayer.dialogs.ConfirmDialog;
import afzkl.development.mVideoPlayer.dialogs.GetProDialog;
import afzkl.development.mVideoPlayer.util.AdHelper;
import development.mVideoPlayer.fragments.FileBrowserDialog;
import development.mVideoPlayer.fragments.OnFileSelectedListener;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.DialogPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdView;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

public class PreferencesActivity extends PreferenceActivity implements OnFileSelectedListener, Preference.OnPreferenceClickListener {

    private AdView adView;

    DatabaseHelper databaseHelper;

    private Preference identificationPref;
    private Preference browserPref;
    private Preference playerPref;
    private Preference advancedPref;

    private Preference fileSourcesPref;
    private Preference premiumPref;
    private Preference videoPlayerPref;
    private Preference fontFolderPref;

    private Preference backupPref;
    private Preference restorePref;
    private Preference wipeDataPref;
    private Preference clearDatabasePref;
    private Preference clearThumbPref;

    /**
     * Starts a new instance of this activity carrying the screen index (0 to 3 from
     * onPreferenceClick) in the "show_screen" extra, and returns true so the click counts as
     * handled.
     */
    private boolean openScreen(int index) {
	Intent intent = new Intent(this, PreferencesActivity.class);
	intent.putExtra("show_screen", index);
	startActivity(intent);
	return true;
    }

    @Override
    public void onFileSelected(int requestId, File file) {
	SharedPreferences.Editor prefEdit = PreferenceManager.getDefaultSharedPreferences(this).edit();
	switch (requestId) {
	    case 0:
		prefEdit.putString("video_player_font_folder", file.getPath());
		// commit writes synchronously, so the new folder is stored before this method returns.
		prefEdit.commit();
		break;
	    case 1:
		new RestorePreferencesTask(this).execute(file.getPath());
		break;
	}

    }

    protected boolean openFileSources(Context context) {
	Intent intent = new Intent(context, FileSourcesActivity.class);
	startActivity(intent);
	return true;
    }

    /**
     * Returns true, cancelling the preference's normal handling, only when App.isProVersion() is
     * false. In that case any dialog the DialogPreference opened is dismissed and a GetProDialog
     * is shown instead. A failed cast or a missing dialog throws inside the try, is printed, and
     * the GetProDialog still appears.
     */
    protected boolean showPremiumDialog(Context context, Preference preference) {
	boolean intercept;
	if (!App.isProVersion()) {
	    try {
		((DialogPreference) preference).getDialog().dismiss();
	    } catch (Exception ex) {
		ex.printStackTrace();
	    }
	    new GetProDialog(context, 4).show();
	    intercept = true;
	} else {
	    intercept = false;
	}
	return intercept;
    }

    protected boolean chooseVideoPlayer(Context context) {
	// show available activities that can handle video playing
	Intent intent = new Intent(Intent.ACTION_VIEW);
	intent.setDataAndType(Uri.parse("file://"), "video/*");

	AppChooserDialog chooser = new AppChooserDialog(context, intent);
	chooser.setOnItemClickListener(new VideoPlayerChooserListener(this, chooser, context));
	chooser.setButton(AlertDialog.BUTTON_NEUTRAL, getString(R.string.button_cancel), new CancelButtonListener(this));
	chooser.show();

	return true;
    }

    protected boolean openFontFolderChooser(Context context) {
	if (App.isProVersion()) {
	    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
	    // Null until a folder has been chosen once; it is handed to the browser as its starting
	    // path.
	    String chosenPath = pref.getString("video_player_font_folder", null);

	    // Any fragment already tagged "dialog" is removed in the same transaction that shows the
	    // browser, so only one such dialog exists at a time.
	    FragmentTransaction ft = getFragmentManager().beginTransaction();
	    Fragment prev = getFragmentManager().findFragmentByTag("dialog");
	    if (prev != null) {
		ft.remove(prev);
	    }

	    FileBrowserDialog fileBrowser = FileBrowserDialog.newInstance(0, 0, chosenPath, null);
	    fileBrowser.show(ft, "dialog");
	} else {
	    GetProDialog proDialog = new GetProDialog(this, 3);
	    proDialog.show();
	}

	return true;
    }

    protected boolean backupLibrary(Context context) {
	new BackupPreferencesTask(this).execute();
	return true;
    }

    protected boolean restoreLibrary(Context context) {

	if (App.isProVersion()) {
	    FragmentTransaction ft = getFragmentManager().beginTransaction();
	    Fragment prev = getFragmentManager().findFragmentByTag("dialog");
	    if (prev != null) {
		ft.remove(prev);
	    }

	    // Request id 1 sends the chosen file to RestorePreferencesTask in onFileSelected, and the
	    // filter limits the browser to ".zip" files.
	    FileBrowserDialog fileBrowser = FileBrowserDialog.newInstance(1, 1, null, new String[] { ".zip" });
	    fileBrowser.show(ft, "dialog");
	} else {
	    GetProDialog proDialog = new GetProDialog(this, 5);
	    proDialog.show();
	}

	return true;
    }

    protected boolean wipeVideoData(Context context) {
	// No data changes here; the work is left to the listener attached to the ConfirmDialog.
	ConfirmDialog dialog = new ConfirmDialog(context);
	dialog.setListener(new WipeVideoDataListener(this));
	dialog.show();
	return true;
    }

    protected boolean clearDatabase(Context context) {
	ConfirmDialog dialog = new ConfirmDialog(context);
	dialog.setListener(new ClearDatabaseListener(this));
	dialog.show();
	return true;
    }

    protected boolean clearThumbCache(Context context) {
	ConfirmDialog dialog = new ConfirmDialog(context);
	dialog.setListener(new ClearThumbDialogListener(this, context));
	dialog.show();
	return true;
    }

    /**
     * Dismissed in onDestroy if still showing, so no dialog stays attached to a finished activity.
     */
    ProgressDialog progressDialog;

    @Override
    protected boolean isValidFragment(String fragmentName) {
	if (PrefsIdentificationFragment.class.getName().equals(fragmentName)) {
	    return true;
	} else if (PrefsBrowserFragment.class.getName().equals(fragmentName)) {
	    return true;
	} else if (PrefsPlayerFragment.class.getName().equals(fragmentName)) {
	    return true;
	} else if (PrefsAdvancedFragment.class.getName().equals(fragmentName)) {
	    return true;
	}
	return false;
    }

    // header methods, looked up by reflection in onCreate
    protected Method loadHeadersMethod = null;
    protected Method hasHeadersMethod = null;

    @Override
    public void onBuildHeaders(List headers) {
	try {
	    // Uses the Method found in onCreate; the three reflection exceptions caught below are
	    // ignored, leaving the header list as it was.
	    loadHeadersMethod.invoke(this, R.xml.preference_headers, headers);
	} catch (IllegalArgumentException e) {
	} catch (IllegalAccessException e) {
	} catch (InvocationTargetException e) {
	}
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

	databaseHelper = DatabaseHelper.getInstance(getApplicationContext());

	// The lookup must come before super.onCreate, because PreferenceActivity.onCreate can call
	// onBuildHeaders, which needs loadHeadersMethod.
	try {
	    // check for methods to exist
	    loadHeadersMethod = this.getClass().getMethod("loadHeadersFromResource", Integer.TYPE, List.class);
	    hasHeadersMethod = this.getClass().getMethod("hasHeaders");
	} catch (NoSuchMethodException e) {
	}

	super.onCreate(savedInstanceState);

	// ad footer below the preference list
	LinearLayout adLayout = (LinearLayout) LayoutInflater.from(this).inflate(
		this.isMultiPane() ? R.layout.layout_adview_extra_small_tablet : R.layout.layout_adview, null);

	// The footer layout depends on isMultiPane, and it is inflated with no parent before being
	// attached with setListFooter.
	if (adLayout != null) {
	    adView = (AdView) adLayout.findViewById(R.id.adView);
	    AdHelper.loadAd(adView, adLayout);
	    setListFooter(adLayout);
	}

	// A background and cache colour hint of 0 keep the list transparent, including while it
	// scrolls.
	getListView().setBackgroundColor(0);
	getListView().setCacheColorHint(0);

	getActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected void onDestroy() {
	// The ad is released before super.onDestroy, and a progress dialog still showing is dismissed
	// and dropped.
	AdHelper.destroyAd(adView);
	if (progressDialog != null && progressDialog.isShowing()) {
	    progressDialog.dismiss();
	    progressDialog = null;
	}
	super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
	boolean processed = false;
	switch (item.getItemId()) {
	    case android.R.id.home:
		finish();
		processed = true;
		break;
	}
	if (!processed) {
	    processed = super.onOptionsItemSelected(item);
	}
	return processed;
    }

    @Override
    protected void onPause() {
	AdHelper.pauseAd(adView);
	super.onPause();
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
	boolean consumed = false;
	if (preference == identificationPref) {
	    consumed = openScreen(0);
	} else if (preference == browserPref) {
	    consumed = openScreen(1);
	} else if (preference == playerPref) {
	    consumed = openScreen(2);
	} else if (preference == advancedPref) {
	    consumed = openScreen(3);
	} else if (preference == fileSourcesPref) {
	    consumed = openFileSources(this);
	} else if (preference == videoPlayerPref) {
	    consumed = chooseVideoPlayer(this);
	} else if (preference == fontFolderPref) {
	    consumed = openFontFolderChooser(this);
	} else if (preference == backupPref) {
	    consumed = backupLibrary(this);
	} else if (preference == restorePref) {
	    consumed = restoreLibrary(this);
	} else if (preference == wipeDataPref) {
	    consumed = wipeVideoData(this);
	} else if (preference == clearDatabasePref) {
	    consumed = clearDatabase(this);
	} else if (preference == clearThumbPref) {
	    consumed = clearThumbCache(this);
	} else if (preference == premiumPref) {
	    // The result of showPremiumDialog is passed on, so the preference keeps its normal
	    // behaviour when App.isProVersion() is true.
	    consumed = showPremiumDialog(this, preference);
	}

	return consumed;
    }

    @Override
    protected void onResume() {
	super.onResume();

	AdHelper.resumeAd(adView);
    }

    @TargetApi(11)
    public static class PrefsIdentificationFragment extends PreferenceFragment implements Preference.OnPreferenceClickListener {
	Preference fileSourcesPref;

	/**
	 * The cast requires the hosting activity to be a PreferencesActivity, since every click action
	 * is delegated to it.
	 */
	private PreferencesActivity getPreferencesActivity() {
	    return ((PreferencesActivity) getActivity());
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    addPreferencesFromResource(R.xml.preferences_identification);
	    fileSourcesPref = findPreference("identification_file_sources_v2");
	    fileSourcesPref.setOnPreferenceClickListener(this);
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
	    if (preference == fileSourcesPref) {
		return getPreferencesActivity().openFileSources(getActivity());
	    }
	    return false;
	}

    }

    @TargetApi(11)
    public static class PrefsBrowserFragment extends PreferenceFragment implements Preference.OnPreferenceClickListener {
	Preference visibleTabsPref;
	Preference otherPlayerPref;

	private PreferencesActivity getPreferencesActivity() {
	    return ((PreferencesActivity) getActivity());
	}

	private boolean isTablet() {
	    return getResources().getBoolean(R.bool.is_tablet);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    addPreferencesFromResource(R.xml.preferences_mediabrowser);
	    visibleTabsPref = findPreference("media_browser_visible_tabs_v2");
	    otherPlayerPref = findPreference("media_browser_other_player");
	    // On tablets, as set by the R.bool.is_tablet resource, the skip-info-screen preference is
	    // removed from its category.
	    if (isTablet()) {
		((PreferenceCategory) findPreference("media_browser_category_other")).removePreference(findPreference("media_browser_skip_info_screen"));
	    }
	    visibleTabsPref.setOnPreferenceClickListener(this);
	    otherPlayerPref.setOnPreferenceClickListener(this);
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
	    App.logDebug("onpreferncclick dsfsdaf");
	    if (preference == otherPlayerPref) {
		return getPreferencesActivity().chooseVideoPlayer(getActivity());
	    } else if (preference == visibleTabsPref) {
		return getPreferencesActivity().showPremiumDialog(getActivity(), preference);
	    }
	    return false;
	}

    }

    @TargetApi(11)
    public static class PrefsPlayerFragment extends PreferenceFragment implements Preference.OnPreferenceClickListener {
	Preference fontFolderPref;

	private PreferencesActivity getPreferencesActivity() {
	    return ((PreferencesActivity) getActivity());
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    addPreferencesFromResource(R.xml.preferences_videoplayer);
	    fontFolderPref = findPreference("video_player_font_folder");
	    fontFolderPref.setOnPreferenceClickListener(this);
	    }

	@Override
	public boolean onPreferenceClick(Preference preference) {
	    if (preference == fontFolderPref) {
		return getPreferencesActivity().openFontFolderChooser(getActivity());
	    }
	    return false;
	}
    }

    @TargetApi(11)
    public static class PrefsAdvancedFragment extends PreferenceFragment implements Preference.OnPreferenceClickListener {
	Preference backupPref;
	Preference restorePref;
	Preference wipeDataPref;
	Preference clearDatabasePref;
	Preference clearThumbPref;

	private PreferencesActivity getPreferencesActivity() {
	    return ((PreferencesActivity) getActivity());
	}

	private boolean isTablet() {
	    return getResources().getBoolean(R.bool.is_tablet);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    addPreferencesFromResource(R.xml.preferences_advanced);
	    backupPref = findPreference("advanced_backup_library");
	    restorePref = findPreference("advanced_restore_library");
	    wipeDataPref = findPreference("advanced_wipe_video_data");
	    clearDatabasePref = findPreference("advanced_clear_database");
	    clearThumbPref = findPreference("advanced_clear_thumb_cache");

	    // On tablets the full-screen ads preference is removed from the "other" category.
	    if (isTablet()) {
		((PreferenceCategory) findPreference("advanced_category_other")).removePreference(findPreference("advanced_disable_full_screen_ads"));
	    }

	    backupPref.setOnPreferenceClickListener(this);
	    restorePref.setOnPreferenceClickListener(this);
	    wipeDataPref.setOnPreferenceClickListener(this);
	    clearDatabasePref.setOnPreferenceClickListener(this);
	    clearThumbPref.setOnPreferenceClickListener(this);
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
	    if (preference == backupPref) {
		return getPreferencesActivity().backupLibrary(getActivity());
	    } else if (preference == restorePref) {
		return getPreferencesActivity().restoreLibrary(getActivity());
	    } else if (preference == wipeDataPref) {
		return getPreferencesActivity().wipeVideoData(getActivity());
	    } else if (preference == clearDatabasePref) {
		return getPreferencesActivity().clearDatabase(getActivity());
	    } else if (preference == clearThumbPref) {
		return getPreferencesActivity().clearThumbCache(getActivity());
	    }

	    return false;
	}

    }
}
