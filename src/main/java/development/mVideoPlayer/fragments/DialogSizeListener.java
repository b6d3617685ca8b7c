/*
 * When the What's New dialog is shown, stretches its window to fill the screen by setting width
 * and height to MATCH_PARENT.
 */
package development.mVideoPlayer.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.WindowManager;

class DialogSizeListener implements DialogInterface.OnShowListener {
  final WhatsNewDialog owner;
  private final AlertDialog dialog;

  DialogSizeListener(WhatsNewDialog whatsNewDialog, AlertDialog d) {
    owner = whatsNewDialog;
    dialog = d;
  }

  @Override
  public void onShow(DialogInterface dialog1) {
    WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
    // Copies the current attributes first so only the size changes and the other window settings
    // are kept.
    lp.copyFrom(dialog.getWindow().getAttributes());
    lp.width = WindowManager.LayoutParams.MATCH_PARENT;
    lp.height = WindowManager.LayoutParams.MATCH_PARENT;
    dialog.getWindow().setAttributes(lp);
    return;
  }
}
