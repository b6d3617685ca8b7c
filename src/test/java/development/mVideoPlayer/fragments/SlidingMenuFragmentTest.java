/*
 * Robolectric test of SlidingMenuFragment with a LibraryHost as its listener, whose calls list
 * records each callback in order. It selects a menu in code, then taps a filter, a menu row and a
 * sort choice. At the end it checks the recorded calls and the sort button label.
 */
package development.mVideoPlayer.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SlidingMenuFragmentTest {

	@Test
	public void menuFilterAndSortChoicesReachTheListener() {
		LibraryHost host = Robolectric.setupActivity(LibraryHost.class);
		SlidingMenuFragment menu = new SlidingMenuFragment();
		menu.setListener(host);
		host.show(menu);
		shadowOf(Looper.getMainLooper()).idle();

		// a selection made in code moves the check and the sort label, without a callback
		menu.selectMenu(1, false);
		// selectMenu(1, false) moved the check to row 1 and set the sort label, yet added nothing
		// to calls, as the final list shows.
		assertEquals(1, menu.menuList.getCheckedItemPosition());
		assertEquals("Title A-Z", menu.sortButton.getText().toString());

		// Filter row 2 and menu row 3 reach the listener as "filter 2" and "menu 3".
		menu.filterList.performItemClick(null, 2, 0);
		menu.menuList.performItemClick(null, 3, 0);
		// the browse section has no filters
		assertEquals(View.GONE, menu.filterList.getVisibility());

		// browse offers the sorts 0, 1, 4 and 5
		menu.sortButton.performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(4, dialog.getListView().getCount());
		// Dialog rows 0 to 3 stand for sorts 0, 1, 4 and 5, so row 2 is sort 4, reported as "sort
		// 4" and shown on the button.
		dialog.getListView().performItemClick(null, 2, 0);
		assertEquals(Arrays.asList("filter 2", "menu 3", "sort 4"), host.calls);
		assertEquals("Size (smallest first)", menu.sortButton.getText().toString());
	}
}
