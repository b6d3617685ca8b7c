/*
 * Preference screen whose custom entries open other activities and save the values they return.
 * onPreferenceClick matches the clicked key against five stored preferences and starts the
 * matching activity for a result, passing the current value for directories and colours.
 * onActivityResult then writes the returned string back under the same key. The request codes link
 * each launch to its save.
 */
package afzkl.development.mVideoPlayer;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

public class Activity_Preferences extends PreferenceActivity implements Preference.OnPreferenceClickListener
{
	/**
	 * Request codes that link each launched activity to the preference key its result is stored
	 * under.
	 */
	private static final int RESULT_SUBTITLE_COLOR = 1;
	private static final int RESULT_WIDGETS_COLOR = 2;
	private static final int RESULT_SUBTITLE_SHADOW_COLOR = 3;
	private static final int RESULT_VIDEO_DIRECTORIES = 4;
	private static final int RESULT_SUBTITLE_DOWNLOAD_PATH = 5;

	Preference VideoDirectories;
	Preference SubtitleFontColor;
	Preference WidgetsFontColor;
	Preference SubtitleShadowColor;
	Preference SubtitleDownloadPath;

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
        
        VideoDirectories=findPreference("video_directories");
        SubtitleFontColor=findPreference("subtitle_color");
        WidgetsFontColor=findPreference("widgets_color");
        SubtitleShadowColor = findPreference("subtitle_shadow_color");
        SubtitleDownloadPath = findPreference("subtitle_download_path");
        
        VideoDirectories.setOnPreferenceClickListener(this);
        SubtitleFontColor.setOnPreferenceClickListener(this);
        WidgetsFontColor.setOnPreferenceClickListener(this);
        SubtitleShadowColor.setOnPreferenceClickListener(this);
        SubtitleDownloadPath.setOnPreferenceClickListener(this);
        
		// The summary shows the current download path, with the same /sdcard/download default the
		// subtitles screen uses.
		SharedPreferences PrefManager = PreferenceManager.getDefaultSharedPreferences(this);
		String path =  PrefManager.getString("subtitle_download_path","/sdcard/download");
		SubtitleDownloadPath.setSummary(path);
	}
	
	/**
	 * Returning true marks the click as handled. The shadow colour and download path branches
	 * return false even though they still launch their activity.
	 */
	public boolean onPreferenceClick(Preference preference) {
		boolean retval = true;
		Intent i;
		String k = preference.getKey();
		
		if(k.equals(VideoDirectories.getKey())) {
			SharedPreferences PrefManager = PreferenceManager.getDefaultSharedPreferences(this);
			// The current directory list goes to the editor as the "paths" extra, defaulting to
			// /sdcard.
			String paths = PrefManager.getString("video_directories","/sdcard");
			i = new Intent(this, Activity_VideoDirectoriesPreference.class);
			i.putExtra("paths", paths);
			startActivityForResult(i, RESULT_VIDEO_DIRECTORIES);
		} else if (k.equals(SubtitleFontColor.getKey())) {
		    SharedPreferences PrefManager = PreferenceManager.getDefaultSharedPreferences(this);
			i = new Intent(this, Activity_ColorPickerDialog.class);
			// Colours are stored as strings, and the current value, or the default shown, is
			// passed to the picker under "color".
			i.putExtra("color", PrefManager.getString("subtitle_color","-1"));
			startActivityForResult(i, RESULT_SUBTITLE_COLOR);
		} else if (k.equals(WidgetsFontColor.getKey())) {
			SharedPreferences PrefManager = PreferenceManager.getDefaultSharedPreferences(this);
			i = new Intent(this, Activity_ColorPickerDialog.class);
			i.putExtra("color", PrefManager.getString("widgets_color","-1"));
			startActivityForResult(i, RESULT_WIDGETS_COLOR);
		} else if (k.equals(SubtitleShadowColor.getKey())){
			SharedPreferences PrefManager = PreferenceManager.getDefaultSharedPreferences(this);
			i = new Intent(this, Activity_ColorPickerDialog.class);
			i.putExtra("color", PrefManager.getString("subtitle_shadow_color","-9342607"));
			startActivityForResult(i, RESULT_SUBTITLE_SHADOW_COLOR);
			retval = false;
		} else if (k.equals(SubtitleDownloadPath.getKey())){
			// Starts the directory browser with no current path. The chosen directory comes back
			// under "path".
			i = new Intent(this, Activity_DirectoryBrowser.class);
			startActivityForResult(i, RESULT_SUBTITLE_DOWNLOAD_PATH);
			retval = false;
		}
		else
			retval = false;
		
		return retval;
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent data) {
		// Only RESULT_OK results are saved. A cancelled child activity leaves the stored value
		// unchanged.
		SharedPreferences customSharedPreference = PreferenceManager.getDefaultSharedPreferences(this); 
        SharedPreferences.Editor editor = customSharedPreference.edit();
		switch (requestCode) {
        case RESULT_VIDEO_DIRECTORIES:
            if (resultCode == RESULT_OK) {
            	editor.putString("video_directories", data.getStringExtra("paths"));
            	editor.commit();
            }
            break;
        case RESULT_SUBTITLE_COLOR:
            if (resultCode == RESULT_OK) {
            	editor.putString("subtitle_color", data.getStringExtra("color"));
            	editor.commit();
            }
            break;
        case RESULT_WIDGETS_COLOR:
            if (resultCode == RESULT_OK) {
            	editor.putString("widgets_color", data.getStringExtra("color"));
            	editor.commit();
            }
            break;
        case RESULT_SUBTITLE_SHADOW_COLOR:
            if (resultCode == RESULT_OK) {
            	editor.putString("subtitle_shadow_color", data.getStringExtra("color"));
            	editor.commit();
            }
            break;
        case RESULT_SUBTITLE_DOWNLOAD_PATH:
            if (resultCode == RESULT_OK) {
            	editor.putString("subtitle_download_path", data.getStringExtra("path"));
            	editor.commit();
            	// The summary is updated here because onCreate sets it only once.
            	SubtitleDownloadPath.setSummary(data.getStringExtra("path"));
            }
            break;
        }
    }
}
