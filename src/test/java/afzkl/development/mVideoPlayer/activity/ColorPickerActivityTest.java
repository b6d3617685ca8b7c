/*
 * Checks ColorPickerActivity through Robolectric. Each test starts the activity with a "color"
 * extra holding a colour int as a decimal string, works the bars and buttons, and then reads the
 * result code and the "color" string in the result intent. The cases are a changed red bar, OK
 * with no changes, unparsable input and a missing extra.
 */
package afzkl.development.mVideoPlayer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import afzkl.development.mVideoPlayer.R;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ColorPickerActivityTest {

	/**
	 * When color is null the extra is left out, so the activity sees an intent with no colour at
	 * all. setup() takes the activity through create, start and resume before it is returned.
	 */
	private ColorPickerActivity start(String color) {
		Intent intent = new Intent();
		if (color != null) intent.putExtra("color", color);
		return Robolectric.buildActivity(ColorPickerActivity.class, intent).setup().get();
	}

	@Test
	public void returnsTheColourSetOnTheBars() {
		// Alpha 128 reaches the transparency label unchanged. The dialog's OK button id is absent,
		// which shows that the activity's own layout is inflated rather than the dialog's.
		ColorPickerActivity activity = start(String.valueOf(Color.argb(128, 0, 0, 255)));
		assertEquals("128", ((TextView) activity.findViewById(R.id.ColorPickerActivity_ValueTransparency)).getText().toString());
		assertNull(activity.findViewById(R.id.ColorPickerDialog_OK_Button));

		((SeekBar) activity.findViewById(R.id.ColorPickerActivity_SeekBarRed)).setProgress(200);
		activity.findViewById(R.id.ColorPickerActivity_OkButton).performClick();

		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		// Only red changes, from 0 to 200; alpha 128 and blue 255 are kept in the returned int.
		assertEquals(String.valueOf(Color.argb(128, 200, 0, 255)),
				shadowOf(activity).getResultIntent().getStringExtra("color"));
	}

	@Test
	public void okWithoutChangesKeepsTheColourAndBadInputFallsBackToWhite() {
		ColorPickerActivity activity = start("-16776961");
		activity.findViewById(R.id.ColorPickerActivity_OkButton).performClick();
		assertEquals("-16776961", shadowOf(activity).getResultIntent().getStringExtra("color"));

		// Text that can't be parsed as a colour comes back as white when OK is pressed.
		activity = start("not a colour");
		activity.findViewById(R.id.ColorPickerActivity_OkButton).performClick();
		assertEquals(String.valueOf(Color.WHITE), shadowOf(activity).getResultIntent().getStringExtra("color"));

		// With no extra at all, Cancel still ends with RESULT_CANCELED.
		activity = start(null);
		activity.findViewById(R.id.ColorPickerActivity_CancelButton).performClick();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
	}
}
