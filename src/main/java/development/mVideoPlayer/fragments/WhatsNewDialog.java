/*
 * Shows a full-screen, non-cancelable What's New dialog whose body is an HTML raw resource shown
 * in a WebView. Callers use hasVersionChanged to decide whether to show it. onCreateDialog builds
 * the WebView and the dialog, onActivityCreated then reads the HTML and posts a WebViewLoader to
 * display it, and onDismiss stores the current version code so the check turns false. The OK
 * button relays to an optional click listener.
 */
package development.mVideoPlayer.fragments;

import afzkl.development.mVideoPlayer.R;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.apache.commons.io.IOUtils;

import java.io.IOException;
import java.io.InputStream;

public class WhatsNewDialog extends DialogFragment implements DialogInterface.OnDismissListener {
  public static WhatsNewDialog newInstance() {
    return new WhatsNewDialog();
  }

  /**
   * Compares the installed versionCode with the stored "installed_version", which defaults to 0,
   * so it returns true until a dismissal has recorded the current code.
   */
  public static boolean hasVersionChanged(Context context) {
    SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
    PackageInfo packageInfo = null;
    try {
      packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }
    // A failed package lookup counts as version 0.
    int currentVersionCode = packageInfo != null ? packageInfo.versionCode : 0;
    int prefVersionCode = settings.getInt("installed_version", 0);
    return currentVersionCode != prefVersionCode;
  }

  private String getVersionName() {
    PackageInfo packageInfo = null;
    try {
      packageInfo =
          getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }
    // Falls back to an empty name, giving the title "What's New in ?".
    return packageInfo != null ? packageInfo.versionName : "";
  }

  /**
   * Read by ButtonClickForwarder when the button is pressed, so it may be set after the dialog is
   * created.
   */
  DialogInterface.OnClickListener clickListener;

  WebView webView = null;
  String content = "";

  public void setClickListener(DialogInterface.OnClickListener clickListener) {
    this.clickListener = clickListener;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    // Runs after onCreateDialog, so webView already exists; if the resource cannot be read,
    // content stays empty and a blank page is loaded.
    super.onActivityCreated(savedInstanceState);
    try {
      InputStream in = getActivity().getResources().openRawResource(R.raw.what_is_new);
      try {
        content = IOUtils.toString(in);
      } finally {
        IOUtils.closeQuietly(in);
      }
    } catch (Resources.NotFoundException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    }
    // Posting delays the load until the WebView's queued UI work runs.
    webView.post(new WebViewLoader(this));
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    webView = new WebView(getActivity());
    webView.setLayoutParams(new ViewGroup.LayoutParams(
        android.view.ViewGroup.LayoutParams.MATCH_PARENT,
        android.view.ViewGroup.LayoutParams.MATCH_PARENT));
    webView.setBackgroundColor(0x00000000);
    webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
    // Transparent background with software rendering, so the dialog theme shows through the page.
    webView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);

    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_DARK);
    builder.setTitle("What's New in " + getVersionName() + "?");
    builder.setIcon(android.R.drawable.ic_dialog_info);
    // Back and outside taps do not close it, leaving the OK button as the way out.
    builder.setCancelable(false);

    AlertDialog dialog = builder.create();
    dialog.setView(webView, 0, 0, 0, 0);
    dialog.setButton(DialogInterface.BUTTON_POSITIVE, getActivity().getString(R.string.button_ok),
        new ButtonClickForwarder(this));
    // Resizing waits until the dialog is shown, when its window exists.
    dialog.setOnShowListener(new DialogSizeListener(this,dialog));
    return dialog;
  }

  @Override
  public void onDismiss(DialogInterface dialog) {
    // When detached there is no context to save with, and the version is left unrecorded.
    if (getActivity() != null) {
      SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getActivity());
      SharedPreferences.Editor editor = settings.edit();

      try {
        int currentVersion =
            getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionCode;
        editor.putInt("installed_version", currentVersion);
      } catch (Exception e) {
        e.printStackTrace();
      }
      editor.commit();
    }
    super.onDismiss(dialog);
  }


}
