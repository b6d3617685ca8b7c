/*
 * Fills a spinner with font entries and draws each name in its own typeface, both in the closed
 * view and in the drop-down list. The items must be TypefaceItem objects, because both views cast
 * them, so any other type throws ClassCastException. Recycled views are reused as they are, so the
 * layout and padding are set only when a new view is inflated.
 */
package afzkl.development.libmedia.subtitle.font;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class FontAdapter extends ArrayAdapter
{
    LayoutInflater inflater;

    public FontAdapter(Context context, List items)
    {
        super(context, 0, items);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent)
    {
        if (convertView == null)
        {
            // The root of this framework layout is a TextView, which the cast below relies on.
            convertView = inflater.inflate(android.R.layout.simple_dropdown_item_1line, parent, false);
            Resources res = getContext().getResources();
            // Converts 10 dp to pixels for the screen density, e.g. 20 px at density 2.
            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, res.getDisplayMetrics());
            convertView.setPadding(padding, padding, padding, padding);
        }

        TextView textView = (TextView) convertView;
        textView.setTypeface(((TypefaceItem) getItem(position)).getTypeface());
        textView.setText(((TypefaceItem) getItem(position)).getName());
        return convertView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        if (convertView == null)
            convertView = inflater.inflate(android.R.layout.simple_spinner_item, parent, false);

        TextView textView = (TextView) convertView;
        textView.setTypeface(((TypefaceItem) getItem(position)).getTypeface());
        textView.setText(((TypefaceItem) getItem(position)).getName());
        return convertView;
    }
}
