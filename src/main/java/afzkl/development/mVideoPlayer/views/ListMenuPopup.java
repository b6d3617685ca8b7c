/*
 * Modal drop-down list anchored to a view. Its entries are added by id and title, and MenuAdapter
 * shows them.
 */
package afzkl.development.mVideoPlayer.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListPopupWindow;

import afzkl.development.mVideoPlayer.util.DisplayUtils;

public class ListMenuPopup extends ListPopupWindow {
	private Context context;
	/**
	 * Shared with MenuAdapter for inflating row views.
	 */
	LayoutInflater inflater;
	private MenuAdapter adapter;

	public ListMenuPopup(Context context, View anchor) {
		super(context);
		this.context = context;
		inflater = LayoutInflater.from(this.context);
		adapter = new MenuAdapter(this);
		this.setAnchorView(anchor);
		this.setWidth((int) DisplayUtils.dpToPx(
				this.context.getResources(), 200f));
		// Aligns the popup's right edge with the anchor's, shifted 4 dp. For example, a 100 px
		// anchor, a 400 px popup and 4 dp = 8 px give 8 + (100 - 400) = -292. The anchor's width
		// is read here, so the anchor must already be laid out.
		this.setHorizontalOffset((int) DisplayUtils.dpToPx(this.context.getResources(), 4f)
				+ (this.getAnchorView().getWidth() - this.getWidth()));
		this.setAdapter(adapter);
		this.setModal(true);
	}

	public ListMenuItem getItem(int id) {
		// id is used as a list position, not matched against the items' ids.
		return adapter.getMenuItem(id);
	}

	public void addItemFromResource(int itemId, int titleRes) {
		addItem(itemId, context.getResources().getString(titleRes));
	}

	public void addItem(int itemId, String title) {
		adapter.add(new ListMenuItem(this, itemId, title));
	}
}
