/*
 * Shows one video's name, folder, size, modified time, duration, MIME type and thumbnail. The
 * constructor inflates the layout, looks up every view, then populate reads the file system, the
 * app's VideoDatabase for the duration, MediaStore for the MIME type and ThumbnailCache for the
 * image. Duration and type show a no-info text unless a lookup finds a row, and without a
 * thumbnail the image and its divider are hidden.
 */
package afzkl.development.mVideoPlayer.dialogs;

import afzkl.development.mVideoPlayer.R;
import afzkl.development.mVideoPlayer.database.VideoDatabase;
import afzkl.development.mVideoPlayer.util.MediaUtils;
import afzkl.development.mVideoPlayer.util.ThumbnailCache;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.text.SimpleDateFormat;

public class PropertiesDialog extends AlertDialog implements DialogInterface.OnClickListener {

    private TextView nameView;
    private TextView locationView;
    private TextView sizeView;
    private TextView modifiedView;
    private TextView durationView;
    private TextView typeView;
    private ImageView thumbnailView;

    private VideoDatabase fileStore;
    private String path = ""; // Full video path.
    private View dividerView;

    public PropertiesDialog(Context context, String videoPath) {
        super(context, AlertDialog.THEME_HOLO_DARK);
        path = videoPath;
        // Uses the application context, so the database instance is not tied to this dialog.
        fileStore = VideoDatabase.getInstance(getContext().getApplicationContext());
        LayoutInflater inflater = (LayoutInflater) context.
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_properties, null);
        setView(view);

        setButton(DialogInterface.BUTTON_POSITIVE, getContext().getString(R.string.button_close),
                this);
        // The title comes from MediaUtils.getFileName with its second argument false.
        setTitle(MediaUtils.getFileName(path, false));
        setIcon(android.R.drawable.ic_dialog_info);
        nameView = (TextView) view.findViewById(R.id.dialog_properties_textview_name);
        locationView = (TextView) view.findViewById(R.id.dialog_properties_textview_location);
        sizeView = (TextView) view.findViewById(R.id.dialog_properties_textview_size);
        modifiedView = (TextView) view.findViewById(R.id.dialog_properties_textview_modified);
        durationView = (TextView) view.findViewById(R.id.dialog_properties_textview_duration);
        typeView = (TextView) view.findViewById(R.id.dialog_properties_textview_type);
        thumbnailView = (ImageView) view.findViewById(R.id.dialog_properties_imageview_thumbnail);
        
        dividerView = view.findViewById(R.id.dialog_properties_view_divider);

        // Must run last, because populate writes into the views looked up above.
        populate(path);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    // Looks the video up in the external media store first, then in the internal one.
    private Cursor queryMediaRow() {
        // Only MIME_TYPE is read by populate.
        final String[] mediaProjection = {
                MediaStore.Video.Media._ID,
                MediaStore.Video.Media.DURATION,
                MediaStore.Video.Media.MIME_TYPE,
        };
        final ContentResolver contentResolver = getContext().getContentResolver();
        // sqlEscapeString quotes the path and doubles inner quotes, so a path like a'b becomes
        // 'a''b' and stays a single value.
        final String mediaQuery = MediaStore.Video.Media.DATA + "=" + DatabaseUtils.sqlEscapeString(path);
        Cursor mediaRow = null;

        if (contentResolver != null) {
            mediaRow = contentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    mediaProjection, mediaQuery, null, null);
        }

        // If the external store gave no rows, its empty cursor is closed and the internal store is
        // tried.
        if (mediaRow == null || mediaRow.getCount() <= 0) {
            if (mediaRow != null) {
                mediaRow.close();
            }
            mediaRow = contentResolver.query(MediaStore.Video.Media.INTERNAL_CONTENT_URI,
                    mediaProjection, mediaQuery, null, null);
        }

        // Returns an open cursor with at least one row; the caller must close it.
        if (mediaRow != null && mediaRow.getCount() > 0) {
            return mediaRow;
        }

        if (mediaRow != null) {
            mediaRow.close();
        }
        // Null means neither store had a row for this path.
        return null;
    }

    private void populate(String fullPath) {
        File file = new File(fullPath);

        // For a missing file both length and lastModified return 0, so size shows 0 and the date
        // shows time 0.
        long size = file.length();
        long lastMod = file.lastModified();
        // Default pattern and symbols for the default locale.
        SimpleDateFormat formatter = new SimpleDateFormat();
        Bitmap thumbnail = ThumbnailCache.loadThumbnail(path, getContext().getApplicationContext());

        nameView.setText(file.getName());
        locationView.setText(file.getParent());
        sizeView.setText(MediaUtils.formatFileSize(size));
        modifiedView.setText(formatter.format(lastMod));
        // Placeholders that stay unless a lookup below finds a row.
        durationView.setText(R.string.dialog_properties_no_info);
        typeView.setText(R.string.dialog_properties_no_info);

        Cursor cursor = fileStore.getVideoByPath(path);

        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            // The stored duration is read as a long and narrowed to int for MediaUtils.formatTime.
            durationView.setText(MediaUtils.formatTime((int) cursor.
                    getLong(cursor.getColumnIndex("duration"))));
        }
        // Closed whether or not it had rows.
        if (cursor != null) {
            cursor.close();
        }

        cursor = queryMediaRow();
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            int typeIndex = cursor.getColumnIndex(MediaStore.Video.Media.MIME_TYPE);
            typeView.setText(cursor.getString(typeIndex));
            // queryMediaRow returns either null or a non-empty cursor, so this branch closes every
            // cursor it hands back.
            cursor.close();
        }

        // Without a thumbnail, both the image and the divider above it are removed from the
        // layout.
        if (thumbnail != null) {
            thumbnailView.setImageBitmap(thumbnail);
            thumbnailView.setVisibility(View.VISIBLE);
            dividerView.setVisibility(View.VISIBLE);
        } else {
            thumbnailView.setVisibility(View.GONE);
            dividerView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only the positive close button is handled here.
        switch (which) {
        case DialogInterface.BUTTON_POSITIVE:
            dialog.dismiss();
            break;
        }
    }
}
