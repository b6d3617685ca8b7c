package development.mVideoPlayer.fragments;

import afzkl.development.mVideoPlayer.App;
import afzkl.development.mVideoPlayer.R;
import afzkl.development.mVideoPlayer.subtitles.SubtitleApi;
import afzkl.development.mVideoPlayer.subtitles.SubtitleResult;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.commons.io.IOUtils;

/**
 * Downloads the archive of a chosen search result into the cache folder behind a progress
 * dialog, then hands it to FindSubtitleFragment.extractFromArchive for the fragment's video.
 * Podnapisi results carry a detail page (fileId) that the provider turns into the link; the
 * others carry the link itself.
 */
class DownloadTask extends AsyncTask<SubtitleResult, Void, File> {

	final FindSubtitleFragment fragment;
	private final Context context;
	private ProgressDialog progressDialog;

	DownloadTask(FindSubtitleFragment fragment) {
		this.fragment = fragment;
		this.context = fragment.getActivity().getApplicationContext();
	}

	boolean isRunning() {
		return getStatus() != AsyncTask.Status.FINISHED && !isCancelled();
	}

	void cancel() {
		cancel(true);
		detach();
	}

	/**
	 * Shows the progress dialog on the given (new) activity.
	 */
	void attach(Activity activity) {
		detach();
		progressDialog = new ProgressDialog(activity);
		progressDialog.setMessage(activity.getString(R.string.find_subtitle_downloading));
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(false);
		progressDialog.show();
	}

	void detach() {
		if ((progressDialog != null) && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		progressDialog = null;
	}

	@Override
	protected void onPreExecute() {
		if (fragment.getActivity() != null) {
			attach(fragment.getActivity());
		}
	}

	@Override
	protected File doInBackground(SubtitleResult... params) {
		SubtitleResult result = params[0];
		try {
			String link = result.getDownloadLink();
			if (link == null) {
				SubtitleApi api = fragment.searchManager.getApi(result
						.getApiId());
				link = api != null ? api.download(result.getFileId()) : null;
			}
			if ((link == null) || (link.length() == 0)) {
				return null;
			}
			return fetch(link);
		} catch (IOException e) {
			App.logWarning("Subtitle download failed: " + e);
			return null;
		}
	}

	private File fetch(String link) throws IOException {
		HttpURLConnection con = (HttpURLConnection) new URL(link).openConnection();
		con.setInstanceFollowRedirects(true);
		con.setReadTimeout(10000);

		byte[] data;
		InputStream is = con.getInputStream();
		try {
			data = IOUtils.toByteArray(is);
		} finally {
			is.close();
			con.disconnect();
		}

		// ArchiveReader takes a file as rar only by its name, so a rar body gets the .rar suffix.
		boolean rar = (data.length >= 4) && (data[0] == 'R') && (data[1] == 'a')
				&& (data[2] == 'r') && (data[3] == '!');
		File file = new File(context.getCacheDir(), rar ? "subtitle.rar"
				: "subtitle.zip");
		OutputStream os = new FileOutputStream(file);
		try {
			os.write(data);
		} finally {
			os.close();
		}
		return file;
	}

	@Override
	protected void onPostExecute(File file) {
		detach();

		if (fragment.getActivity() == null) {
			return;
		}

		if (file != null) {
			fragment.extractFromArchive(fragment.path, file.getPath());
		} else {
			Toast.makeText(fragment.getActivity(),
					R.string.find_subtitle_download_error, Toast.LENGTH_LONG).show();
		}
	}
}
