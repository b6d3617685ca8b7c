/*
 * Lets the user shift subtitle timing. The offset is kept as float seconds, shown as formatted
 * text, and reported in whole milliseconds. Plus or minus taps step it by 0.2 seconds. A long
 * press starts OffsetRepeater, which repeats the tap every 100 ms until the touch listener sees
 * the press end. Touches on the root view are consumed.
 */
package development.mVideoPlayer.fragments;

import afzkl.development.mVideoPlayer.R;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.text.DecimalFormat;

public class SubtitleOffsetFragment extends Fragment
{
	private static DecimalFormat formatter = new DecimalFormat("#.#");

	/**
	 * Shows one decimal place, a "+" on positive values and " sec" after either sign. For example,
	 * 1.2 shows as "+1.2 sec" and -0.4 as "-0.4 sec".
	 */
	static
	{
		formatter.setMaximumFractionDigits(1);
		formatter.setMinimumFractionDigits(1);
		formatter.setPositivePrefix("+");
		formatter.setPositiveSuffix(" sec");
		formatter.setNegativeSuffix(" sec");
	}

	static
	{
		formatter.setMaximumFractionDigits(1);
		formatter.setMinimumFractionDigits(1);
		formatter.setPositivePrefix("+");
		formatter.setPositiveSuffix(" sec");
		formatter.setNegativeSuffix(" sec");
	}

	Button minusButton;
	Button plusButton;

	OnOffsetChangedListener listener;

	/**
	 * Each tap adds or subtracts 0.2f, so over many taps the value carries float rounding.
	 */
	float offsetSeconds = 0f;

	/**
	 * Set by the long-click listeners and cleared by the touch listeners. OffsetRepeater reposts
	 * itself only while one of them is true.
	 */
	boolean plusHeld = false;
	boolean minusHeld = false;
	/**
	 * Handler() binds to the looper of the thread that constructs the fragment, so the repeated
	 * clicks run on that thread.
	 */
	Handler handler = new Handler();
	final Runnable repeater = new OffsetRepeater(this);

	private TextView offsetText;

	public int getOffsetMillis()
	{
		// Truncates toward zero rather than rounding, so 1.2345 seconds gives 1234.
		return (int) (offsetSeconds * 1000f);
	}

	public void setOffsetSeconds(float offsetSeconds)
	{
		this.offsetSeconds = offsetSeconds;

		// Before onCreateView the value is only stored; onCreateView then shows it.
		if(offsetText != null)
		{
			offsetText.setText(formatter.format(offsetSeconds));
		}
	}

	public void setOffsetMillis(int offsetMillis)
	{
		// For example, 1500 becomes 1.5 seconds.
		setOffsetSeconds(offsetMillis / 1000f);
	}

	public void setOffsetListener(OnOffsetChangedListener listener)
	{
		this.listener = listener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.fragment_subtitle_offset, container, false);

		// Consume touch on root view
		v.setOnTouchListener(new ConsumeTouchListener(this));

		offsetText = (TextView) v.findViewById(android.R.id.text1);
		minusButton = (Button) v.findViewById(R.id.button_minus);
		plusButton = (Button) v.findViewById(R.id.button_plus);

		// Shows any offset that was set before the view existed.
		offsetText.setText(formatter.format(offsetSeconds));

		// Decrement click
		minusButton.setOnClickListener(new DecrementClickListener(this));

		// Increment click
		plusButton.setOnClickListener(new IncrementClickListener(this));

		// Decrement long-click
		minusButton.setOnLongClickListener(new DecrementLongClickListener(this));

		// Increment long-click
		plusButton.setOnLongClickListener(new IncrementLongClickListener(this));

		// Stop repeating when the button is released
		minusButton.setOnTouchListener(new DecrementTouchListener(this));
		// Both touch listeners return false, so the press still reaches the click and long-click
		// listeners.
		plusButton.setOnTouchListener(new IncrementTouchListener(this));

		return v;
	}
}
