package app.development.mVideoPlayer.activities;

import afzkl.development.mVideoPlayer.R;

import android.annotation.TargetApi;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;

/**
 * Identification settings screen. Its only click handler opens the file sources activity through
 * PreferencesActivity and always reports the click as consumed.
 */
@TargetApi(11)
public class PreferencesActivity$PrefsIdentificationFragment extends PreferenceFragment implements Preference.OnPreferenceClickListener {
    Preference fileSourcesPref;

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
