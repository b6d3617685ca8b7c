/*
 * Mirrors each tick or untick in a multi-choice dialog into the preference's checkedItems array.
 * The array is indexed by the row position the dialog reports, which must be below the array's
 * length.
 */
package afzkl.development.mVideoPlayer.preference;

import android.content.DialogInterface;

class MultiSelectClickListener implements DialogInterface.OnMultiChoiceClickListener {

	final MultiSelectListPreference preference;
	
	MultiSelectClickListener(MultiSelectListPreference preference) {
		this.preference = preference;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which, boolean isChecked) {
		preference.checkedItems[which] = isChecked;
	}
	
}
