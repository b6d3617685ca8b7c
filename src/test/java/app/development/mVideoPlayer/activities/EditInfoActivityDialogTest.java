/*
 * Launches EditInfoActivityDialog for a movie and uses its poster button popup twice: the first
 * pick shows FindPosterFragment in the placeholder, the second requests an image with ACTION_PICK.
 * Each pick goes through the latest PopupWindow's list, then runs pending fragment transactions
 * and idles the main looper so the result is in place before the asserts.
 */
package app.development.mVideoPlayer.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import afzkl.development.mVideoPlayer.R;
import development.mVideoPlayer.fragments.FindPosterFragment;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EditInfoActivityDialogTest {

	/**
	 * Depth-first search of the view tree for the first ListView; returns null when there is none.
	 */
	private static ListView list(View v) {
		if (v instanceof ListView)
			return (ListView) v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			ListView found = list(((ViewGroup) v).getChildAt(i));
			if (found != null)
				return found;
		}
		return null;
	}

	/** Opens the poster button's popup and taps its only item. */
	private static void choosePosterMenuItem(EditInfoActivityDialog activity) {
		activity.findViewById(android.R.id.button1).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView items = list(popup.getContentView());
		// Each time the menu must hold exactly one item, so position 0 is the only choice.
		assertEquals(1, items.getCount());
		items.performItemClick(null, 0, 0);
		// Fragment transactions are committed later; running them here lets the caller find the
		// new fragment at once.
		activity.getFragmentManager().executePendingTransactions();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void posterButtonChangesThePosterThenOpensAnImage() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditInfoActivityDialog.class)
				.putExtra("video_type", 0).putExtra("imdb_id", "tt1").putExtra("title", "Heat");
		EditInfoActivityDialog activity = Robolectric.buildActivity(EditInfoActivityDialog.class, intent).setup().get();
		assertEquals("Heat (Movie)", ((android.widget.TextView) activity.findViewById(android.R.id.text1)).getText().toString());

		choosePosterMenuItem(activity); // "Change Poster"
		assertTrue(activity.getFragmentManager().findFragmentById(R.id.fragment_placeholder) instanceof FindPosterFragment);

		choosePosterMenuItem(activity); // "Open Image"
		Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
	}
}
