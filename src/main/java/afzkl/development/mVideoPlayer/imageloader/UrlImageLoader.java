/*
 * Downloads images over the network for the image loader; each request's data is a two-string
 * array whose first entry is the URL and second the cache key. The constructor shows a toast when
 * no active network is found. Loading returns null for a null or empty URL or when the download
 * fails.
 */
package afzkl.development.mVideoPlayer.imageloader;

import afzkl.development.mVideoPlayer.App;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;

public class UrlImageLoader extends FileImageLoader {

    public UrlImageLoader(Context context, int reqWidth, int reqHeight) {
        super(context, reqWidth, reqHeight);
        init(context);
    }

    /**
     * Opens a connection and decodes the whole stream without sampling; an IOException is printed
     * and yields null.
     */
    public static Bitmap loadPoster(String url) {
        BufferedInputStream is = null;
        Bitmap bm = null;
        try {
            final URL aURL = new URL(url);
            final URLConnection conn = aURL.openConnection();
            conn.connect();
            is = new BufferedInputStream(conn.getInputStream());
            bm = BitmapFactory.decodeStream(is);
        } catch (IOException ioe) {
            ioe.printStackTrace();
        } finally {
            try {
                is.close();
            } catch (Exception ignored) {

            }
        }
        return bm;
    }

    private Bitmap loadIfValid(String url, String name) {
        Bitmap bitmap = null;
        if (url != null && !url.equals("")) {
            bitmap = loadPoster(url);
        }
        return bitmap;
    }

    private void init(Context context) {
        checkConnection(context);
    }

    private void checkConnection(Context context) {
        final ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo ni = cm.getActiveNetworkInfo();
        // Only warns; construction and later loads go ahead regardless.
        if (ni == null || !ni.isConnectedOrConnecting()) {
            Toast.makeText(context, "No network connection found.",
                    Toast.LENGTH_LONG).show();
            App.logDebug("checkConnection - no connection found");
        }
    }

    @Override
    protected Bitmap loadBitmap(Object data) {
        final String[] params = (String[]) data;
        return loadIfValid(params[0], params[1]);
    }

    @Override
    protected String keyFor(Object data) {
        final String[] params = (String[]) data;
        // Keying on the second entry rather than the URL means cache hits depend on that name
        // being unique.
        return params[1];
    }
}
