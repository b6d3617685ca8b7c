/*
 * Side-menu fragment with three parts: a list of sections, a filter list, and a sort button whose
 * label and dialog depend on the selected section. Views are bound in onCreateView, and adapters
 * and listeners are attached in onActivityCreated. A selectMenu call made before that is stored as
 * a PendingSelection and posted afterwards. Section ids 0 to 3 are menu rows, while ids 4 and 5
 * are sub-sections shown under rows 1 and 2. Saved sort and filter values come from SortSettings,
 * and choices are reported through OnMenuItemSelectedListener.
 */
package development.mVideoPlayer.fragments;

import afzkl.development.mVideoPlayer.App;
import afzkl.development.mVideoPlayer.R;
import afzkl.development.mVideoPlayer.SortSettings;

import android.app.AlertDialog;
import android.app.Fragment;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

public class SlidingMenuFragment extends Fragment
{
	/**
	 * May be null. Every caller checks it before use.
	 */
	OnMenuItemSelectedListener listener;

	/**
	 * Id of the current section, or -1 until selectMenu or a menu tap sets it. showSortDialog
	 * branches on it.
	 */
	int selectedMenu = -1;

	Typeface typeface;

	private Runnable pendingSelection;
	SparseBooleanArray menuEnabled = new SparseBooleanArray();

	ListView menuList;
	ListView filterList;

	Button sortButton;

	private View filterHeaderLine;
	private TextView subtitleText;

	private Handler handler = null;

