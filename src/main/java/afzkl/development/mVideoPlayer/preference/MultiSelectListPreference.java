package afzkl.development.mVideoPlayer.preference;

import android.app.AlertDialog;
import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;

/**
 * A list preference of which several entries can be checked. The checked entry values are stored
 * as one string, joined by ",", as the media browser reads its visible tabs.
 */
public class MultiSelectListPreference extends ListPreference {

	private static final String SEPARATOR = ",";

	/** One flag per entry, set by the dialog's MultiSelectClickListener. */
	boolean[] checkedItems;

	public MultiSelectListPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
		final CharSequence[] values = getEntryValues();
		checkedItems = new boolean[values.length];
		final String stored = getValue();
		if (stored != null) {
			for (String checked : stored.split(SEPARATOR)) {
				for (int i = 0; i < values.length; i++) {
					if (values[i].toString().equals(checked)) checkedItems[i] = true;
				}
			}
		}
		builder.setMultiChoiceItems(getEntries(), checkedItems, new MultiSelectClickListener(this));
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		if (positiveResult && checkedItems != null) {
			final CharSequence[] values = getEntryValues();
			final StringBuilder joined = new StringBuilder();
			for (int i = 0; i < values.length; i++) {
				if (!checkedItems[i]) continue;
				if (joined.length() > 0) joined.append(SEPARATOR);
				joined.append(values[i]);
			}
			final String value = joined.toString();
			if (callChangeListener(value)) setValue(value);
		}
	}
}
