/*
 * Lets the user build an ARGB color from four seek bars for alpha, red, green and blue, with a
 * live preview. The starting color comes from the "color" extra as a decimal int string, or is
 * opaque white when that is absent or unparsable. Every bar change rebuilds c from all four bars.
 * OK returns c as a string under "color", and Cancel returns RESULT_CANCELED.
 */
package afzkl.development.mVideoPlayer;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

public class Activity_ColorPickerDialog extends Activity implements
		SeekBar.OnSeekBarChangeListener, View.OnClickListener {

	SeekBar red, green, blue, transparency;
	TextView ValueRed, ValueGreen, ValueBlue, ValueTransparency;
	Button OK, Cancel;
	/**
	 * Current color as a packed ARGB int, kept in step with the bars by onProgressChanged.
	 */
	int c;
	View ColorPreview;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_color_picker_dialog);

		red = (SeekBar) findViewById(R.id.red);

		green = (SeekBar) findViewById(R.id.green);

		blue = (SeekBar) findViewById(R.id.blue);

		transparency = (SeekBar) findViewById(R.id.transparency);

		red.setThumbOffset(8);
		green.setThumbOffset(8);
		blue.setThumbOffset(8);
		transparency.setThumbOffset(8);

		ValueRed = (TextView) findViewById(R.id.Value_Red);
		ValueGreen = (TextView) findViewById(R.id.Value_Green);
		ValueBlue = (TextView) findViewById(R.id.Value_Blue);
		ValueTransparency = (TextView) findViewById(R.id.Value_Transparency);

		OK = (Button) findViewById(R.id.ColorPickerDialog_OK_Button);
		Cancel = (Button) findViewById(R.id.ColorPickerDialog_Cancel_Button);

		ColorPreview = (View) findViewById(R.id.color_preview);

		red.setOnSeekBarChangeListener(this);
		green.setOnSeekBarChangeListener(this);
		blue.setOnSeekBarChangeListener(this);
		transparency.setOnSeekBarChangeListener(this);

		OK.setOnClickListener(this);
		Cancel.setOnClickListener(this);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			try {
				// The extra holds the signed int as text, so opaque white arrives as "-1". A
				// missing extra makes parseInt throw, which also falls back to white.
				int color = Integer.parseInt(extras.getString("color"));
				ColorPreview.setBackgroundColor(color);
				c = color;
			} catch (Exception e) {
				e.printStackTrace();
				int color = Color.parseColor("#ffffffff");
				ColorPreview.setBackgroundColor(color);
				c = color;
			}
		} else {
			int color = Color.parseColor("#ffffffff");
			ColorPreview.setBackgroundColor(color);
			c = color;
		}

		// Each setProgress rebuilds c from all four bars, so the channels are taken from a copy.
		int start = c;
		red.setProgress(Color.red(start));
		green.setProgress(Color.green(start));
		blue.setProgress(Color.blue(start));
		transparency.setProgress(Color.alpha(start));

		// Labels are set from the bars after positioning them, so they match the starting color.
		ValueRed.setText(String.valueOf(red.getProgress()));
		ValueGreen.setText(String.valueOf(green.getProgress()));
		ValueBlue.setText(String.valueOf(blue.getProgress()));
		ValueTransparency.setText(String.valueOf(transparency.getProgress()));

	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		ValueRed.setText(String.valueOf(red.getProgress()));
		ValueGreen.setText(String.valueOf(green.getProgress()));
		ValueBlue.setText(String.valueOf(blue.getProgress()));
		ValueTransparency.setText(String.valueOf(transparency.getProgress()));

		int c1 = Color.argb(transparency.getProgress(), red.getProgress(),
				green.getProgress(), blue.getProgress());
		ColorPreview.setBackgroundColor(c1);
		c = c1;
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ColorPickerDialog_OK_Button:
			// Sent back as a decimal string, the same form the activity accepts on start.
			setResult(RESULT_OK, new Intent().putExtra("color", String.valueOf(c)));
			finish();
			break;
		case R.id.ColorPickerDialog_Cancel_Button:
			setResult(RESULT_CANCELED);
			finish();
			break;
		}
	}
}
