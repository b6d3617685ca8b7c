/*
 * Restores preferences from a backup file off the main thread. onPreExecute shows a non-cancelable
 * progress dialog on the activity. doInBackground passes the first argument as a file path to a
 * new BackupManager. onPostExecute toasts success or the manager's error, then dismisses the
 * dialog.
 */
package app.development.mVideoPlayer.activities;

import afzkl.development.mVideoPlayer.R;
import afzkl.development.mVideoPlayer.util.BackupManager;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

import java.io.File;

class RestorePreferencesTask extends AsyncTask<String, Void, Void> {

	BackupManager restoreManager;
	final PreferencesActivity activity;

	RestorePreferencesTask(PreferencesActivity activity) {
		this.activity = activity;
	}

	protected Void restore(String... params) {
		restoreManager = new BackupManager(activity.getApplicationContext());

		// Only params[0] is read, so execute must be given at least one path or this line throws.
		String path = params[0];
		restoreManager.restoreBackup(new File(path));

		return null;
	}

	protected void showRestoreResult(Void params) {
		// restoreManager is assigned in the background step, which AsyncTask runs before this
		// callback.
		if (restoreManager.hasError()) {
			Toast.makeText(activity, activity.getString(R.string.preferences_restore_error) + restoreManager.getError().toString(), Toast.LENGTH_LONG).show();
		}
		else {
			Toast.makeText(activity, activity.getString(R.string.preferences_restore_success), Toast.LENGTH_LONG).show();
		}

		if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
			activity.progressDialog.dismiss();
		}
	}

	@Override
	protected Void doInBackground(String... params) {
		return restore(params);
	}

	@Override
	protected void onPostExecute(Void result) {
		showRestoreResult(result);
	}

	@Override
	protected void onPreExecute() {
		activity.progressDialog = ProgressDialog.show(activity, activity.getString(R.string.dialog_title_working), activity.getString(R.string.dialog_message_please_wait), true, false);
	}

}
