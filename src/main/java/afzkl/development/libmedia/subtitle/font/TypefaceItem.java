/*
 * Pairs a display name with a Typeface and orders items by name, case-sensitively, so that lists
 * of them can be sorted.
 */
package afzkl.development.libmedia.subtitle.font;

import android.graphics.Typeface;

public class TypefaceItem implements Comparable
{
    private String name;
    private Typeface typeface;

    public TypefaceItem(String name, Typeface typeface)
    {
        this.name = name;
        this.typeface = typeface;
    }

    public int compareByName(TypefaceItem item)
    {
        return name.compareTo(item.getName());
    }

    public String getName()
    {
        return name;
    }

    public Typeface getTypeface()
    {
        return typeface;
    }

    /**
     * Casts to TypefaceItem, so comparing with any other type throws ClassCastException.
     */
    public int compareTo(Object other)
    {
        return compareByName((TypefaceItem) other);
    }
}