	@Override
	public void onActivityCreated(final Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		App.logDebug("SlidingMenuFragment: onActivityCreated()");

		menuList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		filterList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		menuList.setAdapter(new MenuAdapter(this, getActivity()));
		filterList.setAdapter(new FilterAdapter(this, getActivity()));

		// Set initial item selection
		filterList.setItemChecked(0, true);
		menuList.setItemChecked(0, true);

		// Set click listeners
		menuList.setOnItemClickListener(new MenuItemClickListener(this));
		filterList.setOnItemClickListener(new FilterItemClickListener(this));

		sortButton.setOnClickListener(new SortButtonClickListener(this));

		// The earlier selectMenu call is replayed through the handler, so it runs after this
		// method returns and both adapters are set.
		if(pendingSelection != null)
		{
			handler.post(pendingSelection);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		handler = new Handler();
		// Must be set before onCreateView applies it to the headers and sort button. onCreate runs
		// first in the fragment lifecycle, so this holds.
		typeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Light.ttf");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.fragment_sliding_menu, container, false);

		menuList = (ListView) v.findViewById(R.id.list);
		filterList = (ListView) v.findViewById(R.id.list2);
		sortButton = (Button) v.findViewById(R.id.spinner);

		TextView text1 = (TextView) v.findViewById(android.R.id.text1);
		TextView text2 = (TextView) v.findViewById(android.R.id.text2);
		TextView text3 = (TextView) v.findViewById(R.id.text3);

		filterHeaderLine = v.findViewById(R.id.filter_header_line);
		subtitleText = text2;

		text1.setTypeface(typeface);
		text2.setTypeface(typeface);
		text3.setTypeface(typeface);
		sortButton.setTypeface(typeface);

		return v;
	}

	/**
	 * Checks the row for a section and shows that section's saved sort and filter. While the views
	 * or the activity are missing, only the latest request is kept, replacing any earlier
	 * PendingSelection.
	 */
	public void selectMenu(final int menu, final boolean notify)
	{
		// Check if listviews were loaded yet
		if(menuList == null || getActivity() == null)
		{
			pendingSelection = new PendingSelection(this, menu, notify);
		}
		else
		{
			// Remove pending selection if it was queued
			handler.removeCallbacks(pendingSelection);
			// With the field null, nothing is left for onActivityCreated to replay.
			pendingSelection = null;

			selectedMenu = menu;

			// Set selected item on the menu list
			Adapter adapter = menuList.getAdapter();

			if(adapter != null && !adapter.isEmpty())
			{
				MenuAdapter menuAdapter = (MenuAdapter) adapter;

				// For ids 4 and 5, rows with id 1 or 2 are checked and the loop does not break.
				// Any other id stops at its first matching row. An id with no row leaves the
				// previous check in place.
				for(int i = 0; i < menuAdapter.getCount(); i++)
				{
					// Menus 4 and 5 are shown under menu items 1 and 2
					if(menu == 4)
					{
						if(1 == menuAdapter.getMenuItem(i).getId())
						{
							menuList.setItemChecked(i, true);
						}
					}
					else if(menu == 5)
					{
						if(2 == menuAdapter.getMenuItem(i).getId())
						{
							menuList.setItemChecked(i, true);
						}
					}
					else if(menu == menuAdapter.getMenuItem(i).getId())
					{
						menuList.setItemChecked(i, true);
						break;
					}
				}
			}

			// Notify
			if(notify && listener != null)
			{
				// selectedMenu is reported as given, so ids 4 and 5 reach the listener unchanged
				// even though row 1 or 2 is checked.
				listener.onMenuSelected(selectedMenu);
			}

			updateSelection(selectedMenu);
		}
	}

	public void setListener(OnMenuItemSelectedListener listener)
	{
		this.listener = listener;
	}

	/**
	 * The flag is stored first, so it is kept until the list exists. The adapter is rebuilt only
	 * if it is already attached.
	 */
	public void setMenuEnabled(final int menuId, final boolean enabled)
	{
		menuEnabled.put(menuId, enabled);

		if(menuList != null)
		{
			ListAdapter adapter = menuList.getAdapter();

			if(adapter != null)
			{
				((MenuAdapter) adapter).refresh();
			}
		}
	}

	/**
	 * Looks up the saved filter and sort for a section id and shows them. For example, id 4 uses
	 * the TV show filter with the episode sort. If there is no SortSettings instance or the id is
	 * unknown, both values stay 0: filter row 0 is checked and the sort shows the title_az label.
	 */
	public void updateSelection(int menuId)
	{
		int sortId = 0;
		int selectedFilter = 0;

		SortSettings sort = SortSettings.getInstance();

		switch(menuId)
		{
			case 0:
				if(sort != null)
				{
					selectedFilter = sort.getMovieFilter();
					sortId = sort.getMovieSort();
				}
				break;
			case 1:
				if(sort != null)
				{
					selectedFilter = sort.getTvShowFilter();
					sortId = sort.getTvShowSort();
				}
				break;
			case 2:
				if(sort != null)
				{
					selectedFilter = sort.getVideoFilter();
					sortId = sort.getFolderSort();
				}
				break;
			case 3:
				if(sort != null)
				{
					sortId = sort.getBrowseSort();
				}
				break;
			case 4:
				if(sort != null)
				{
					selectedFilter = sort.getTvShowFilter();
					sortId = sort.getEpisodeSort();
				}
				break;
			case 5:
				if(sort != null)
				{
					selectedFilter = sort.getVideoFilter();
					sortId = sort.getVideoSort();
				}
				break;
			default:
				break;
		}

		// The saved filter value is used directly as a row position, which matches FilterAdapter's
		// ids 0 to 2.
		filterList.setItemChecked(selectedFilter, true);

		sortButton.setText(getSortLabel(sortId));

		// Menu 3 has no filters
		setFilterHidden(menuId == 3);
	}

	/**
	 * Returns the sort label for a sort-id.
	 *
	 * @return returns the label or null
	 */
	final String getSortLabel(final int sortId)
	{
		String sort = null;

		// Several ids share a label: 0, 2 and 10 give the title_az string, and 1, 3 and 11 give
		// the title_za string. Ids outside 0 to 11 match no case.
		switch(sortId)
		{
			case 0:
			case 2:
			case 10:
				sort = getString(R.string.action_sort_title_az);
				break;
			case 1:
			case 3:
			case 11:
				sort = getString(R.string.action_sort_title_za);
				break;
			case 4:
				sort = getString(R.string.action_sort_size_09);
				break;
			case 5:
				sort = getString(R.string.action_sort_size_90);
				break;
			case 6:
				sort = getString(R.string.action_sort_duration_09);
				break;
			case 7:
				sort = getString(R.string.action_sort_duration_90);
				break;
			case 8:
				sort = getString(R.string.action_sort_oldest);
				break;
			case 9:
				sort = getString(R.string.action_sort_newest);
				break;
		}

		return sort;
	}

	/**
	 * Hides or shows the filter heading text, its header line and the filter list together. GONE
	 * also removes their space from the layout.
	 */
	void setFilterHidden(final boolean hidden)
	{
		int visibility = hidden ? View.GONE : View.VISIBLE;
		subtitleText.setVisibility(visibility);
		filterHeaderLine.setVisibility(visibility);
		filterList.setVisibility(visibility);
	}

	/**
	 * Builds a single-choice sort dialog with options that depend on selectedMenu, preselecting
	 * the option whose id equals the saved sort. If the saved sort matches no option, index 0 is
	 * preselected. For a selectedMenu outside 0 to 5, the dialog has no options.
	 */
	final void showSortDialog()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.action_sort);

