/*
 * Lets the user search a subtitle web service by title and language, list the hits, and act on
 * each hit through a context menu: open it in a browser, show IMDb info, download the file, or
 * search again by its name. Searches and downloads each run on a new background thread. Those
 * threads never touch views; they post Messages to two Handlers created on the main thread,
 * SearchHandler and DLHandler, which update the list, toasts and progress dialogs. SearchResult is
 * shared state: the list adapter reads it directly, SearchHandler replaces its contents, and it is
 * handed across configuration changes through onRetainNonConfigurationInstance. The result count
 * and download folder come from preferences, reread on every resume.
 */
package afzkl.development.mVideoPlayer;

import android.app.Activity;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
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
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;

import org.apache.commons.io.IOUtils;

public class Activity_SubtitleSearch extends ListActivity implements View.OnKeyListener, View.OnClickListener{
	
	/**
	 * Context menu item ids; onContextItemSelected switches on these same values, so each must
	 * stay distinct.
	 */
	static final int CONTEXTMENU_OPEN = 0;
	static final int CONTEXTMENU_IMDB = 1;
	static final int CONTEXTMENU_DOWNLOAD = 2;
	static final int CONTEXTMENU_SEARCHFOR = 4;
	
	/**
	 * Options menu ids, matched again in onOptionsItemSelected.
	 */
	static final int OPTIONMENU_LATEST_SUBTITLES = 0;
	static final int OPTIONMENU_PREFERENCES = 1;
	
	/**
	 * Spinner entries. The spinner's selected position indexes back into this array, so spinner
	 * order and array order are the same thing. Lowercased, an entry becomes the language segment
	 * of the search URL.
	 */
	private static final String[] Languages = new String[] {"All", "English", "Swedish", "Danish", "Norwegian", "Finnish", "Icelandic", "Spanish", "French"};
	/**
	 * Autocomplete suggestions, one per line of the raw tv_series resource; filled in onCreate
	 * before setUpViews builds the adapter from it.
	 */
	private String[] TV_Series;
	private static final String[] TV_Series2 = new String[] {"24","5ive Days to Midnight","A-Team","According To Jim","Afro Samurai","Afterlife","Alias","Aliens in America","American Dad","Andromeda","Angel","Aqua Teen Hunger Force","Avatar: The Last Airbender","Babylon 5","Batman: The Animated Series","Battlestar Galactica","Ben 10","Bionic Woman","Blade The Series","Bleach","Bonekickers","Bones","Borats Television Programme","Boston Legal","Breaking Bad","Brothers And Sisters","Buffy the Vampire Slayer","CSI","Californication","Carnivale","Castle","Chappelle's Show","Charmed","Chuck","Close To Home","Commander In Chief","Cougar Town","Coupling","Criminal Minds","Crusoe","Damages","Dark Angel","Dawsons Creek","Day Break","Dead Like Me","Degrassi: The Next Generation","Demons","Desperate Housewives","Dexter","Dollhouse","Dragonball Z","Entourage","Eureka","Everybody Hates Chris","Eyes","Family Guy","Farscape","Firefly","Doc","Flashpoint","Flight of the Conchords","Four Kings","Frasier","Freaks and Geeks","Friends","Fringe","Full House","Futurama","Generation Kill","Ghost Whisperer","Gilmore Girls","Glee","Gossip Girl","Greek","Greys Anatomy","Hannah Montana","Harpers Island","Heist","Heroes","Hidden Palms","Home and Away","Hornblower","House M.D","How I Met Your Mother","iCarly","Into The West","Invasion","It's Always Sunny in Philadelphia","Jericho","Joey","Journeyman","Keeping Up with the Kardashians","Kenny vs. Spenny","Kidnapped","Kingdom Hospital","King of the Hill","Kommissionen","Kyle XY","Las Vegas","Legend of the Seeker","Lie to Me","Life","Listen up","Lost","Macgyver","Married With Children","Mash","Masters Of Horror","Medium","Merlin","Metalocalypse","Monk","Moonlight","My Name Is Earl","MythBusters","NCIS","Naruto","New Amsterdam","Night Stalker","Numb3rs","One Tree Hill","Over There","Oz","Penn & Teller: Bullshit!","Pok\ufffdmon","Primeval","Prison Break","Private Practice","Reaper","Reunion","Revelations","Robin Hood","Rome","Samantha Who?","Sanctuary","Saturday Night Live","Scrubs","Seinfeld","Sex and the City","Shark","Sleeper Cell","Smallville","South Park","Spooks","Standoff","Star Trek Enterprise","Star Trek Voyager","Star Wars: The Clone Wars","Stargate: Atlantis","Stargate SG-1","Stargate Universe","Supernatural","Surface","Survivor","Taken","Terminator: The Sarah Connor Chronicles","That 70s Show","The 4400","The Big Bang Theory","The Class","The Cleaner","The Cleveland Show","The Dead Zone","The Fresh Prince of Bel-Air","The Game","The Hills","The Jeff Dunham Show","The King of Queens","The Nine","The O.C.","The Office","The Penguins of Madagascar","The Riches","The Shield","The Simpsons","The Sopranos","The Triangle","The Tudors","The Unit","The Vampire Diaries","The Venture Brothers","The War at Home","The Winds Of War","Thief","Threshold","Tin Man","Torchwood","Traveler","Tripping The Rift","Tru Calling","True Blood","Twin Peaks","Two And A Half Men","Ugly Betty","V","Vanished","Veronica Mars","WWE Monday Night RAW","Weeds","Windfall","X-Files","Xena"};
	
