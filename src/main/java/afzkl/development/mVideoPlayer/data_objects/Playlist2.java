/*
 * Pairs a name with an untyped entry list; getEntries returns the very list given to the
 * constructor, so edits through either reference are shared.
 */
package afzkl.development.mVideoPlayer.data_objects;

import java.util.ArrayList;

public class Playlist2 {

    private String name;
    private ArrayList entries;

    public Playlist2(String name, ArrayList entries) {
        this.name = name;
        this.entries = entries;
    }

    public String getName() {
        return name;
    }

    public ArrayList getEntries() {
        return entries;
    }
}
