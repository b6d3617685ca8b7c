/*
 * Id and title of one ListMenuPopup entry. MenuAdapter shows the title and reports the id.
 */
package afzkl.development.mVideoPlayer.views;

public class ListMenuItem {
	final ListMenuPopup menu;
	int itemId;
	String title;

	public ListMenuItem(ListMenuPopup menu, int id, String title) {
		this.menu = menu;
		itemId = id;
		this.title = title;
	}

	public int getItemId() {
		return itemId;
	}

	public String getTitle() {
		return title;
	}
}
