/*
 * Holds one filter entry: the numeric id passed to onFilterSelected and the title shown in its
 * row.
 */
package development.mVideoPlayer.fragments;

class FilterItem
{
	final SlidingMenuFragment fragment;

	private int id = -1;
	private String title = "";

	public FilterItem(SlidingMenuFragment fragment, final int id, final String title)
	{
		this.fragment = fragment;
		this.id = id;
		this.title = title;
	}

	public String getTitle()
	{
		return title;
	}

	public int getId()
	{
		return id;
	}
}
