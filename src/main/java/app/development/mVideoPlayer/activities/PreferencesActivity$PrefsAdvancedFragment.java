package app.development.mVideoPlayer.activities;

import afzkl.development.mVideoPlayer.R;

import android.annotation.TargetApi;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;

/**
 * Advanced settings screen. Each click is delegated to the hosting PreferencesActivity, which does
 * the work.
 */
@TargetApi(11)
public class PreferencesActivity$PrefsAdvancedFragment extends PreferenceFragment implements Preference.OnPreferenceClickListener {
    Preference backupPref;
    Preference restorePref;
    Preference wipeDataPref;
    Preference clearDatabasePref;
    Preference clearThumbPref;

    /**
     * The cast assumes this fragment is always hosted by PreferencesActivity; any other host
     * throws ClassCastException.
     */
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

	// On tablets, the full-screen-ads option is removed from its category before listeners are
	// attached.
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

	// Unmatched preferences return false, so their default click handling still runs.
	return false;
    }

}
