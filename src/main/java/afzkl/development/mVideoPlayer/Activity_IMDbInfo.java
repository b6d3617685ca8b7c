/*
 * Shows movie details for the link passed as "IMDbLink". Load opens a cancelable progress dialog
 * and starts a thread that creates a Class_IMDbParser and runs Parse. On success formatForUI fills
 * the poster and an HTML text block on the UI thread. A parser that reports Done() is handed to
 * the next instance across configuration changes, so a rotation redraws without downloading again.
 * The Update menu item runs Load again, and cancelling the dialog finishes the activity.
 */
package afzkl.development.mVideoPlayer;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.nio.charset.IllegalCharsetNameException;
import java.nio.charset.UnsupportedCharsetException;

public class Activity_IMDbInfo extends Activity {

	static final int OPTIONMENU_UPDATE = 0;

	TextView text;

	LinearLayout frame;

	ImageView poster;

	String link = "";

	ProgressDialog pd;

	/**
	 * Written by the worker thread and read on the UI thread, hence volatile.
	 */
	volatile Class_IMDbParser parser = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_imdb_info);

		text = (TextView) findViewById(R.id.imdb_debugg);
		poster = (ImageView) findViewById(R.id.imdb_poster);

		frame = (LinearLayout) findViewById(R.id.frame);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			link = extras.getString("IMDbLink");
		} else {
			finish();
		}

		// Non-null only when the previous instance retained a finished parser.
		Object data = getLastNonConfigurationInstance();
		if (data != null) {
			parser = (Class_IMDbParser) data;
		}

		if (parser == null) {
			Load();
		} else {
			formatForUI();
		}
	}

	private void Load() {
		// The final true makes the dialog cancelable, and cancelling finishes the activity.
		pd = ProgressDialog.show(this, "Working...", "Downloading Data", true,
				true);
		pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				finish();
			}
		});

		new Thread(new Runnable() {
			@Override
			public void run() {
				// The field holds the new parser before Parse returns;
				// onRetainNonConfigurationInstance passes it on only once Done() is true.
				parser = new Class_IMDbParser();

				try {
					parser.Parse(link);
					// View updates have to run on the UI thread, so formatForUI is posted there.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							formatForUI();
							pd.dismiss();
						}
					});
				} catch (IllegalCharsetNameException e) {
					e.printStackTrace();
				} catch (UnsupportedCharsetException e) {
					e.printStackTrace();
				} catch (IOException e) {
					// Only I/O failures produce a message to the user; the other exceptions are
					// only printed.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast
									.makeText(
											Activity_IMDbInfo.this,
											"Unable to Download Data form Server. No Internet Connection?",
											Toast.LENGTH_LONG).show();
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}

				// Runs after every outcome, so the dialog closes on failure too. The isShowing
				// check covers the success path, which has already dismissed it.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (pd != null) {
							if (pd.isShowing()) {
								pd.dismiss();
							}
						}
					}
				});
			}
		}).start();
	}

	/**
	 * Uses a placeholder image when the parser has no poster. Each field is placed under a bold
	 * label in one HTML string, followed by the link.
	 */
	private void formatForUI() {
		if (parser.getPoster() == null) {
			poster.setImageResource(R.drawable.noposter);
		} else {
			Drawable drawable = parser.getPoster();
			poster.setImageDrawable(drawable);
		}
		frame.setVisibility(View.VISIBLE);
		text.setText(Html.fromHtml("<b><font color=\"black\">Title: </font></b>"
				+ "<br>" + parser.getTitle() + "<br>"
				+ "<b><font color=\"black\">Genre: </font></b>" + "<br>"
				+ parser.getGenre() + "<br>"
				+ "<b><font color=\"black\">Director: </font></b>" + "<br>"
				+ parser.getDirector() + "<br>"
				+ "<b><font color=\"black\">User Ratings: </font></b>" + "<br>"
				+ parser.getRatings() + "<br>"
				+ "<b><font color=\"black\">Language: </font></b>" + "<br>"
				+ parser.getLanguage() + "<br>"
				+ "<b><font color=\"black\">Runtime: </font></b>" + "<br>"
				+ parser.getRuntime() + "<br><br>"
				+ "<b><font color=\"black\">Plot: </font></b><br>"
				+ parser.getPlot() + "<br>"
				+ "<b><font color=\"black\">Plot Keywords: </font></b><br>"
				+ parser.getPlotKeywords() + "<br>"
				+ "<br><b><font color=\"black\">Link: </font></b>" + "<br>"
				+ link + "<br>"));
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		Class_IMDbParser current = parser;
		return (current != null && current.Done() == true) ? current : null;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The worker thread keeps running after the dialog is closed here.
		if (pd != null) {
			if (pd.isShowing()) {
				pd.dismiss();
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, OPTIONMENU_UPDATE, 0, "Update").setIcon(
				android.R.drawable.ic_menu_rotate);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case OPTIONMENU_UPDATE:
			// Starts a fresh parser, which replaces the shown one once the download completes.
			Load();
			return true;
		}
		return false;
	}
}
