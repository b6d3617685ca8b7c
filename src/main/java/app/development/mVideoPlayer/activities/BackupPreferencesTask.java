/*
 * Runs a preferences backup off the main thread. onPreExecute shows a non-cancelable progress
 * dialog and stores it on the activity. doInBackground builds a BackupManager and returns the
 * backup path. onPostExecute toasts either success with that path or the manager's error, then
 * dismisses the dialog.
 */
package app.development.mVideoPlayer.activities;

import afzkl.development.mVideoPlayer.R;
import afzkl.development.mVideoPlayer.util.BackupManager;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

class BackupPreferencesTask extends AsyncTask<Void, Void, String> {

	BackupManager backupManager;
	final PreferencesActivity activity;

	BackupPreferencesTask(PreferencesActivity activity) {
		this.activity = activity;
	}

	protected String backup(Void... params) {
		backupManager = new BackupManager(activity.getApplicationContext());
		return backupManager.createBackup();
	}

	protected void showBackupResult(String path) {
		// backupManager is assigned in the background step, which AsyncTask runs before this
		// callback. The returned path is shown only when no error was recorded.
		if (backupManager.hasError()) {
			Toast.makeText(activity, activity.getString(R.string.preferences_backup_error) + backupManager.getError().toString(), Toast.LENGTH_LONG).show();
		}
		else {
			Toast.makeText(activity, activity.getString(R.string.preferences_backup_success) + path, Toast.LENGTH_LONG).show();
		}

		if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
			activity.progressDialog.dismiss();
		}
	}

	@Override
	protected String doInBackground(Void... params) {
		return backup(params);
	}

	@Override
	protected void onPostExecute(String result) {
		showBackupResult(result);
	}

	@Override
	protected void onPreExecute() {
		activity.progressDialog = ProgressDialog.show(activity, activity.getString(R.string.dialog_title_working), activity.getString(R.string.dialog_message_please_wait), true, false);
	}

}
