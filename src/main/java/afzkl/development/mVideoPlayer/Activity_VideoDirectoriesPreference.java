/*
 * Lets the user edit a list of directory paths that arrives as one ";"-joined "paths" extra and
 * goes back the same way when OK is pressed. The list is shown through an ArrayAdapter over
 * dirList. Paths are added from the text field, which can be filled by the directory browser's
 * result, and removed through a context menu. dirList is handed to the next instance on a
 * configuration change, so onCreate must restore it before it decides whether to split the
 * starting value.
 */
package afzkl.development.mVideoPlayer;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

import org.apache.commons.lang.StringUtils;

public class Activity_VideoDirectoriesPreference extends ListActivity implements View.OnClickListener {

	/**
	 * The ";"-joined paths passed in by the caller. It is only read in onCreate.
	 */
	String valueWhenStarted = "";
	/**
	 * Backs every adapter set on the list, and is the object kept across configuration changes.
	 */
	ArrayList<String> dirList = new ArrayList<String>();
	private static final int 		CONTEXTMENU_DELETE	  	 = 0;
	private static final int 		CONTEXTMENU_EDIT	 	 = 1;
	Button							okBtn				 	 = null;
	Button							cancelBtn 				 = null;
	Button							addBtn					 = null;
	Button							browserButton			 = null;
	EditText						addTextField			 = null;
	/**
	 * When true, Add skips trimming, slash conversion and the duplicate check.
	 */
	private boolean					debug				 	 = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_preference_video_directories);

		addBtn 			= (Button) findViewById(R.id.Preference_VideoDirectories_AddDirButton);	
		okBtn 			= (Button) findViewById(R.id.Preference_VideoDirectories_OK_Button);	
		cancelBtn 		= (Button) findViewById(R.id.Preference_VideoDirectories_Cancel_Button);
		addTextField 	= (EditText) findViewById(R.id.Preference_VideoDirectories_AddDirTextField);
		browserButton	= (Button) findViewById(R.id.Preference_VideoDirectories_BrowserButton);
		
		addBtn.setOnClickListener(this);
		okBtn.setOnClickListener(this);
		cancelBtn.setOnClickListener(this);
		browserButton.setOnClickListener(this);
		
        // With no extras, valueWhenStarted keeps "", so nothing is split below.
        Bundle extras = getIntent().getExtras();
        if(extras != null){
        	valueWhenStarted = extras.getString("paths");
        } 

        // Must run before the split below, so that a recreated activity shows the list as edited
        // rather than the caller's original value.
        restoreList();
        
		// The caller's value is split only on a fresh start, since a retained list already holds
		// those paths and would get them twice. For example, "a;b" gives the rows "a" and "b".
		if(getLastNonConfigurationInstance() == null && valueWhenStarted.length() != 0)
			dirList.addAll(Arrays.asList(valueWhenStarted.split(";")));
		
        setListAdapter(new ArrayAdapter<String>(this, R.layout.row_preference_video_directories, R.id.Preference_Video_Directories_Row_TextView, dirList));
        getListView().setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {						
			public void onCreateContextMenu(ContextMenu menu, View v,	ContextMenu.ContextMenuInfo menuInfo) {
				AdapterView.AdapterContextMenuInfo 	info 			= (AdapterView.AdapterContextMenuInfo) menuInfo;
				// The header shows the path of the pressed row, found by the menu info's position.
				menu.setHeaderTitle(dirList.get(info.position));
				menu.add(0, CONTEXTMENU_DELETE, 0, "Delete");			  
			}});
	}
	
	@Override
	public Object onRetainNonConfigurationInstance(){
		// Returns the live list itself. restoreList on the recreated activity copies it into the
		// new instance's own list.
		return dirList;
	}
	
	private void restoreList(){
		
		Object retained = getLastNonConfigurationInstance();
		
		if(retained != null)
			dirList.addAll((Collection<? extends String>) retained);
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {			
		boolean 				returnValue 	 = false;			
		
		switch(item.getItemId()){							
			case CONTEXTMENU_DELETE: {				
				AdapterView.AdapterContextMenuInfo 	info 			= (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
				// The position indexes dirList directly, because the adapter shows the list in the
				// same order.
				dirList.remove(info.position);
				setListAdapter(new ArrayAdapter<String>(this, R.layout.row_preference_video_directories, R.id.Preference_Video_Directories_Row_TextView, dirList));
				returnValue = true;	
			} break;			
			default: {							
				returnValue = super.onContextItemSelected(item);
			} break;
		}	
		return returnValue;
	}

	@Override
	public void onListItemClick(ListView parent, View v,int position,long id) {					
		// A short tap opens the same Delete menu as a long press.
		v.showContextMenu();      	
	}

	public void onClick(View v) {
		
		switch(v.getId()){
			case R.id.Preference_VideoDirectories_BrowserButton:{
				Intent intent = new Intent(this, Activity_DirectoryBrowser.class);
				// Request code 1 is the one case onActivityResult handles.
				startActivityForResult(intent, 1);
				} break;
			case R.id.Preference_VideoDirectories_AddDirButton:{
					if(addTextField.getText().length() != 0){
						if(!debug){
							// The text is normalized by trimming it and turning backslashes into
							// slashes, and the duplicate check compares that normalized form. For
							// example, " C:\v " is stored as "C:/v". The warning toast shows the
							// raw text.
							if(!dirList.contains(addTextField.getText().toString().trim().replace("\\", "/"))){
								dirList.add(addTextField.getText().toString().trim().replace("\\", "/") );
								setListAdapter(new ArrayAdapter<String>(this, R.layout.row_preference_video_directories, R.id.Preference_Video_Directories_Row_TextView, dirList));
								addTextField.setText("");
							} else
								Toast.makeText(this, "'" + addTextField.getText().toString() + "' is already in you list!", Toast.LENGTH_SHORT).show();
						} else {
							dirList.add(addTextField.getText().toString());
							setListAdapter(new ArrayAdapter<String>(this, R.layout.row_preference_video_directories, R.id.Preference_Video_Directories_Row_TextView, dirList));
							addTextField.setText("");
						}
					} else {
						Toast.makeText(this, "Text field is empty!", Toast.LENGTH_SHORT).show();
					}
				} break;			
			case R.id.Preference_VideoDirectories_OK_Button:{
					// Each path is joined with ";" and the trailing one is removed. For example,
					// [a, b] becomes "a;b;" and then "a;b", and an empty list gives "".
					StringBuilder sb = new StringBuilder();
					for(String path : dirList){
						sb.append(path + ";");
					}
					String string = sb.toString();
					if(string.endsWith(";")){
						string =  StringUtils.removeEnd(string, ";");
					}
					Intent intent = new Intent();
					intent.putExtra("paths", string);
					setResult(RESULT_OK, intent);
					finish();
				} break;
			case R.id.Preference_VideoDirectories_Cancel_Button:{
					// Finishes without setResult, so the caller receives RESULT_CANCELED and the
					// edits are dropped.
					finish();
				} break;
		}
	}
	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

    	switch(requestCode) { 
	    	case (1) : {	
		    		if (resultCode == RESULT_OK) { 
		    			Bundle extras = data.getExtras();
		    			// The chosen path only fills the text field. The user still has to press
		    			// Add to put it in the list.
		    			addTextField.setText(extras.getString("path"));
		    		} break;
	    	}
       }
    } 
    
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean 				returnValue 	  = false;				
		// Id 0 is the id onOptionsItemSelected matches to open the help screen.
		MenuItem 				menuItem 		  = menu.add(0, 0, 0, "Help");
		
		menuItem.setIcon(android.R.drawable.ic_menu_help);
		returnValue = true;	
		
		return returnValue;
	}
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean 				returnValue 	 = false;			
		Intent 					 intent 		 = null;
		
		switch(item.getItemId()){			
			case 0: {
					intent = new Intent(this, Activity_Help.class);
					startActivity(intent);
					returnValue = true;	
				} break;
		}	
		return returnValue;
	}
}