	Spinner LanguageSpinner;
	ImageButton SearchButton;
	AutoCompleteTextView SearchField;
	RelativeLayout noResults;
	
	/**
	 * pd belongs to the running search and is checked in onSaveInstanceState and onPause to tell
	 * whether a search is in progress; subPD shows download progress and is driven by DLHandler.
	 */
	ProgressDialog pd = null;
	ProgressDialog subPD = null;
	
	/**
	 * The ListAdapter wraps this same list, so clearing or filling it changes what the list shows;
	 * only main-thread code writes to it.
	 */
	ArrayList<Object_SubtitleSearchRow> SearchResult = new ArrayList<Object_SubtitleSearchRow>();
	/**
	 * Set by cancelling the search dialog or by onPause; the search thread reads it after each
	 * fetched page.
	 */
	private boolean stopSearch = false;
	/**
	 * Becomes true once the intent's release name has been searched, and is kept in the saved
	 * state so a recreated activity, for example after rotation, does not search it again.
	 */
	private boolean autoSearchHandled = false;
	
	/**
	 * Both are filled by loadSettings; numberOfResults bounds how many rows a search requests, 20
	 * per request.
	 */
	String downloadPath = "";
	int numberOfResults = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_subtitle_search);
		try {
			InputStream rawIn = getResources().openRawResource(R.raw.tv_series);
			try {
				// The whole resource is read into one string and split on newlines, giving one
				// show per entry.
				TV_Series = IOUtils.toString(rawIn).split("\n");
			} finally {
				IOUtils.closeQuietly(rawIn);
			}
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		// Must be restored before the intent check below, which uses this flag.
		if(savedInstanceState != null)
			autoSearchHandled = savedInstanceState.getBoolean("autoSearchHandled");
	
		// Runs after TV_Series is loaded because the autocomplete adapter is built from that
		// array.
		setUpViews();
		loadSettings();
		
		// Search automatically when started with a release name
		Bundle extras = getIntent().getExtras();
		if(extras != null && !autoSearchHandled){
			SearchField.setText(extras.getString("releaseName"));
			SearchField.setSelection(SearchField.getText().toString().length());
			Search(extras.getString("releaseName"), "All");
			autoSearchHandled = true;
		}

		// Results retained from the previous instance are put back before CheckResultsNoResults
		// chooses between the list and the no-results view.
		restoreSearchResults();
		CheckResultsNoResults();
		
		if(savedInstanceState != null){
			// Resume a search that was running when the state was saved
			String searchText = savedInstanceState.getString("searchText");
			String language = savedInstanceState.getString("language");
			// All three must hold: the search was running, and both its text and language were
			// saved.
			if(savedInstanceState.getBoolean("searching") & (searchText != null & language != null))
				Search(searchText, language);
		}
	}
	
	public void setUpViews(){
		SearchField = (AutoCompleteTextView) findViewById(R.id.search_field);
		SearchButton = (ImageButton) findViewById(R.id.search_btn);
		SearchButton.setImageResource(R.drawable.search);
		noResults = (RelativeLayout) findViewById(R.id.search_subtitle_no_results);
		
		LanguageSpinner = (Spinner) findViewById(R.id.language_spinner);
		ArrayAdapter<String> adapterLanguages = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, Languages);
		adapterLanguages.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		LanguageSpinner.setAdapter(adapterLanguages);
		
		ArrayAdapter<String> adapterAutoComplete = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, TV_Series);
		SearchField.setAdapter(adapterAutoComplete);
		
		SearchField.setOnKeyListener(this);
		SearchButton.setOnClickListener(this);
		
		// Context Menu
		getListView().setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
			public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
				
				AdapterView.AdapterContextMenuInfo menuInfo2 = (AdapterView.AdapterContextMenuInfo) menuInfo;
				
				// menuInfo2.position indexes SearchResult directly, because the adapter is backed
				// by that list.
				menu.setHeaderTitle(SearchResult.get(menuInfo2.position).getName());
				menu.add(0, CONTEXTMENU_OPEN, 0, "Open in Browser");
				menu.add(0, CONTEXTMENU_IMDB, 0, "IMDb Info");
				menu.add(0, CONTEXTMENU_DOWNLOAD, 0, "Download");
				
				// Offered only when the row's name differs from the field text, ignoring case;
				// with the field holding "lost" and a row named "Lost", the item is left out.
				if(!SearchResult.get(menuInfo2.position).getName().equalsIgnoreCase(SearchField.getText().toString())){
					menu.add(0, CONTEXTMENU_SEARCHFOR, 0, "Search For: " + SearchResult.get(menuInfo2.position).getName());
				}
			}
		});
	}
	
	private void loadSettings(){
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Activity_SubtitleSearch.this);
		// The preference is stored as a string, hence parseInt; when nothing is stored the value
		// is 40, which means two requests of 20.
		numberOfResults = Integer.parseInt(prefs.getString("numer_of_search_results", "40"));
		downloadPath = prefs.getString("subtitle_download_path", "/sdcard/download");
	}
	
	private void restoreSearchResults(){
		// Returns what the previous instance's onRetainNonConfigurationInstance handed back, or
		// null on a fresh start; its entries are added to this instance's list.
		Object data = getLastNonConfigurationInstance();
		if(data != null){
			SearchResult.addAll((Collection<Object_SubtitleSearchRow>) data);
			if(!SearchResult.isEmpty()){
				setListAdapter(new ListAdapter(this));
				getListView().setCacheColorHint(Color.parseColor("#ffffff"));
				getListView().setDivider(getResources().getDrawable(R.drawable.list_divider));
				getListView().setDividerHeight(1);
			}
		}
	}
	
	@Override
	public Object onRetainNonConfigurationInstance() {
		// Passes the current results to the next instance across a configuration change, so they
		// reappear without a new network search.
		return SearchResult;
	}
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		savedInstanceState.putBoolean("autoSearchHandled", autoSearchHandled);
		savedInstanceState.putString("searchText", SearchField.getText().toString());
		// Stored in spinner case, for example "English"; the search thread lowercases it.
		savedInstanceState.putString("language", Languages[LanguageSpinner.getSelectedItemPosition()]);
		// True only while the search dialog is showing; onCreate reads it to restart that search.
		if(pd != null)
			savedInstanceState.putBoolean("searching", pd.isShowing());
		else
			savedInstanceState.putBoolean("searching", false);	
		super.onSaveInstanceState(savedInstanceState);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reread so changes made in the preferences screen take effect on return.
		loadSettings();
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		boolean handled = false;
		
		// Only the key-down half of Enter starts a search, so one press gives one search; other
		// keys return false and reach the text field as usual.
		if ((v.getId() == R.id.search_field) && (keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(SearchField.getWindowToken(), 0);
			Search(SearchField.getText().toString(), Languages[LanguageSpinner.getSelectedItemPosition()].toLowerCase());
		
			handled = true;
		}
		return handled;
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.search_btn)
		{
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(SearchField.getWindowToken(), 0);
			Search(SearchField.getText().toString(), Languages[LanguageSpinner.getSelectedItemPosition()].toLowerCase());
		}
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem aItem) {
		// menuInfo.position is the tapped row and indexes SearchResult.
		AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) aItem.getMenuInfo();
		boolean handled = false;
		
		switch(aItem.getItemId())
		{
		case CONTEXTMENU_OPEN:
			// The subtitle page is handed to whatever app handles a VIEW intent for that URI.
			Intent viewIntent = new Intent("android.intent.action.VIEW", Uri.parse(SearchResult.get(menuInfo.position).getSubLink()));
			startActivity(viewIntent);
			handled = true;
			break;
		case CONTEXTMENU_IMDB:
			Intent viewIMDB = new Intent(this, Activity_IMDbInfo.class);
			viewIMDB.putExtra("IMDbLink", SearchResult.get(menuInfo.position).getIMDbLink());
			startActivity(viewIMDB);
			handled = true;
			break;
		case CONTEXTMENU_DOWNLOAD:
			downloadSubtitle(SearchResult.get(menuInfo.position).getDownloadLink(), SearchResult.get(menuInfo.position).getReleaseName());
			handled = true;
			break;
		case CONTEXTMENU_SEARCHFOR:
			// The cursor is moved to the end of the new text before searching with the current
			// spinner language.
			SearchField.setText(SearchResult.get(menuInfo.position).getName());
			SearchField.setSelection(SearchField.getText().toString().length());
			Search(SearchResult.get(menuInfo.position).getName(), Languages[LanguageSpinner.getSelectedItemPosition()].toLowerCase());
			handled = true;
			break;
		}
		return handled;
	}
	
	@Override
	public void onListItemClick(ListView parent, View v, int position, long id) {
		// A plain tap opens the same context menu as a long press.
		v.showContextMenu();
	}

	
	// *******************************************
	// Search for subtitles
	// *******************************************

	public void Search(final String searchText, final String language) {
		// An empty text or language does nothing. Otherwise a cancellable dialog is shown and a
		// new thread fetches pages of 20, then posts the collected list to SearchHandler as what
		// 0.
		if (searchText.length() != 0 && language.length() != 0) {
			// The last argument makes the dialog cancellable, so Back triggers the listener below.
			pd = ProgressDialog.show(this, "Working...", "Searching for:\n" + searchText, true, true);
			pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					dialog.dismiss();
					stopSearch = true;
				}
			});

			// Copied to a final local so the thread uses the count as it was at start, even if
			// loadSettings changes the field meanwhile.
			final int numResults = numberOfResults;
			// A cancel left over from an earlier search (set by onPause) does not stop this one.
			stopSearch = false;
			new Thread(new Runnable() {
				public void run() {
					Log.d("mVideoPlayer", "Searhing for: " + searchText + " Language: " + language);
					ArrayList<Object_SubtitleSearchRow> cList = new ArrayList<Object_SubtitleSearchRow>();
					String query;
					try {
						// URLEncoder turns spaces into '+', so "how i met" becomes "how+i+met";
						// the fallback only replaces spaces.
						query = URLEncoder.encode(searchText.trim(), "UTF-8");
					} catch (UnsupportedEncodingException e) {
						query = searchText.trim().replace(" ", "+");
					}
					// Trimming and lowercasing make "All" from onCreate and "all" from the buttons
					// produce the same URL segment.
					String lang = language.trim().toLowerCase();
					
					// With numResults 40, i takes 0 and 20, so offsets 0 and 20 are requested.
					// After each page cList should hold i + 20 rows; a short page, for example 13
					// rows after the first request, means there are no more, and the loop breaks.
					// With 50, i also reaches 40, so up to 60 rows can return.
					for (int i = 0; i < numResults; i += 20) {
						// Request URL shape: base path, encoded query, language, then the row
						// offset.
						Class_XmlParser xml = new Class_XmlParser("http://www.subtitlesource.org/api/xmlsearch/" + query
																+ "/" + lang + "/" + String.valueOf(i));
						cList.addAll(xml.parse());
		
						// Checked only after a page returns, so a cancel waits for the current
						// request to finish. The cancelled search posts nothing, so the previous
						// results stay on screen.
						if (stopSearch == true) {
							stopSearch = false;
							return;
						}	
						else if (checkForError(xml.errorMessage) == true) {
							return;
						}
						else if (cList.size() != (i + 20)) {
							break;
						}
					}	
					// The shared list is replaced on the main thread only once every page is in,
					// so a cancelled or failed search never leaves it half filled.
					SearchHandler.obtainMessage(0, cList).sendToTarget();
				}
			}).start();
		}
	}

	/**
	 * Any non-null message is posted to SearchHandler as a what 1 toast. Only the two connection
	 * and fetch messages return true and end the search; any other message is shown while paging
	 * continues.
	 */
	private boolean checkForError(String ErrorMessage) {
		if (ErrorMessage != null) {
			Message msg = new Message();
			msg.what = 1;
			Bundle b = new Bundle();
			b.putString("error", ErrorMessage);
			msg.setData(b);
			SearchHandler.sendMessage(msg);
			if (ErrorMessage.equals("Failed to Connect to Server, No Internet Access?") || ErrorMessage.equals("Error While Fetching Data From Server"))
				return true;
		}
		return false;
	}

	private Handler SearchHandler = new Handler() {
		public void handleMessage(Message msg) {
			
			// SearchHandler is created on the main thread, so this runs there and may touch views.
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(SearchField.getWindowToken(), 0);
			
			// The dialog is closed for both success and error messages.
			if (pd != null) {
				if(pd.isShowing())
					pd.dismiss();
			}
			switch (msg.what) {
			case 0:// Success
				// Contents are replaced in place, because the adapter reads this very list; a new
				// adapter is then set.
				SearchResult.clear();
				SearchResult.addAll((ArrayList<Object_SubtitleSearchRow>) msg.obj);
				CheckResultsNoResults();
				setListAdapter(new ListAdapter(Activity_SubtitleSearch.this));
				getListView().setCacheColorHint(Color.parseColor("#ffffff"));
				getListView().setDivider(getResources().getDrawable(R.drawable.list_divider));
				getListView().setDividerHeight(1);
				break;
			case 1:
				Toast.makeText(Activity_SubtitleSearch.this, msg.getData().getString("error"), Toast.LENGTH_LONG).show();
				break;
			}
		}
	};

	class ListAdapter extends ArrayAdapter<Object_SubtitleSearchRow> {
		Activity context;

		ListAdapter(Activity context) {
			// Passing SearchResult makes the adapter's count and items follow that list.
			super(context, R.layout.row_subtitle_search, SearchResult);
			this.context = context;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View row = convertView;
			// A row is inflated only when no recycled one is offered; both text fields of a reused
			// row are overwritten below.
			if (row == null) {
				LayoutInflater inflater = context.getLayoutInflater();
				row = inflater.inflate(R.layout.row_subtitle_search, null);
			}

			TextView subtitleRelease = (TextView) row.findViewById(R.id.subtitleRelease);
			TextView subtitleLanguage = (TextView) row.findViewById(R.id.subtitle_language_text);
			ImageView icon = (ImageView) row.findViewById(R.id.language_icon);

			subtitleRelease.setText(SearchResult.get(position).getReleaseName());
			subtitleLanguage.setText(SearchResult.get(position).getLanguage());
			
			// Compared trimmed and lowercased, so " English " becomes "english" and picks the
			// english drawable.
			String lang = SearchResult.get(position).getLanguage().toLowerCase().trim();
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
				
			return row;
		}
	}

	// *******************************************
	// Subtitle Download
	// *******************************************

	private void downloadSubtitle(final String url, final String ReleaseName) {
		// The dialog is built here on the main thread but shown only when DLHandler receives what
		// 3 with the size. The transfer runs on a new thread that reports through DLHandler: 0 for
		// a toast, 1 for bytes so far, 3 for total size, 4 to close.
		subPD = new ProgressDialog(this);
		subPD.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		subPD.setTitle("Downloading Subtitle");
		// Hide only dismisses the dialog; the thread keeps downloading and still toasts when done.
		subPD.setButton("Hide", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		new Thread(new Runnable() {
			public void run() {
				
				// Check if the custom download path is correct
				File returnDir = new File(downloadPath);
				// A path naming an existing file rather than a folder falls back to
				// /sdcard/download after a toast; a missing folder is created below instead.
				if(returnDir.isFile())
				{
					String eMsg = "Invalid Download Path, Please Change path in Settings.\nDownloads will be Saved to \"sdcard/download\"";
					Message msg = new Message();
					msg.what = 0;
					Bundle b = new Bundle();
					b.putString("Message", eMsg);
					msg.setData(b);
					DLHandler.sendMessage(msg);
					returnDir = new File("/sdcard/download");
				}
				// mkdirs runs only when the folder is missing; failure there, or an unwritable
				// folder, aborts before any network access.
				if (!returnDir.exists() && !returnDir.mkdirs()) {
					String eMsg = "Invalid Download Path. Unable to Create Directories. Download Aborted.";
					Message msg = new Message();
					msg.what = 0;
					Bundle b = new Bundle();
					b.putString("Message", eMsg);
					msg.setData(b);
					DLHandler.sendMessage(msg);
					return;
				}
				// Check if we can write to directory
				else if (!returnDir.canWrite()) {
					String eMsg = "Unable to Write to Download Directory. Restricted Access. Download Aborted.";
					Message msg = new Message();
					msg.what = 0;
					Bundle b = new Bundle();
					b.putString("Message", eMsg);
					msg.setData(b);
					DLHandler.sendMessage(msg);
					return;
				}
				
				String filePath = returnDir.getPath() + "/";

				InputStream is = null;
				OutputStream os = null;
				try {
					URL fileUrl = new URL(url);
					// Downloaded bytes
					int ByteWritten = 0;

					URLConnection URLConn = fileUrl.openConnection();

					Message msg = new Message();
					msg.what = 3; // Progress Dialog
					// URLConnection reports -1 here when the server sends no length.
					msg.arg1 = URLConn.getContentLength();
					DLHandler.sendMessage(msg);

					is = URLConn.getInputStream();

					// The file name comes from Content-Disposition: for attachment;
					// filename="Lost.S01E01.zip" the text between the first and last quote gives
					// Lost.S01E01.zip. Without a quoted value, the release name plus ".zip" is
					// used.
					String fName = URLConn.getHeaderField("Content-Disposition");
					if (fName != null && fName.contains("\"")) {
						fName = fName.substring(fName.indexOf("\"") + 1, fName.lastIndexOf("\""));
					} else {
						fName = ReleaseName + ".zip";
					}
					// Only the last path component is kept, so the file is written into the chosen
					// folder.
					fName = fileNameOnly(fName);

					os = new BufferedOutputStream(new FileOutputStream(filePath + fName));

					byte[] buf = new byte[1024];
					int ByteRead;

					// Each read posts the running byte total, which the progress bar compares with
					// the maximum set by the earlier what 3.
					while ((ByteRead = is.read(buf)) != -1) {
						os.write(buf, 0, ByteRead);
						ByteWritten += ByteRead;

						// Update Progress
						Message updatemsg = new Message();
						updatemsg.what = 1; // Progress update...
						updatemsg.arg1 = ByteWritten;
						DLHandler.sendMessage(updatemsg);
					}
					String eMsg = "Download Finished:\n" + filePath+fName;
					Message message = new Message();
					message.what = 0;
					Bundle b = new Bundle();
					b.putString("Message", eMsg);
					message.setData(b);
					DLHandler.sendMessage(message);
					return;
				} catch (IOException e) {
					String eMsg = "Unable to Download Data form Server. No Internet Connection?";
					Message msg = new Message();
					msg.what = 0;
					Bundle b = new Bundle();
					b.putString("Message", eMsg);
					msg.setData(b);
					DLHandler.sendMessage(msg);
				} finally {
					try {
						is.close();
						os.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
					DLHandler.sendEmptyMessage(4);
				}
			}
		}).start();
	}

	private static String fileNameOnly(String name) {
		// Keeps the text after the last '/' or '\'; "a/b\c.zip" gives "c.zip". With neither
		// present both indexes are -1, so the whole name is kept.
		return name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')) + 1);
	}

	/**
	 * Created on the main thread, so each case may touch subPD and show toasts.
	 */
	private Handler DLHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Toast.makeText(Activity_SubtitleSearch.this, msg.getData().getString("Message"), Toast.LENGTH_LONG).show();
				break;
			case 1:
				subPD.setProgress(msg.arg1);
				break;
			case 3:
				// The maximum is set before showing so the bar scales to the total size.
				subPD.setMax(msg.arg1);
				subPD.show();
				break;
			case 4:
				if (subPD != null) {
					if (subPD.isShowing())
						subPD.dismiss();	
				}
				break;
			}
		}
	};

	// *******************************************
	// Options Menu
	// *******************************************

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, OPTIONMENU_LATEST_SUBTITLES, 0, "Latest Subtitles").setIcon(android.R.drawable.ic_menu_recent_history);
		menu.add(0, OPTIONMENU_PREFERENCES, 0, "Preferences").setIcon(android.R.drawable.ic_menu_preferences);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
		case OPTIONMENU_LATEST_SUBTITLES:
			startActivity(new Intent(this, Activity_LatestSubtitles.class));
			handled = true;
			break;
		case OPTIONMENU_PREFERENCES:
			startActivity(new Intent(this, Activity_Preferences.class));
			handled = true;
			break;
		}
		return handled;
	}

	@Override
	public void onPause(){
		super.onPause();

		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(SearchField.getWindowToken(), 0);
		
		// A running search thread stops after its current page once this flag is set.
		if(pd != null){
			stopSearch = true;
			pd.dismiss();
		}	
		
		// Only the dialog is closed here; a download thread continues and still toasts its result.
		if (subPD != null) {
			if(subPD.isShowing())
				subPD.dismiss();
		}
	}

	private void CheckResultsNoResults(){
		// Exactly one of the no-results layout and the list is visible.
		if (SearchResult.isEmpty()) {
			noResults.setVisibility(View.VISIBLE);
			getListView().setVisibility(View.GONE);
		}
		else {
			noResults.setVisibility(View.GONE);
			getListView().setVisibility(View.VISIBLE);
		}
	}
}
