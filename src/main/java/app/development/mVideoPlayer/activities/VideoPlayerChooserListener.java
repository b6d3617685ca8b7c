/*
 * Records the package of the app picked in an AppChooserDialog in the default shared preferences
 * and closes the chooser.
 */
package app.development.mVideoPlayer.activities;

import afzkl.development.mVideoPlayer.dialogs.AppChooserDialog;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;

class VideoPlayerChooserListener implements AdapterView.OnItemClickListener {

    final PreferencesActivity activity;

    private final AppChooserDialog chooser;
    private final Context context;

    VideoPlayerChooserListener(final PreferencesActivity activity,final AppChooserDialog chooser, final Context context) {
        this.activity = activity;
        this.chooser = chooser;
        this.context = context;
    }

    @Override
    public void onItemClick(AdapterView adView, View view, int position, long arg3) {
        Intent intent = chooser.intentAt(position);
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor edit = pref.edit();
        // Stored under "media_browser_other_player"; if the intent has no explicit package,
        // getPackage gives null and a null string removes the key.
        edit.putString(
                "media_browser_other_player",
                intent.getPackage());
        // commit writes synchronously on the UI thread before the dialog is dismissed.
        edit.commit();
        chooser.dismiss();
    }
}
