/*
 * Shows a list of display names in a single-choice dialog and keeps the index the user picks, with
 * a second, parallel array giving the value behind each name. Set-up calls (title, buttons flag,
 * listener, optional sort) must come before show(), which reads them when it builds the dialog.
 * Each selection change, whether from a tap, the OK button or setSelectedPosition with notify, is
 * reported through OnSelectionListener with the value at the new index.
 */
package afzkl.development.mVideoPlayer.classes;

import afzkl.development.mVideoPlayer.R;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.util.ArrayList;
import java.util.Collections;

public class Filter {
	
	public interface OnSelectionListener {
		/**
		 * Receives the value and index after the selection changed; the value is "" when the index
		 * is past the end of the values array.
		 */
		void onSelectionChanged(String value, int position);
	}
	
	private String[] mListDisplayNames, mListValues;
	private String mTitle = "";
	/**
	 * Starts at 0, so the first entry is pre-checked when the dialog first opens.
	 */
	private int mSelectedItem = 0;
	/**
	 * Chooses between tap-to-select without buttons and OK/Cancel confirmation; show() reads it
	 * when building the dialog.
	 */
	private boolean showButtons = false;
	private Context mContext;
	private OnSelectionListener mSelectionListener;
	
	public Filter(Context c, String[] filterNames, String[] filterValues) {
		mContext = c;
		mListDisplayNames = filterNames;
		mListValues = filterValues;
	}
	
	public void setTitle(String title) {
		mTitle = title;
	}
	
	public void setTitle(int resourceId) {
		setTitle(mContext.getString(resourceId));
	}
	
	/**
	 * Replaces both arrays with newly built ones, so arrays fetched earlier through getValues or
	 * getDisplayNames keep the old order.
	 */
	public void sortArrays() {
		sortArrays(mListDisplayNames, mListValues);
	}
	
	public void setButtonsEnabled(boolean b) {
		showButtons = b;
	}
	
	public String[] getValues() { return mListValues; }
	
	public String[] getDisplayNames() { return mListDisplayNames; }
	
	public int getSelectedPosition() { return mSelectedItem; }
	
	public String getSelectedValue() { 
		// Falls back to "" rather than throwing when the index is past the end of the values
		// array, for example when the array is empty.
		return mListValues.length > mSelectedItem ? mListValues[mSelectedItem] : "";
	}
	
	public void setSelectedPosition(int position, boolean notify) {
		// Positions past the end are ignored, and re-selecting the current index neither stores
		// nor notifies.
		if (position < mListValues.length && mSelectedItem != position) {
			mSelectedItem = position;
			if (notify && mSelectionListener != null) 
				mSelectionListener.onSelectionChanged(getSelectedValue(), mSelectedItem);
		}
	}
	
	public void show() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
		dialog.setTitle(mTitle);
		
		dialog.setSingleChoiceItems(mListDisplayNames, mSelectedItem, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Without buttons the tap stores the index, reports and closes the dialog; with
				// buttons, storing and reporting wait for OK.
				if (!showButtons) {
					mSelectedItem = which;
					if (mSelectionListener != null) 
						mSelectionListener.onSelectionChanged(getSelectedValue(), mSelectedItem);
					dialog.dismiss();
				}
			}
		});
		
		if (showButtons) {
			dialog.setPositiveButton(R.string.Global_Button_Ok, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Takes the index from the dialog's list view, because with buttons the taps
					// only moved the check mark and never stored it.
					mSelectedItem = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
					if (mSelectionListener != null) 
						mSelectionListener.onSelectionChanged(getSelectedValue(), mSelectedItem);
				}
			});
			
			// A null listener makes Cancel close the dialog without changing mSelectedItem.
			dialog.setNegativeButton(R.string.Global_Button_Cancel, null);
		}
		
		dialog.show();
	}
	
	public void setOnSelectionListener(OnSelectionListener listener) {
		mSelectionListener = listener;
	}
	
	private void sortArrays(String[] names, String[] values) {
		// Arrays of different lengths cannot be paired, so nothing is sorted and both arrays are
		// left as they are.
		if (names.length == values.length) {
			ArrayList<TwoStrings> mList = new ArrayList<TwoStrings>();
			for (int i = 0; i < names.length; i++) {
				mList.add(new TwoStrings(names[i], values[i]));
			}
			// Orders pairs by display name only, case-sensitively, so uppercase names sort before
			// lowercase ones.
			Collections.sort(mList);
			
			/* 
			 * Move item with value "all" to first position.
			 */
			for (int i = 0; i < mList.size(); i++) {
				// For example, names {"Every genre","Action"} with values {"all","action"} sort to
				// Action, Every genre, and then the "all" entry is moved to the front.
				if (mList.get(i).s2.equals("all")) {
					TwoStrings c = mList.get(i);
					mList.remove(i);
					mList.add(0, c);
				}
			}
			mListDisplayNames = new String[mList.size()];
			mListValues = new String[mList.size()];
			for (int i = 0; i < mList.size(); i++) {
				mListDisplayNames[i] = mList.get(i).s1;
				mListValues[i] = mList.get(i).s2;
			}
		}
	}
	
	private class TwoStrings implements Comparable<Object> {
		String s1, s2;
	    public TwoStrings(String s1, String s2) {
	        this.s1 = s1;
	        this.s2 = s2;
	    }
		@Override
		public int compareTo(Object another) {
			// Compares by display name alone; the value plays no part in the order.
			return s1.compareTo(((TwoStrings)another).s1);
		}
	}
}
