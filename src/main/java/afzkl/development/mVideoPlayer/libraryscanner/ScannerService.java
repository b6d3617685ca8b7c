/*
 * Android service that drives a library scan in two stages. A LibraryScanner is given the source
 * paths saved in preferences and started. Its onScanFinished callback then hands the resulting
 * files to a new MediaIdentifier for identification. The service shows an ongoing notification
 * with identify progress and holds a high-performance Wi-Fi lock from identify start to finish. It
 * also forwards progress as percentages to the static LibraryScanListener list, which, like the
 * scanning flag, is shared by every instance of the class.
 */
package afzkl.development.mVideoPlayer.libraryscanner;

import afzkl.development.mVideoPlayer.App;
import afzkl.development.mVideoPlayer.R;
import app.development.mVideoPlayer.activities.MediaBrowserActivity;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.Arrays;

public class ScannerService extends Service implements IdentifyListener,
		ScanListener {

	private int notificationId = R.string.app_name;
	private NotificationManager notificationManager;
	private Notification notification;
	private MediaIdentifier identifier;
	private LibraryScanner fileScanner;

	private WifiManager wifiManager;
	private WifiManager.WifiLock wifiLock;

	private static boolean scanning = false;
	/**
	 * Static, so listeners registered before the service starts still get callbacks; entries stay
	 * until removeListener.
	 */
	private static ArrayList listeners = new ArrayList();

	public static void addListener(LibraryScanListener listener) {
		listeners.add(listener);
	}

	public static void removeListener(LibraryScanListener listener) {
		listeners.remove(listener);
	}

	@SuppressLint("NewApi")
	private void showScanNotification() {
		Intent notificationIntent = new Intent(this, MediaBrowserActivity.class);
		// Tapping the notification opens MediaBrowserActivity.
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
				notificationIntent, 0);

		Notification.Builder builder = new Notification.Builder(this);
		builder.setSmallIcon(android.R.drawable.stat_notify_sync);
		builder.setAutoCancel(false);
		builder.setContentTitle(getString(R.string.app_name));
		builder.setContentText(getString(R.string.scannerservice_notification_scanning));
		builder.setOnlyAlertOnce(true);
		builder.setOngoing(true);
		builder.setContentIntent(contentIntent);
		notification = builder.getNotification();

		notificationManager.notify(notificationId, notification);
	}

	private void showIdentifyProgress(int progress, int total) {

		// Updates the notification built by showScanNotification, so it relies on onScanStarted
		// having run first.
		notification.setLatestEventInfo(
				this,
				getString(R.string.app_name),
				getString(R.string.scannerservice_notification_indetifying)
						+ " (" + progress + "/" + total + ")",
				notification.contentIntent);

		notificationManager.notify(notificationId, notification);
	}

	@Override
	public void onScanStarted() {
		App.logDebug("Video Scanner Started");
		// Cleared again in onIdentifyFinished and onDestroy.
		scanning = true;
		for (Object l : listeners)
			((LibraryScanListener) l).onScanStarted();
		showScanNotification();
	}

	@Override
	public void onIdentifyProgress(int i, int total) {
		App.logDebug("Identifying Videos (" + i + "/" + total + ")");
		showIdentifyProgress(i, total);
		for (Object l : listeners)
			((LibraryScanListener) l).onScanProgress(i * 100 / total);
	}

	@Override
	public void onScanFinished(String[] files) {
		App.logDebug("Video Scanner Finished");
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		// Defaults to true; when false the scan thread still stores every file, as video type 2.
		boolean identify = preferences.getBoolean(
				"identification_auto_identify", true);
		// A new identifier per scan. The handler it creates binds to the looper of whichever
		// thread delivers this callback.
		identifier = new MediaIdentifier(getApplicationContext());
		identifier.setIdentifyListener(this);
		identifier.scanFiles(files, identify);
	}

	@Override
	public void onIdentifyStarted() {
		App.logDebug("Vide Identifier Started");
		// Acquired when the identify thread starts and released in onIdentifyFinished, keeping
		// Wi-Fi up for the online lookups.
		wifiLock.acquire();
	}

	@Override
	public void onIdentifyFinished() {
		App.logDebug("Video Identifier Finished");
		notificationManager.cancel(notificationId);
		for (Object l : listeners)
			((LibraryScanListener) l).onScanFinished();
		wifiLock.release();
		scanning = false;
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		wifiManager = (WifiManager) getBaseContext().getSystemService(
				Context.WIFI_SERVICE);
		// Created once per service instance and reused by every scan it runs.
		wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, "lock");		
	}

	@Override
	public void onDestroy() {
		notificationManager.cancel(notificationId);
		scanning = false;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		boolean respectNoMedia = preferences.getBoolean(
				"identification_respect_nomedia", true);
		String filesToScan = preferences
				.getString(
						"identification_file_sources_v2", null);

		ArrayList files = new ArrayList();
		// Sources are stored newline-separated; a missing or empty preference gives an empty list.
		if (filesToScan != null && !filesToScan.equals(""))
			files.addAll(Arrays.asList(filesToScan.split("\n")));

		fileScanner = new LibraryScanner();
		fileScanner.setListener(this);
		fileScanner.setRespectNoMedia(respectNoMedia);
		fileScanner.setFiles(files);
		fileScanner.startScan();
		// With START_NOT_STICKY the system does not restart the scan after the process is killed
		// unless another start arrives.
		return START_NOT_STICKY;
	}
}
