/*
 * Shows a list of recently posted subtitles for the language chosen in a spinner, fetched from a
 * subtitle site's RSS feed and parsed on a background thread. Load hides the list, starts the
 * parse, and posts the result to xmlParserHandler, which swaps in the new list only if no later
 * load has started, tracked by loadId. Tapping a row opens a context menu that opens the item's
 * link, shows IMDb info, or downloads the subtitle. downloadSubtitle checks the directory read
 * from preferences, streams the file on its own thread, and reports size, progress, messages and
 * completion to DLHandler, which drives the progress dialog on the UI thread.
 */
package afzkl.development.mVideoPlayer;

import android.app.Activity;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import org.xml.sax.SAXException;

public class Activity_LatestSubtitles extends ListActivity{
	
	/**
	 * Both the adapter and the context menu index into this list, so it must match what the list
	 * view shows.
	 */
	List<Object_LatestSubtitlesRow> ResultList = new ArrayList<Object_LatestSubtitlesRow>();
	/**
	 * Every Load increments this, and each background result carries the value it started with.
	 * Example: loads 1 and 2 start, and load 1 finishes last. Its arg1 is 1 while loadId is 2, so
	 * its result is ignored.
	 */
	int loadId = 0;
	
	/**
	 * A new dialog is created for each download, and DLHandler shows, updates and dismisses it.
	 */
	ProgressDialog subPD;
	/**
	 * Read in LoadSettings from both onCreate and onResume, so a path changed on the preferences
	 * screen applies on return.
	 */
	String downloadPath = "";
	
	/**
	 * Entries double as the feed path segment, lowercased and trimmed in Load: "English" gives
	 * .../rss/0/english.
	 */
	private static final String[] Languages = new String[] {
	    "English", "Swedish", "Danish", "Norwegian", "Finnish", "Icelandic" , "Spanish" , "French"
	};
	
	private static final int OPTIONMENU_UPDATE = 0;
	private static final int OPTIONMENU_PREFERENCES = 1;
	
	/**
	 * Item ids for the row context menu, matched in onContextItemSelected.
	 */
	static final int CONTEXTMENU_OPEN = 0;
	static final int CONTEXTMENU_IMDB = 1;
	static final int CONTEXTMENU_DOWNLOAD = 2;
	
