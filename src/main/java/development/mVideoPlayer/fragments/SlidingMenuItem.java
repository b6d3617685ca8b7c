/*
 * Holds one main-menu row: the section id used for selection and the enabled lookup, the row
 * title, and the drawable resource drawn as its icon.
 */
package development.mVideoPlayer.fragments;

class SlidingMenuItem
{
	final SlidingMenuFragment fragment;

	private int id = -1;
	private int iconRes = -1;
	private String title = "";

	public SlidingMenuItem(SlidingMenuFragment fragment, final int id, final String title, final int iconRes)
	{
		this.fragment = fragment;
		this.id = id;
		this.title = title;
		this.iconRes = iconRes;
	}

	public int getIconRes()
	{
		return iconRes;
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
