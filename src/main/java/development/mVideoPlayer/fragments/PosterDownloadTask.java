/*
 * Saves the chosen poster as the imdbId plus ".jpg" in the external cache directory, working off
 * the UI thread while an indeterminate progress dialog is shown. A picked local image is decoded
 * and re-encoded as JPEG at quality 90, while a URL is streamed into the file in 1024-byte chunks.
 * When the work is done, the dialog is dismissed and the fragment's listener gets
 * onPosterDone(true).
 */
package development.mVideoPlayer.fragments;

import afzkl.development.mVideoPlayer.R;
import afzkl.development.mVideoPlayer.imageloader.FileImageLoader;
import afzkl.development.mVideoPlayer.util.DelayTimer;
import afzkl.development.mVideoPlayer.util.Directories;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

class PosterDownloadTask extends AsyncTask<String, Void, Void> {
	final FindPosterFragment fragment;
	private boolean fromFile = false;
	private ProgressDialog progressDialog;

	public PosterDownloadTask(FindPosterFragment fragment, boolean fromFile) {
		super();
		this.fragment = fragment;
		this.fromFile = fromFile;
	}

	protected Void downloadPoster(String... paths) {
		DelayTimer timer = DelayTimer.createWithInterval(1000);
		String url = paths[0];
		File outputFile = new File(Directories.getExternalDir(
				fragment.getActivity(), Directories.cacheDir),
				fragment.imdbId + ".jpg");
		// A failure while decoding or writing is only logged; closing a stream that was never
		// opened throws inside the finally and is swallowed.
		if (fromFile) {
			Bitmap b;
			FileOutputStream out = null;
			try {
				b = FileImageLoader.decodeSampledBitmap(url, 600, 900);
				out = new FileOutputStream(outputFile);
				b.compress(Bitmap.CompressFormat.JPEG, 90, out);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					out.close();
				} catch (Throwable ignore) {
				}
			}
		} else {
			// A null or empty URL writes nothing, but the task still waits on the timer and
			// reports completion.
			if (url != null && !url.equals("")) {
				URL imageUrl;
				InputStream in = null;
				BufferedOutputStream out = null;
				try {
					imageUrl = new URL(url);
					in = imageUrl.openConnection().getInputStream();
					out = new BufferedOutputStream(new FileOutputStream(
							outputFile));

					int count;
					byte data[] = new byte[1024];
					while ((count = in.read(data)) != -1) {
						out.write(data, 0, count);
					}
				} catch (Exception e) {
					e.printStackTrace();
					// the file was opened, so what it holds now is an incomplete download
					if (out != null)
						outputFile.delete();
				} finally {
					try {
						in.close();
						out.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Discard output files under 100 bytes.
					if (outputFile.exists() && outputFile.length() < 100) {
						outputFile.delete();
					}
				}
			}
		}
		// Every path, including the empty-URL one, passes through the timer created at the start
		// before returning.
		timer.waitForInterval();
		return null;
	}

	protected void onDownloadFinished(Void result) {
		progressDialog.dismiss();
		// Runs after every attempt, whether or not a file was written.
		if (fragment.listener != null) {
			fragment.listener.onPosterDone(true);
		}
	}

	@Override
	protected Void doInBackground(String... params) {
		return downloadPoster(params);
	}

	@Override
	protected void onPostExecute(Void result) {
		onDownloadFinished(result);
	}

	@Override
	protected void onPreExecute() {
		progressDialog = new ProgressDialog(fragment.getActivity());
		progressDialog.setIndeterminate(true);
		progressDialog.setTitle(R.string.dialog_title_working);
		progressDialog.setMessage(fragment
				.getString(R.string.dialog_message_please_wait));
		progressDialog.show();
	}
}
