package app.development.mVideoPlayer.activities;

import afzkl.development.mVideoPlayer.R;

import android.annotation.TargetApi;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;

/**
 * Video player settings screen. The font folder preference key is the same one onFileSelected
 * writes the chosen path to.
 */
@TargetApi(11)
public class PreferencesActivity$PrefsPlayerFragment extends PreferenceFragment implements Preference.OnPreferenceClickListener {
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
	    // Always consumed: pro users get the folder browser, others get the pro dialog.
	    return getPreferencesActivity().openFontFolderChooser(getActivity());
	}
	return false;
    }
}
