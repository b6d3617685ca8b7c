/*
 * Passes the What's New dialog's button click to whatever listener WhatsNewDialog holds at click
 * time, and does nothing when none is set.
 */
package development.mVideoPlayer.fragments;

import android.content.DialogInterface;

class ButtonClickForwarder implements DialogInterface.OnClickListener {
  final WhatsNewDialog owner;

  ButtonClickForwarder(WhatsNewDialog whatsNewDialog) {
    owner = whatsNewDialog;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    if (owner.clickListener != null) {
      owner.clickListener.onClick(dialog, which);
    }
  }
}
