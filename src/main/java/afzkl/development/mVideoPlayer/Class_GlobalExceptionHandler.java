package afzkl.development.mVideoPlayer;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Catches uncaught exceptions of the process, stores a crash report in the app's private file
 * "error_report.txt" and then hands the exception on to the handler that was installed before.
 * On the next start CheckErrorAndSendMail offers that report as a mail and removes it.
 */
public class Class_GlobalExceptionHandler implements Thread.UncaughtExceptionHandler {

	static final String REPORT_FILE = "error_report.txt";

	private static Class_GlobalExceptionHandler instance = null;

	private Context context;
	private Thread.UncaughtExceptionHandler previousHandler;
	private Class_ReadWrite RW = new Class_ReadWrite();

	private Class_GlobalExceptionHandler(Context context) {
		this.context = context;
		previousHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	/**
	 * Installs the handler once per process; later calls return the same instance.
	 */
	public static synchronized Class_GlobalExceptionHandler getInstance(Context context) {
		if (instance == null) {
			instance = new Class_GlobalExceptionHandler(context.getApplicationContext() != null ? context.getApplicationContext() : context);
		}
		return instance;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		StringWriter trace = new StringWriter();
		ex.printStackTrace(new PrintWriter(trace));

		StringBuilder report = new StringBuilder();
		report.append("Android version: " + Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")\n");
		report.append("Device: " + Build.MANUFACTURER + " " + Build.MODEL + "\n");
		report.append("Thread: " + thread.getName() + "\n\n");
		report.append(trace.toString());
		try {
			RW.WriteToData(context, REPORT_FILE, report.toString());
		} catch (RuntimeException e) {
			e.printStackTrace();
		}

		if (previousHandler != null) {
			previousHandler.uncaughtException(thread, ex);
		}
	}

	/**
	 * When a stored report exists, opens a mail (ACTION_SEND) holding it and deletes the file, so
	 * each report is offered once.
	 */
	public void CheckErrorAndSendMail(Activity activity) {
		File report = activity.getFileStreamPath(REPORT_FILE);
		if (!report.exists()) {
			return;
		}
		String text = RW.ReadFromData(activity, REPORT_FILE);
		activity.deleteFile(REPORT_FILE);
		if (text == null || text.length() == 0) {
			return;
		}

		Intent mail = new Intent(Intent.ACTION_SEND);
		mail.setType("message/rfc822");
		mail.putExtra(Intent.EXTRA_SUBJECT, "mVideoPlayer Error Report");
		mail.putExtra(Intent.EXTRA_TEXT, text);
		try {
			activity.startActivity(Intent.createChooser(mail, "Send Error Report"));
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}
}
