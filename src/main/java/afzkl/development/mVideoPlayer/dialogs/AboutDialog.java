/*
 * Builds a dark-themed alert dialog that shows the app name, the installed version and a styled
 * body read from the raw HTML resource. The constructor inflates the layout, looks up three text
 * views by platform ids, fills them through populate, then sets the title and an OK button whose
 * listener dismisses the dialog. If reading the package info or the raw text throws, the error is
 * printed and the dialog still opens, showing "Version null" or an empty body.
 */
package afzkl.development.mVideoPlayer.dialogs;

import afzkl.development.mVideoPlayer.App;
import afzkl.development.mVideoPlayer.R;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import org.apache.commons.io.IOUtils;

import java.io.InputStream;

/**
 * Simple about dialog, displays a brief message and application version.
 *
 */
public class AboutDialog extends AlertDialog {

    /**
     * Body text, taken from the layout view with id text2.
     */
    private TextView bodyView;
    private TextView versionView;
    private TextView titleView;

    public AboutDialog(Context context) {
        super(context, AlertDialog.THEME_HOLO_DARK);
        LayoutInflater inflater = (LayoutInflater) context.
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_about, null);
        bodyView = (TextView) view.findViewById(android.R.id.text2);
        versionView = (TextView) view.findViewById(android.R.id.text1);
        titleView = (TextView) view.findViewById(android.R.id.title);

        setView(view);
        // Must run after the three findViewById calls, because populate writes straight into those
        // views.
        populate();

        setTitle(R.string.action_about);
        setButton(DialogInterface.BUTTON_POSITIVE, getContext().getString(R.string.button_ok),
                new AboutDismissListener(this));
    }

    private void populate() {
        PackageInfo package_info = null;

        try {
            // Flags 0 asks for basic package info only, which is enough for versionName.
            package_info = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException ex) {
            ex.printStackTrace();
        }

        // " Pro" is appended only when App.isProVersion() returns true.
        titleView.setText(getContext().getResources().getString(R.string.app_name) +
                (App.isProVersion() ? " Pro" : ""));
        // package_info stays null when the lookup threw, so the line then reads "Version null".
        versionView.setText("Version " + (package_info != null ? package_info.versionName : "null"));

        CharSequence aboutText = "";
        InputStream aboutStream = null;
        try
        {
        	aboutStream = getContext().getResources().openRawResource(R.raw.about);
        	// The resource bytes are decoded as UTF-8, and Html.fromHtml turns the markup into
        	// styled text.
        	aboutText = Html.fromHtml(IOUtils.toString(aboutStream, "UTF-8"));
        }
        catch (Exception ex)
        {
        	ex.printStackTrace();
        }
        finally
        {
        	// Runs even when openRawResource threw and aboutStream is still null.
        	IOUtils.closeQuietly(aboutStream);
        }
        // If reading threw, aboutText keeps its empty default.
        bodyView.setText(aboutText);
    }
}
