package afzkl.development.mVideoPlayer.data_objects;

import java.util.ArrayList;

/**
 * The paths a list hands to the player and the index of the chosen one among them.
 */
public class PlaylistSelection {

    private ArrayList<String> paths;
    private int index;

    public PlaylistSelection(ArrayList<String> paths, int index) {
        this.paths = paths;
        this.index = index;
    }

    public ArrayList<String> getPaths() {
        return paths;
    }

    public int getIndex() {
        return index;
    }
}
