/*
 * Pairs a sort id, as passed to onSortSelected, with the label shown for it in the sort dialog.
 */
package development.mVideoPlayer.fragments;

class SortItem
{
	final SlidingMenuFragment fragment;

	private int id = -1;
	private String label = "";

	public SortItem(SlidingMenuFragment fragment, final int id, final String label)
	{
		this.fragment = fragment;
		this.id = id;
		this.label = label;
	}

	public int getId()
	{
		return id;
	}

	public String getLabel()
	{
		return label;
	}
}