		ArrayList<SortItem> sortItems = new ArrayList<SortItem>();
		int selectedItemIndex = 0;
		int selectedSort = -1;

		switch(selectedMenu)
		{
			case 0:
				sortItems.add(new SortItem(this, 0, getSortLabel(0)));
				sortItems.add(new SortItem(this, 1, getSortLabel(1)));
				sortItems.add(new SortItem(this, 4, getSortLabel(4)));
				sortItems.add(new SortItem(this, 5, getSortLabel(5)));
				sortItems.add(new SortItem(this, 6, getSortLabel(6)));
				sortItems.add(new SortItem(this, 7, getSortLabel(7)));

				selectedSort = SortSettings.getInstance().getMovieSort();
				break;
			case 1:
				sortItems.add(new SortItem(this, 0, getSortLabel(0)));
				sortItems.add(new SortItem(this, 1, getSortLabel(1)));

				selectedSort = SortSettings.getInstance().getTvShowSort();
				break;
			case 2:
				sortItems.add(new SortItem(this, 10, getSortLabel(10)));
				sortItems.add(new SortItem(this, 11, getSortLabel(11)));

				selectedSort = SortSettings.getInstance().getFolderSort();
				break;
			case 3:
				sortItems.add(new SortItem(this, 0, getSortLabel(0)));
				sortItems.add(new SortItem(this, 1, getSortLabel(1)));
				sortItems.add(new SortItem(this, 4, getSortLabel(4)));
				sortItems.add(new SortItem(this, 5, getSortLabel(5)));

				selectedSort = SortSettings.getInstance().getBrowseSort();
				break;
			case 4:
				sortItems.add(new SortItem(this, 8, getSortLabel(8)));
				sortItems.add(new SortItem(this, 9, getSortLabel(9)));

				selectedSort = SortSettings.getInstance().getEpisodeSort();
				break;
			case 5:
				sortItems.add(new SortItem(this, 2, getSortLabel(2)));
				sortItems.add(new SortItem(this, 3, getSortLabel(3)));
				sortItems.add(new SortItem(this, 4, getSortLabel(4)));
				sortItems.add(new SortItem(this, 5, getSortLabel(5)));
				sortItems.add(new SortItem(this, 6, getSortLabel(6)));
				sortItems.add(new SortItem(this, 7, getSortLabel(7)));

				selectedSort = SortSettings.getInstance().getVideoSort();
				break;
		}

		final String[] items = new String[sortItems.size()];

		// Example: for section 5 with a saved video sort of 4, items holds six labels and index 2
		// is preselected.
		for(int i = 0; i < sortItems.size(); i++)
		{
			items[i] = sortItems.get(i).getLabel();

			if(sortItems.get(i).getId() == selectedSort)
			{
				selectedItemIndex = i;
			}
		}

		// The listener gets the same list, so the tapped position maps back to the matching
		// SortItem id.
		builder.setSingleChoiceItems(items, selectedItemIndex, new SortDialogClickListener(this, sortItems));

		builder.show();
	}
}
