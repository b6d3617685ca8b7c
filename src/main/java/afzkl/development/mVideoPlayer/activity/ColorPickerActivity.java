/*
 * Lets the user compose an ARGB color with four seek bars and hands it back to the caller as a
 * result. onCreate reads a starting color from the "color" extra as a decimal int string, falls
 * back to opaque white, and loads its channels into the bars. Every bar change runs
 * onProgressChanged, which refreshes the four number labels and rebuilds selectedColor and the
 * preview from the bars. OK returns selectedColor in the same string form under "color"; Cancel
 * returns RESULT_CANCELED with no data.
 */
package afzkl.development.mVideoPlayer.activity;

import afzkl.development.mVideoPlayer.R;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

public class ColorPickerActivity extends Activity implements SeekBar.OnSeekBarChangeListener, View.OnClickListener {
	
	/**
	 * Current packed ARGB value; it is set first from the incoming color, replaced on every bar
	 * change, and sent back on OK.
	 */
	int selectedColor;
	
	SeekBar red;
	SeekBar green;
	SeekBar blue;
	SeekBar transparency;
	
	TextView ValueRed;
	TextView ValueGreen;
	TextView ValueBlue;
	TextView ValueTransparency;
	
	Button OK;
	Button Cancel;
	View ColorPreview;
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_color_picker);
        
        /*
         * Initialize SeekBars
         */
        red = (SeekBar) findViewById(R.id.ColorPickerActivity_SeekBarRed);
        green = (SeekBar) findViewById(R.id.ColorPickerActivity_SeekBarGreen);
        blue = (SeekBar) findViewById(R.id.ColorPickerActivity_SeekBarBlue);
        transparency = (SeekBar) findViewById(R.id.ColorPickerActivity_SeekBarTransparency);
        red.setThumbOffset(8);
        green.setThumbOffset(8);
        blue.setThumbOffset(8);
        transparency.setThumbOffset(8);
        /*
         * Initialize TextViews
         */
        ValueRed = (TextView) findViewById(R.id.ColorPickerActivity_ValueRed);
        ValueGreen = (TextView) findViewById(R.id.ColorPickerActivity_ValueGreen);
        ValueBlue = (TextView) findViewById(R.id.ColorPickerActivity_ValueBlue);
        ValueTransparency = (TextView) findViewById(R.id.ColorPickerActivity_ValueTransparency);
        /*
         * Initialize Buttons
         */
        OK = (Button) findViewById(R.id.ColorPickerActivity_OkButton);
        Cancel = (Button) findViewById(R.id.ColorPickerActivity_CancelButton);
        /*
         * ColorPreview View
         */
        ColorPreview = (View) findViewById(R.id.ColorPickerActivity_ColorPreview);
        /*
         * Callbacks
         */
        red.setOnSeekBarChangeListener(this);
        green.setOnSeekBarChangeListener(this);
        blue.setOnSeekBarChangeListener(this);
        transparency.setOnSeekBarChangeListener(this);
        OK.setOnClickListener(this);
        Cancel.setOnClickListener(this);
        /*
         * Current Color
         */
		Bundle extras = getIntent().getExtras(); 
		int color = 0;
		if(extras != null)
		{
			try {
				// Expects the signed decimal form of the int, e.g. "-1" for opaque white; a
				// missing extra makes getString return null and parseInt throw, which lands in the
				// catch.
				color = Integer.parseInt(extras.getString("color"));
				ColorPreview.setBackgroundColor(color);
			}catch (Exception e) {
				e.printStackTrace();
				color = Color.parseColor("#ffffffff");
				ColorPreview.setBackgroundColor(color);
			}
		}
		else
		{
			color = Color.parseColor("#ffffffff");
			ColorPreview.setBackgroundColor(color);
		}
		// Kept as the answer in case no setProgress call below changes a bar, since then no
		// callback rebuilds it.
		selectedColor = color;
		/*
		 * Set SeekBar Initial Values
		 */
        red.setProgress(Color.red(color));
        green.setProgress(Color.green(color));
        blue.setProgress(Color.blue(color));
        transparency.setProgress(Color.alpha(color));
        
        // Set here as well because a bar whose progress already equals the new value does not fire
        // onProgressChanged.
        ValueRed.setText(String.valueOf(red.getProgress()));
        ValueGreen.setText(String.valueOf(green.getProgress()));
        ValueBlue.setText(String.valueOf(blue.getProgress()));
        ValueTransparency.setText(String.valueOf(transparency.getProgress()));
    }

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        ValueRed.setText(String.valueOf(red.getProgress()));
        ValueGreen.setText(String.valueOf(green.getProgress()));
        ValueBlue.setText(String.valueOf(blue.getProgress()));
        ValueTransparency.setText(String.valueOf(transparency.getProgress()));
        // Rebuilt from all four bars whichever one moved. fromUser is ignored, so changes made in
        // code also update selectedColor.
        selectedColor = Color.argb(transparency.getProgress(), red.getProgress(), green.getProgress(), blue.getProgress());
        ColorPreview.setBackgroundColor(selectedColor);
	}
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		
	}
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		
	}
	@Override
	public void onClick(View v) {
		// Both buttons share this listener and are told apart by view id; each finishes the
		// activity after setting the result.
		switch(v.getId())
		{
			case R.id.ColorPickerActivity_OkButton:
				setResult(RESULT_OK, new Intent().putExtra("color", String.valueOf(selectedColor)));
				finish();
			break;
			case R.id.ColorPickerActivity_CancelButton:
				setResult(RESULT_CANCELED);
				finish();
			break;
		}
	}
}
