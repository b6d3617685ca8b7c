/*
 * Lets the user change subtitle font, size, colours, shadow, border and vertical position, and
 * applies each change at once to the host activity's subtitle view. Each change is also queued in
 * one shared preferences editor that is committed only in onPause. onCreate opens the preferences,
 * onCreateView finds the widgets and attaches the listeners and font adapter, and
 * onActivityCreated then loads the saved values into them. Colour editing switches the view
 * switcher to a picker page, and colorTargetId records which colour is being edited until OK or
 * Cancel saves or restores it.
 */
package development.mVideoPlayer.fragments;

import afzkl.development.libmedia.subtitle.SubtitleView;
import afzkl.development.libmedia.subtitle.font.FontAdapter;
import afzkl.development.libmedia.subtitle.font.FontLoader;
import afzkl.development.libmedia.subtitle.font.TypefaceItem;
import afzkl.development.mVideoPlayer.R;
import app.development.mVideoPlayer.activities.VideoPlayerActivity;
import afzkl.development.mVideoPlayer.views.ColorPanelView;
import afzkl.development.mVideoPlayer.views.ColorPickerView;
import afzkl.development.mVideoPlayer.views.ColorSelectedListener;

import android.app.Fragment;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.ViewSwitcher;

public class SubtitleSettingsFragment extends Fragment implements ColorSelectedListener, View.OnClickListener, CompoundButton.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener {

	/**
	 * Id of the colour panel the picker is editing, or -1 while the picker is closed.
	 * onColorSelected and both picker buttons branch on this value.
	 */
	int colorTargetId = -1;

	ViewSwitcher viewSwitcher;
	Spinner fontSpinner;
	SeekBar sizeSeekBar, borderThicknessSeekBar, locationSeekBar;
	ColorPanelView subtitleColorPanel, borderColorPanel;
	CheckBox shadowCheckBox, borderCheckBox;

	Button okButton, cancelButton;
	ColorPickerView colorPicker;

	SharedPreferences prefs;
	/**
	 * A single editor shared with SubtitleFontSelectListener. Edits collect in it and reach
	 * storage only when onPause commits.
	 */
	SharedPreferences.Editor prefsEditor;

	String subtitleFont = null;
	String fontFolder = null;

	/**
	 * These are fallbacks that loadSettings replaces. Its size default depends on the layout (16
	 * on mobile, 35 otherwise), not 17.
	 */
	int subtitleSize = 17;
	int subtitleColor = Color.WHITE;

	boolean shadowEnabled = true;
	boolean borderEnabled = true;
	int borderThickness = 40;
	int borderColor = Color.BLACK;

	int subtitleLocation = 40;

	@Override
	public void onActivityCreated(Bundle savedInstanceState){
		super.onActivityCreated(savedInstanceState);

		// This runs after onCreate has opened prefs and onCreateView has set the spinner adapter,
		// and loadSettings needs both.
		loadSettings();

	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked){
		switch (buttonView.getId()){
			case R.id.subtitle_settings_shadow_enabled:
				shadowEnabled = isChecked;
				prefsEditor.putBoolean("video_player_subtitle_shadow", shadowEnabled);
				getSubtitleView().setShadowEnabled(isChecked);
				break;

			case R.id.subtitle_settings_border_enabled:
				borderEnabled = isChecked;
				prefsEditor.putBoolean("video_player_subtitle_border", borderEnabled);
				getSubtitleView().setBorderEnabled(borderEnabled);
		}
	}

