/*
 * Builds the list of fonts a user can pick from: three built-in typefaces, each file in the app's
 * fonts asset folder that loads, and the .ttf or .otf files in an optional custom directory. The
 * list is sorted by name, and each file entry is named after its file name without the extension.
 * findFont rebuilds the whole list on every call and then picks the entry whose name matches.
 */
package afzkl.development.libmedia.subtitle.font;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FontLoader
{
    public static final TypefaceItem findFont(String name, Context context, String customFontDir)
    {
        // Names match exactly, case included. With no match a bold default is returned, so the
        // result is never null.
        List<TypefaceItem> items = loadFonts(context, customFontDir);
        for (TypefaceItem item : items)
        {
            if (item.getName().equals(name))
                return item;
        }

        return new TypefaceItem("Sans Serif Bold", Typeface.DEFAULT_BOLD);
    }

    public final static ArrayList loadFonts(Context context, String fontDir)
    {
        ArrayList list = new ArrayList();
        AssetManager assets = context.getAssets();

        // These three are added first, but the sort below places them by name among the others.
        list.add(new TypefaceItem("Sans Serif Bold", Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD)));
        list.add(new TypefaceItem("Sans Serif", Typeface.SANS_SERIF));
        list.add(new TypefaceItem("Monospace", Typeface.MONOSPACE));

        String[] assetFiles = null;

        try
        {
            assetFiles = assets.list("fonts");
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        if (assetFiles != null)
        {
            for (String fontFile : assetFiles)
            {
                String name = fontFile;
                // Cuts at the last dot, so "My.Font.ttf" becomes "My.Font".
                if (name.contains("."))
                    name = name.substring(0, name.lastIndexOf("."));

                try
                {
                    list.add(new TypefaceItem(name, Typeface.createFromAsset(assets, "fonts/" + fontFile)));
                }
                catch (Exception e)
                {
                    // A file that fails to load is logged and skipped, and the rest of the list
                    // still builds.
                    e.printStackTrace();
                    Log.d("libsubtitle", "font error: " + fontFile);
                }
            }
        }

        // Custom font directory
        if (fontDir != null && !fontDir.equals(""))
        {
            // A null or empty fontDir skips this part, and so does a path that is missing or is
            // not a directory.
            File folder = new File(fontDir);

            if (folder.exists() && folder.isDirectory())
            {
                File[] fontFiles = null;

                try
                {
                    fontFiles = folder.listFiles(new FontFileFilter());
                }
                catch (SecurityException e)
                {
                    // listFiles returns null on an I/O error, and this catch also leaves the array
                    // null; the null check below covers both.
                    e.printStackTrace();
                }

                if (fontFiles != null)
                {
                    for (File fontFile : fontFiles)
                    {
                        String name = fontFile.getName();
                        if (name.contains("."))
                            name = name.substring(0, name.lastIndexOf("."));

                        try
                        {
                            list.add(new TypefaceItem(name, Typeface.createFromFile(fontFile)));
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }

        // Orders names case-sensitively, so capitalised names come before lowercase ones.
        // Duplicate names are kept, and since the sort is stable findFont returns the first of
        // them.
        Collections.sort(list);

        return list;
    }
}
