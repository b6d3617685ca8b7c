/*
 * Accepts file names ending in .ttf or .otf, in any letter case.
 */
package afzkl.development.libmedia.subtitle.font;

import java.io.File;
import java.io.FilenameFilter;

class FontFileFilter implements FilenameFilter
{
    public boolean accept(File dir, String name)
    {
        return name.toLowerCase().endsWith(".ttf") || name.toLowerCase().endsWith(".otf");
    }
}