	@Override
	public void onClick(View v){
		switch (v.getId()){

			case R.id.subtitle_settings_subtitle_color:
				// The picker starts at the saved colour, and child 1 of the switcher is the picker
				// page.
				colorTargetId = R.id.subtitle_settings_subtitle_color;
				viewSwitcher.setInAnimation(getActivity(), R.anim.in_from_right);
				viewSwitcher.setOutAnimation(getActivity(), R.anim.out_to_left);
				colorPicker.setColor(subtitleColor);
				viewSwitcher.setDisplayedChild(1);

				break;

			case R.id.subtitle_settings_border_color:
				colorTargetId = R.id.subtitle_settings_border_color;
				viewSwitcher.setInAnimation(getActivity(), R.anim.in_from_right);
				viewSwitcher.setOutAnimation(getActivity(), R.anim.out_to_left);
				colorPicker.setColor(borderColor);
				viewSwitcher.setDisplayedChild(1);
				break;

			case R.id.subtitle_settings_color_cancel_button:
				// Cancel undoes only the live preview from onColorSelected. The saved field was
				// never changed, so reapplying it restores the view.
				if (colorTargetId == R.id.subtitle_settings_subtitle_color){
					getSubtitleView().setTextColor(subtitleColor);
				}else if (colorTargetId == R.id.subtitle_settings_border_color){
					getSubtitleView().setBorderColor(borderColor);
				}
				colorTargetId = -1;
				viewSwitcher.setInAnimation(getActivity(), R.anim.in_from_left);
				viewSwitcher.setOutAnimation(getActivity(), R.anim.out_to_right);
				viewSwitcher.setDisplayedChild(0);
				break;

			case R.id.subtitle_settings_color_ok_button:
				if (colorTargetId == R.id.subtitle_settings_subtitle_color){
					// OK copies the picker colour into the field, the panel swatch, the pending
					// preferences and the subtitle view.
					subtitleColor = colorPicker.getColor();
					subtitleColorPanel.setColor(subtitleColor);
					prefsEditor.putInt("video_player_subtitle_color", subtitleColor);
					getSubtitleView().setTextColor(subtitleColor);
				}else if (colorTargetId == R.id.subtitle_settings_border_color){
					borderColor = colorPicker.getColor();
					borderColorPanel.setColor(borderColor);
					prefsEditor.putInt("video_player_subtitle_border_color", borderColor);
					getSubtitleView().setBorderColor(borderColor);
				}
				colorTargetId = -1;
				viewSwitcher.setInAnimation(getActivity(), R.anim.in_from_left);
				viewSwitcher.setOutAnimation(getActivity(), R.anim.out_to_right);
				viewSwitcher.setDisplayedChild(0);
				break;
			default:
				break;
		}
	}

	@Override
	public void onColorSelected(int color){
		// Called while the picker colour changes. It only previews on the subtitle view and leaves
		// the fields and preferences alone until OK.
		switch (colorTargetId){

			case R.id.subtitle_settings_subtitle_color:
				getSubtitleView().setTextColor(color);
				break;

			case R.id.subtitle_settings_border_color:
				getSubtitleView().setBorderColor(color);
				break;

			default:
				break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);

		prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		prefsEditor = prefs.edit();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		View v = inflater.inflate(R.layout.fragment_subtitle_settings, container, false);

		// The root consumes every touch that reaches it, so touches on empty parts of the panel go
		// no further.
		v.setOnTouchListener(new SubtitleSettingsTouchListener(this));

		viewSwitcher = (ViewSwitcher) v.findViewById(R.id.subtitle_settings_view_switcher);

		fontSpinner = (Spinner) v.findViewById(R.id.subtitle_settings_select_font);

		sizeSeekBar = (SeekBar) v.findViewById(R.id.subtitle_settings_subtitle_size);
		subtitleColorPanel = (ColorPanelView) v.findViewById(R.id.subtitle_settings_subtitle_color);

		shadowCheckBox = (CheckBox) v.findViewById(R.id.subtitle_settings_shadow_enabled);
		borderCheckBox = (CheckBox) v.findViewById(R.id.subtitle_settings_border_enabled);

		borderThicknessSeekBar = (SeekBar) v.findViewById(R.id.subtitle_settings_border_thickness);
		borderColorPanel = (ColorPanelView) v.findViewById(R.id.subtitle_settings_border_color);

		locationSeekBar = (SeekBar) v.findViewById(R.id.subtitle_settings_subtitle_location);

		colorPicker = (ColorPickerView) v.findViewById(R.id.subtitle_settings_color_picker_view);
		okButton = (Button) v.findViewById(R.id.subtitle_settings_color_ok_button);
		cancelButton = (Button) v.findViewById(R.id.subtitle_settings_color_cancel_button);

		subtitleColorPanel.setMaxWidthDp(100);
		borderColorPanel.setMaxWidthDp(100);

		subtitleColorPanel.setOnClickListener(this);
		borderColorPanel.setOnClickListener(this);

		okButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);

		// Progress 0..62 maps to text size 12..74 because onProgressChanged adds 12 and
		// loadSettings subtracts it. For example, size 16 is progress 4.
		sizeSeekBar.setMax(50 + 12);
		sizeSeekBar.setOnSeekBarChangeListener(this);

