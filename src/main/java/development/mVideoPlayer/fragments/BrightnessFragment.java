/*
 * Brightness panel for the player window. A checkbox chooses between the system brightness and a
 * seek bar value. Each change is applied at once by editing the activity window's attributes, and
 * both settings are saved to shared preferences on pause and restored when the activity is
 * created.
 */
package development.mVideoPlayer.fragments;

import afzkl.development.mVideoPlayer.R;

import android.app.Fragment;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;

public class BrightnessFragment extends Fragment implements
		CompoundButton.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener {

	/**
	 * The activity window's attributes, fetched once in onActivityCreated; each change edits this
	 * object and reapplies it with setAttributes.
	 */
	WindowManager.LayoutParams windowParams;
	private boolean useSystemDefault = true;
	private int brightnessValue = 100;
	private CheckBox useSystemCheckBox;
	private SeekBar brightnessSeekBar;

	/**
	 * Must run after onCreateView has set up the controls.
	 */
	private void loadSettings() {
		SharedPreferences mPrefs = PreferenceManager
				.getDefaultSharedPreferences(getActivity());
		useSystemDefault = mPrefs.getBoolean(
				"fragment_adjust_brightness_use_system_default", true);
		brightnessValue = mPrefs.getInt("fragment_adjust_brightness_value",
				100);

		// put values into the controls..
		brightnessSeekBar.setProgress(brightnessValue);
		useSystemCheckBox.setChecked(useSystemDefault);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// get window
		windowParams = getActivity()
                .getWindow().getAttributes();
		
		// load settings to view
		loadSettings();
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// enable/disable controlls
		brightnessSeekBar.setEnabled(!isChecked);
		// set brightness
		if (isChecked) {
			// -1 tells the window to follow the system brightness.
			windowParams.screenBrightness = -1.0f;
		} else {
		    int scr_brightness = brightnessSeekBar.getProgress();
		    // Values below 5 are raised to 5, so progress 0 to 4 all give 0.05 and progress 60
		    // gives 0.6.
		    if (scr_brightness < 5) scr_brightness = 5;
			windowParams.screenBrightness = Float.valueOf(scr_brightness) / 100.0f;			
		}
		// The callback can arrive while the fragment is detached, in which case only windowParams
		// changes.
		if (getActivity() != null)
		getActivity().getWindow().setAttributes(windowParams);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		LinearLayout view = (LinearLayout) inflater.inflate(
				R.layout.fragment_adjust_brightness, container, false);

		// grab controls
		view.setOnTouchListener(new TouchConsumer(this));
		brightnessSeekBar = (SeekBar) view
				.findViewById(android.R.id.progress);
		useSystemCheckBox = (CheckBox) view
				.findViewById(android.R.id.checkbox);

		// setup listeners
		useSystemCheckBox.setOnCheckedChangeListener(this);
		brightnessSeekBar.setOnSeekBarChangeListener(this);
		return view;
	}

	@Override
	public void onPause() {
		// save settings
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(getActivity());
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("fragment_adjust_brightness_use_system_default",
				useSystemCheckBox.isChecked());
		// Progress below 5 is stored as 6.
		editor.putInt("fragment_adjust_brightness_value", brightnessSeekBar.getProgress() < 5 ? 6 : brightnessSeekBar.getProgress());
		editor.commit();
		super.onPause();
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// set brightness
		if (getActivity() != null) {
		    if (progress < 5) progress = 5;
			// Same floor as in onCheckedChanged; the value is applied even while the system
			// checkbox is ticked.
			windowParams.screenBrightness = Float.valueOf(progress) / 100.0f;
			getActivity().getWindow().setAttributes(windowParams);

		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// ignore
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// ignore
	}
}