	Spinner LanguageSpinner;
	RelativeLayout loading;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_latest_subtitles);
		LoadSettings();
		setUpViews();		
	}

	@Override
	protected void onResume(){
		super.onResume();
		LoadSettings();
	}

	
	public void setUpViews(){
		LanguageSpinner = (Spinner) findViewById(R.id.latest_subtitles_language_spinner);
		loading = (RelativeLayout) findViewById(R.id.subtitles_latest_loading);
		//Set up the language spinner
		ArrayAdapter<String> adapterLanguages = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, Languages);
		adapterLanguages.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		LanguageSpinner.setAdapter(adapterLanguages);
		// Android spinners normally report their initial selection too, which triggers the first
		// load. Each later change of language starts a new load.
		LanguageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				Load(Languages[LanguageSpinner.getSelectedItemPosition()]);
				}
			@Override public void onNothingSelected(AdapterView<?> parent) {}
		});
		getListView().setOnCreateContextMenuListener(new View.OnCreateContextMenuListener(){
			@Override
			public void onCreateContextMenu(ContextMenu menu, View v,
					ContextMenu.ContextMenuInfo menuInfo) {
				// The position is the row index. It is used here for the header title and again in
				// onContextItemSelected for the chosen action.
				AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
				menu.setHeaderTitle(ResultList.get(info.position).getTitle());
				menu.add(0, CONTEXTMENU_OPEN, 0, "Open in Browser");
				menu.add(0, CONTEXTMENU_IMDB, 0, "IMDb Info");
				menu.add(0, CONTEXTMENU_DOWNLOAD, 0, "Download");
			}
		});
	}

	public void LoadSettings(){
		//Load the subtitle download path
		SharedPreferences PrefManager = PreferenceManager.getDefaultSharedPreferences(this);
		// Falls back to /sdcard/download when the preference has never been set.
		downloadPath =  PrefManager.getString("subtitle_download_path","/sdcard/download");
	}

	/**
	 * Must run on the UI thread, because it changes views and ResultList before starting the
	 * worker.
	 */
	public void Load(final String Language){
		loading.setVisibility(View.VISIBLE);
		getListView().setVisibility(View.GONE);
		// Clearing the list and rebinding an adapter at once keeps the list empty while the new
		// feed loads.
		ResultList.clear();
		setListAdapter(new ListAdapter(Activity_LatestSubtitles.this));
		// The captured id travels with the result in arg1, so xmlParserHandler can tell whether
		// this load is still the latest.
		final int id = ++loadId;
		new Thread(new Runnable(){
			@Override
			public void run() {
				Class_RssXmlParser xml = null;
				try {
					xml = new Class_RssXmlParser("http://www.subtitlesource.org/rss/0/"+Language.toLowerCase().trim());
				} catch (MalformedURLException e) {
					e.printStackTrace();
				}	
				List<Object_LatestSubtitlesRow> result = null;
				try {
					// Parses into a local list. The handler takes it on the UI thread and then
					// builds a new adapter over it.
					result = xml.Parse();
				} catch (IOException e) {
					// what 1 means an error toast, with the text carried in the bundle under
					// "Message".
					Message msg = new Message();
					msg.what=1;
					Bundle b = new Bundle();
					b.putString("Message", "Unable to Download Data form Server. No Internet Connection?");
					msg.setData(b);
					xmlParserHandler.sendMessage(msg);
					e.printStackTrace();
				} catch (SAXException e) {
					e.printStackTrace();
					Message msg = new Message();
					msg.what=1;
					Bundle b = new Bundle();
					b.putString("Message", "Unable to read data from server, please try again.");
					msg.setData(b);
					xmlParserHandler.sendMessage(msg);
				} catch (NullPointerException e){
					e.printStackTrace();
					Message msg = new Message();
					msg.what=1;
					Bundle b = new Bundle();
					b.putString("Message", "Something went wrong, please try again.");
					msg.setData(b);
					xmlParserHandler.sendMessage(msg);
				}		
				// Sent after a failure as well, with result null. This still hides the loading
				// view and shows the list, and the handler keeps the cleared list.
				xmlParserHandler.sendMessage(xmlParserHandler.obtainMessage(0, id, 0, result));
			}
		}).start();
	}
	
	/**
	 * Runs on the thread that created the activity, so view changes requested by the worker are
	 * made here.
	 */
	private Handler xmlParserHandler = new Handler() {
		public void handleMessage(Message msg) { 
			switch (msg.what) { 
	         case 0: 
	        	// Drops the result of any load overtaken by a later Load call.
	        	if(msg.arg1 != loadId)
	        		break;
	        	if(msg.obj != null)
	        		ResultList = (List<Object_LatestSubtitlesRow>) msg.obj;
	        	// A fresh adapter is needed because ResultList may now be a different list object
	        	// from the one the old adapter was built on.
	        	setListAdapter(new ListAdapter(Activity_LatestSubtitles.this));
	 			getListView().setCacheColorHint(Color.parseColor("#ffffff"));
	 			getListView().setDivider(getResources().getDrawable(R.drawable.list_divider));
	 			getListView().setDividerHeight(1);
	 			loading.setVisibility(View.GONE);
	 			getListView().setVisibility(View.VISIBLE);
	        	break;
	         case 1: 
	        	Toast.makeText(Activity_LatestSubtitles.this, msg.getData().getString("Message"), Toast.LENGTH_LONG).show();
	            break;
			} 
		}
	};
	
	@Override
	public void onListItemClick(ListView parent, View v, int position, long id) {
		// A plain tap opens the same context menu as a long press.
		v.showContextMenu();
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem aItem) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) aItem.getMenuInfo();
        switch(aItem.getItemId()) {
            case CONTEXTMENU_OPEN: {
                // Hands the item's link to whatever app handles VIEW, normally a browser.
                Intent viewIntent = new Intent("android.intent.action.VIEW", Uri.parse(ResultList.get(info.position).getLink()));
                startActivity(viewIntent);
                return true;
            }
            case CONTEXTMENU_IMDB: {
            	Intent viewIMDB = new Intent(this, Activity_IMDbInfo.class);
            	viewIMDB.putExtra("IMDbLink",ResultList.get(info.position).getIMDbLink() );
            	startActivity(viewIMDB);
            	return true;
            }
            case CONTEXTMENU_DOWNLOAD: {
            	// The title is passed along as the fallback base for the file name.
            	downloadSubtitle(ResultList.get(info.position).getDownloadLink(),ResultList.get(info.position).getTitle());
            	return true;
            }
        }
        return false;
    }
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, OPTIONMENU_UPDATE, 0, "Update").setIcon(android.R.drawable.ic_menu_rotate);
		menu.add(0, OPTIONMENU_PREFERENCES, 0, "Preferences").setIcon(android.R.drawable.ic_menu_preferences);
		return true;
	}
	
	/**
	 * No dialog appears until the content length arrives as message 3. The Hide button only
	 * dismisses the dialog, and the download keeps running.
	 */
	private void downloadSubtitle(final String url,final String ReleaseName) {
		subPD = new ProgressDialog(this);
		subPD.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		subPD.setTitle("Downloading Subtitle");
		subPD.setButton("Hide", new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int which){
				dialog.dismiss();
			}
		});
		new Thread(new Runnable(){
			public void run(){
				File downloadDir = new File(downloadPath);
				// If the path names an existing file, a toast is shown and the download falls back
				// to /sdcard/download.
				if(downloadDir.isFile()) {
					String eMsg = "Invalid Download Path, Please Change path in Settings.\nDownloads will be Saved to \"sdcard/download\"";
					Message msg = new Message();
					msg.what=0;
					Bundle b = new Bundle();
					b.putString("Message", eMsg);
					msg.setData(b);
					DLHandler.sendMessage(msg);
					downloadDir=new File("/sdcard/download");
				}
				// Missing directories are created. If that fails, the download stops before any
				// network access.
				if(!downloadDir.exists()) {
					if (!downloadDir.mkdirs()) {
						String eMsg = "Invalid Download Path. Unable to Create Directories. Download Aborted.";
						Message msg = new Message();
						msg.what=0;
						Bundle b = new Bundle();
						b.putString("Message", eMsg);
						msg.setData(b);
						DLHandler.sendMessage(msg);
						return;
					}
				}
				if(!downloadDir.canWrite()) {
					String eMsg = "Unable to Write to Download Directory. Restricted Access. Download Aborted.";
					Message msg = new Message();
					msg.what=0;
					Bundle b = new Bundle();
					b.putString("Message", eMsg);
					msg.setData(b);
					DLHandler.sendMessage(msg);
					return;
				}
				String filePath = downloadDir.getPath()+"/";
				int bytesWritten = 0;
				InputStream is=null;
				OutputStream os = null;
				try{
					URL fileUrl=new URL(url);
					URLConnection URLConn = fileUrl.openConnection();
					Message msg = new Message();
					msg.what=3;
					// The content length becomes the dialog maximum. URLConnection reports -1 when
					// the server does not send one.
					msg.arg1=URLConn.getContentLength();
					DLHandler.sendMessage(msg);
					is = URLConn.getInputStream();
					// Takes the text between the first and last double quote of
					// Content-Disposition: attachment; filename="Movie.srt" gives Movie.srt.
					// Without a quoted name, the release title plus .zip is used.
					String fileName = URLConn.getHeaderField("Content-Disposition");
					if(fileName != null && fileName.contains("\""))
						fileName = fileName.substring(fileName.indexOf("\"")+1, fileName.lastIndexOf("\""));
					else
						fileName = ReleaseName+".zip";
					// Strips any directory part so the file lands in downloadDir: "../x/a.zip"
					// becomes "a.zip". If nothing usable remains, the release title is tried
					// instead.
					fileName = baseFileName(fileName);
					if(fileName == null)
						fileName = baseFileName(ReleaseName+".zip");
					final String fName = fileName;
					os = new BufferedOutputStream(new FileOutputStream(filePath+fileName));
					byte[] buf = new byte[1024];
					int bytesRead=0;
					// After each read of up to 1024 bytes, the running total is sent as message 1
					// to advance the progress bar.
					while ((bytesRead = is.read(buf)) != -1) {
						os.write(buf, 0, bytesRead);
						bytesWritten += bytesRead;
						Message progressMessage = new Message();
						progressMessage.what = 1;
						progressMessage.arg1 = bytesWritten;
						DLHandler.sendMessage(progressMessage);
					}
					String eMsg = "Download Finished:\n"+filePath+fName;
					Message nmsg = new Message();
					nmsg.what=0;
					Bundle nb = new Bundle();
					nb.putString("Message", eMsg);
					nmsg.setData(nb);
					DLHandler.sendMessage(nmsg);
				}
				catch (IOException e){
					String eMsg = "Unable to Download Data form Server. No Internet Connection?";
					Message msg = new Message();
					msg.what=0;
					Bundle b = new Bundle();
					b.putString("Message", eMsg);
					msg.setData(b);
					DLHandler.sendMessage(msg);
				}		
				finally{
					try {
						is.close();
						os.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Message 4 dismisses the dialog whether the download ended normally or with
					// an error.
					DLHandler.sendEmptyMessage(4);
				}
			}
		}).start();
	}
	
	/**
	 * Backslashes become slashes so Windows-style paths split too, and only the last element is
	 * kept: "a\b\c.srt" gives "c.srt". Empty, "." and ".." return null.
	 */
	private static String baseFileName(String name) {
		String base = new File(name.replace('\\', '/')).getName();
		if(base.length() == 0 || base.equals(".") || base.equals(".."))
			return null;
		return base;
	}
	
	/**
	 * Message codes: 0 shows a toast from the bundle, 3 sets the maximum and shows the dialog, 1
	 * sets progress from arg1, and 4 dismisses the dialog if it is showing.
	 */
	private Handler DLHandler = new Handler() {
		public void handleMessage(Message msg) { 
			switch (msg.what){ 
	         case 0: 
	        	 Toast.makeText(Activity_LatestSubtitles.this, msg.getData().getString("Message"), Toast.LENGTH_LONG).show();
	        	 break;
	         case 3:
	        	 subPD.setMax(msg.arg1);
	        	 subPD.show();
	        	 break;
	         case 4:
	        	 if(subPD!=null&&subPD.isShowing())
	        		 subPD.dismiss();
	        	 break;
	         case 1:
	        	 subPD.setProgress(msg.arg1);
	        	 break;
	         }
		}
	};
	
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()){
		case OPTIONMENU_UPDATE:
			// Reloads the current language. The new loadId makes any load still running get
			// ignored.
			Load(Languages[LanguageSpinner.getSelectedItemPosition()]);
			return true;
		case OPTIONMENU_PREFERENCES:
			startActivity(new Intent(this, Activity_Preferences.class));
			return true;
		}
		return false;
	}

	
	/**
	 * getView reads ResultList directly rather than the adapter's own items, so the adapter has to
	 * be built over the current ResultList.
	 */
	class ListAdapter extends ArrayAdapter<Object_LatestSubtitlesRow> {
		Activity context;
		
		ListAdapter(Activity context) {
			super(context, R.layout.row_subtitles_latest, ResultList);
			this.context = context;
		}
		
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = convertView;
			// Reuses recycled rows and inflates a new one only when none is given.
			if(row == null){
				LayoutInflater inflater = context.getLayoutInflater();
				row = inflater.inflate(R.layout.row_subtitles_latest, null);
			}
			TextView subtitleRelease = (TextView) row.findViewById(R.id.subtitleRelease);
			TextView subtitleLanguage = (TextView) row.findViewById(R.id.subtitle_language_text);
			ImageView icon = (ImageView) row.findViewById(R.id.language_icon);
			ImageView poster = (ImageView) row.findViewById(R.id.poster);
			subtitleRelease.setText(ResultList.get(position).getTitle());
			Drawable d = ResultList.get(position).getPoster();
			// Rows without a poster get the placeholder image.
			if(d==null)
				poster.setImageResource(R.drawable.noposter);
			else
				poster.setImageDrawable(d);
			subtitleLanguage.setText(ResultList.get(position).getLanguage());
			String lang = ResultList.get(position).getLanguage().toLowerCase().trim();
			// Each spinner language has its own flag icon. Any other language value sets no icon.
			if(lang.equals("english"))
				icon.setImageResource(R.drawable.english);
			else if(lang.equals("swedish"))
				icon.setImageResource(R.drawable.swedish);
			else if(lang.equals("danish"))
				icon.setImageResource(R.drawable.danish);
			else if(lang.equals("norwegian"))
				icon.setImageResource(R.drawable.norwegian);
			else if(lang.equals("finnish"))
				icon.setImageResource(R.drawable.finnish);
			else if(lang.equals("icelandic"))
				icon.setImageResource(R.drawable.icelandic);
			else if(lang.equals("spanish"))
				icon.setImageResource(R.drawable.spanish);
			else if(lang.equals("french"))
				icon.setImageResource(R.drawable.french);
			return(row);
		}
	}
}
