package development.mVideoPlayer.fragments;

/**
 * Callbacks from the side menu. The ids are the menu, sort and filter ids used by
 * SlidingMenuFragment.
 */
public interface OnMenuItemSelectedListener
{
	/**
	 * Called when the menu item is selected.
	 */
	void onMenuSelected(int menuId);

	/**
	 * Called when a sort order is selected.
	 */
	void onSortSelected(int sortId);

	/**
	 * Called when the filter item is selected.
	 */
	void onFilterSelected(int filterId);
}
