/*
 * Confirmation dialog that removes one or more videos from the library database and, when its
 * checkbox is ticked, also deletes the files from storage. Callers build it through newInstance,
 * which packs the paths and the delete-only flag into arguments. onCreate reads them back,
 * onCreateDialog picks the title, message and checkbox state from them, and onClick does the work
 * when the positive button is pressed. In delete-only mode the checkbox is hidden but pre-checked,
 * so confirming always deletes files.
 */
package afzkl.development.mVideoPlayer.dialogs;

import afzkl.development.mVideoPlayer.R;
import afzkl.development.mVideoPlayer.SortSettings;
import afzkl.development.mVideoPlayer.database.VideoDatabase;
import afzkl.development.mVideoPlayer.util.MediaUtils;
import afzkl.development.mVideoPlayer.util.ThumbnailCache;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RemoveDialog extends DialogFragment implements DialogInterface.OnClickListener {

    private boolean deleteOnly = false;
    private ArrayList<String> paths = null;
    private CheckBox deleteCheckBox;

    /**
     * Wraps a single path in a one-element list so both factories produce the same argument
     * bundle.
     */
    public static RemoveDialog newInstance(boolean deleteOnly, String path) {
        ArrayList<String> pathList = new ArrayList<String>();
        pathList.add(path);
        return newInstance(deleteOnly, pathList);
    }

    /**
     * Arguments go in a Bundle rather than fields so they survive fragment re-creation; onCreate
     * reads the same two keys back.
     */
    public static RemoveDialog newInstance(boolean deleteOnly, ArrayList<String> paths) {
        RemoveDialog dialog = new RemoveDialog();
        Bundle args = new Bundle();
        args.putStringArrayList("paths", paths);
        args.putBoolean("delete_only", deleteOnly);
        dialog.setArguments(args);
        return dialog;
    }


    /**
     * Deletes the video file, then its subtitle and bookmark files only when the video deletion
     * succeeded or the video was already absent; the thumbnail is removed in every case. Returns
     * false only when an existing video file could not be deleted, and failures of companion files
     * do not affect the result.
     */
    private boolean deleteFile(String path) {
        File videoFile = new File(path);
        File bookmarks = MediaUtils.findBookmarkFile(path);
        File[] subtitles = MediaUtils.getSubtitleFiles(getActivity(), path);
        boolean success = true;
        if (videoFile.exists()) {
            success = videoFile.delete();
        }
        if (subtitles != null && success) {
            for (File f : subtitles) {
                f.delete();
            }
        }
        if (bookmarks != null && success) {
            bookmarks.delete();
        }
        ThumbnailCache.deleteThumbnail(path, getActivity());
        return success;
    }

    private boolean deleteFiles(List<String> paths) {
        boolean success = true;
        for (String path : paths) {
            // deleteFile is evaluated first so every path is attempted even after an earlier
            // failure; e.g. paths A (fails) then B still deletes B and returns false.
            success = deleteFile(path) && success;
        }
        return success;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                // Database removal below runs whether the box is ticked or not, and even when file
                // deletion failed.
                if (deleteCheckBox.isChecked()) {
                    boolean deleteSuccess = deleteFiles(paths);
                    if (!deleteSuccess) {
                        Toast.makeText(getActivity(), R.string.dialog_remove_delete_failed, Toast.LENGTH_LONG).show();
                    }
                }
                VideoDatabase.getInstance(getActivity().getApplicationContext()).deleteVideos(paths);
                SortSettings.getInstance().notifyChanged(false, new String[0]);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            paths = args.getStringArrayList("paths");
            deleteOnly = args.getBoolean("delete_only");
        }
    }

    @Override
    @SuppressLint("InflateParams")
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(deleteOnly ? R.string.dialog_remove_delete_title : R.string.dialog_remove_title);

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        // Inflated without a parent because the AlertDialog supplies its own container; the lint
        // suppression above covers that null root.
        View view = inflater.inflate(R.layout.dialog_remove, null);
        // Kept as a field because onClick reads its checked state after the dialog is shown.
        deleteCheckBox = (CheckBox) view.findViewById(R.id.checkbox_delete);
        if (deleteOnly) {
            deleteCheckBox.setChecked(true);
            deleteCheckBox.setVisibility(View.GONE);
        } else {
            // Singular or plural wording is chosen from the path count; e.g. one path selects the
            // single-file string, two or more the plural one.
            deleteCheckBox.setText(paths.size() == 1 ? R.string.dialog_remove_delete_file : R.string.dialog_remove_delete_files);
        }
        TextView messageView = (TextView) view.findViewById(R.id.dialog_message);
        if (deleteOnly) {
            messageView.setText(paths.size() == 1 ? R.string.dialog_remove_delete_file_message : R.string.dialog_remove_delete_files_message);
        } else {
            messageView.setText(paths.size() == 1 ? R.string.dialog_remove_item_message : R.string.dialog_remove_items_message);
        }
        builder.setView(view);

        // Both buttons route to onClick, which acts only on BUTTON_POSITIVE, so cancel just
        // dismisses.
        builder.setPositiveButton(R.string.button_yes, this);
        builder.setNegativeButton(R.string.button_cancel, this);

        AlertDialog dialog = builder.create();
        return dialog;
    }
}
