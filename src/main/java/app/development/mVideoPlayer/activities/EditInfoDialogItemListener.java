/*
 * Handles picks from a popup menu in the edit-info dialog. The popup is dismissed first, then the
 * chosen item's id routes the action to one of the dialog's fragments.
 */
package app.development.mVideoPlayer.activities;

import afzkl.development.mVideoPlayer.views.ListMenuPopup;

import android.view.View;
import android.widget.AdapterView;

class EditInfoDialogItemListener implements AdapterView.OnItemClickListener {

	final EditInfoActivityDialog dialog;
	private final ListMenuPopup listDialog;

	EditInfoDialogItemListener(EditInfoActivityDialog d, ListMenuPopup list) {
		dialog = d;
		listDialog = list;
	}

	@Override
	public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
		listDialog.dismiss();

		// Each case does nothing when its fragment is null, and any other id does nothing at all.
		switch (listDialog.getItem(position).getItemId()) {

		case 0:
			if (dialog.editInfoFragment != null) dialog.editInfoFragment.findPoster();
			break;

		case 1:
			if (dialog.imageFragment != null) dialog.imageFragment.openImagePicker();
			break;

		}
	}

}