		borderThicknessSeekBar.setMax(100);
		borderThicknessSeekBar.setOnSeekBarChangeListener(this);

		// Location is stored as pixels above the bottom, so the range is the screen height in
		// pixels.
		locationSeekBar.setMax(getResources().getDisplayMetrics().heightPixels);
		locationSeekBar.setOnSeekBarChangeListener(this);

		borderCheckBox.setOnCheckedChangeListener(this);
		shadowCheckBox.setOnCheckedChangeListener(this);

		colorPicker.setOnColorChangedListener(this);

		// The adapter must be set before loadSettings searches it for the saved font.
		FontAdapter fAdapter = new FontAdapter(getActivity(), FontLoader.loadFonts(getActivity(), prefs.getString("video_player_font_folder", null)));

		fontSpinner.setAdapter(fAdapter);
		fontSpinner.setOnItemSelectedListener(new SubtitleFontSelectListener(this));

		return v;
	}

	@Override
	public void onPause(){
		super.onPause();

		// Writes everything the listeners queued since the last commit.
		prefsEditor.commit();
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser){
		// Only user drags are handled, so setProgress calls from loadSettings neither write
		// preferences nor touch the subtitle view.
		if (fromUser){
			switch (seekBar.getId()){

				case R.id.subtitle_settings_subtitle_size:
					progress += 12;
					prefsEditor.putInt("video_player_subtitle_size", progress);
					getSubtitleView().setTextSize(progress);
					break;

				case R.id.subtitle_settings_border_thickness:
					prefsEditor.putInt("video_player_subtitle_border_thickness", progress);
					getSubtitleView().setBorderThickness(progress);
					break;

				case R.id.subtitle_settings_subtitle_location:
					prefsEditor.putInt("video_player_subtitle_location", progress);
					getSubtitleView().setLocationBottomPx(progress);
				default:
					break;
			}
		}

	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar){
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar){
	}

	private boolean isMobileLayout(){
		return getResources().getBoolean(R.bool.is_mobile_layout);
	}

	private void loadSettings(){
		subtitleFont = prefs.getString("video_player_subtitle_font", null);
		fontFolder = prefs.getString("video_player_font_folder", null);

		subtitleSize = prefs.getInt("video_player_subtitle_size", (isMobileLayout() ? 16 : 35));
		subtitleColor = prefs.getInt("video_player_subtitle_color", Color.WHITE);
		shadowEnabled = prefs.getBoolean("video_player_subtitle_shadow", true);
		borderEnabled = prefs.getBoolean("video_player_subtitle_border", true);
		borderThickness = prefs.getInt("video_player_subtitle_border_thickness", 40);
		borderColor = prefs.getInt("video_player_subtitle_border_color", Color.BLACK);

		subtitleLocation = prefs.getInt("video_player_subtitle_location", 40);

		sizeSeekBar.setProgress(subtitleSize - 12);
		subtitleColorPanel.setColor(subtitleColor);
		// The checkbox listeners are already attached, so setChecked can fire onCheckedChanged.
		// That handler writes back the same value and reapplies it to the subtitle view.
		shadowCheckBox.setChecked(shadowEnabled);
		borderCheckBox.setChecked(borderEnabled);
		borderThicknessSeekBar.setProgress(borderThickness);
		borderColorPanel.setColor(borderColor);
		locationSeekBar.setProgress(subtitleLocation);

		// Finds the saved font and selects the spinner entry with the same name. If no entry
		// matches, the spinner keeps its current selection.
		TypefaceItem font = FontLoader.findFont(subtitleFont, getActivity(), fontFolder);

		int fontIndex = -1;
		SpinnerAdapter adapter = fontSpinner.getAdapter();
		for (int i = 0; i < adapter.getCount(); ++i){
			if (((TypefaceItem) adapter.getItem(i)).getName().equals(font.getName())){
				fontIndex = i;
				break;
			}
		}
		if (fontIndex != -1){
			fontSpinner.setSelection(fontIndex);
		}

	}

	/**
	 * The host must be a VideoPlayerActivity, otherwise this cast throws ClassCastException.
	 */
	public SubtitleView getSubtitleView(){
		return ((VideoPlayerActivity) getActivity()).getSubtitleView();
	}

}
