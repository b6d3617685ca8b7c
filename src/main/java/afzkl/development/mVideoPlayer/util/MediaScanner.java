/*
 * Asks the system media scanner to index one file. The constructor connects, the connected
 * callback scans the file's absolute path with a null MIME type, and the completion callback
 * disconnects.
 */
package afzkl.development.mVideoPlayer.util;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

import java.io.File;

/**
 * A class to scan a certain file with the android {@link MediaScannerConnection}
 * 
 *
 */
public class MediaScanner implements MediaScannerConnection.MediaScannerConnectionClient
{

	private File file;
	private MediaScannerConnection connection;

	public MediaScanner(Context context, File fileToScan)
	{
		file = fileToScan;
		connection = new MediaScannerConnection(context, this);
		connection.connect();
	}

	@Override
	public void onMediaScannerConnected()
	{
		connection.scanFile(file.getAbsolutePath(), null);

	}

	@Override
	public void onScanCompleted(String path, Uri uri)
	{
		connection.disconnect();
	}

}
