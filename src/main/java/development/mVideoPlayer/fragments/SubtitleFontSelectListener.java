/*
 * Applies the font picked in the settings spinner to the live subtitle view and queues its name in
 * the fragment's shared preferences editor. The change is only written when the fragment commits
 * that editor in onPause.
 */
package development.mVideoPlayer.fragments;

import afzkl.development.libmedia.subtitle.font.TypefaceItem;

import android.view.View;
import android.widget.AdapterView;

class SubtitleFontSelectListener implements AdapterView.OnItemSelectedListener {

	final SubtitleSettingsFragment owner;

	SubtitleFontSelectListener(SubtitleSettingsFragment owner){
		this.owner = owner;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id){
		// Reads the spinner's current selection instead of using position, which gives the same
		// item because this listener belongs to that spinner.
		TypefaceItem font = (TypefaceItem) owner.fontSpinner.getSelectedItem();

		// The font is stored by name, and SubtitleSettingsFragment.loadSettings later matches the
		// spinner entry by that name.
		owner.prefsEditor.putString("video_player_subtitle_font", font.getName());

		owner.getSubtitleView().setTypeface(font.getTypeface());
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent){
	}

}
