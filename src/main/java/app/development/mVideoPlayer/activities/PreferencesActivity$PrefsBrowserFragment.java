package app.development.mVideoPlayer.activities;

import afzkl.development.mVideoPlayer.App;
import afzkl.development.mVideoPlayer.R;

import android.annotation.TargetApi;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;

/**
 * Media browser settings screen. Clicks are delegated to PreferencesActivity.
 */
@TargetApi(11)
public class PreferencesActivity$PrefsBrowserFragment extends PreferenceFragment implements Preference.OnPreferenceClickListener {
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
	// On tablets, the skip-info-screen option is removed from its category.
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
	    // Non-pro users get the pro dialog and the click is consumed. Pro users get false, so the
	    // preference opens normally.
	    return getPreferencesActivity().showPremiumDialog(getActivity(), preference);
	}
	return false;
    }

}
