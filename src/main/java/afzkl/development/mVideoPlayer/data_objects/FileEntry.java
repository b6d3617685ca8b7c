package afzkl.development.mVideoPlayer.data_objects;

/**
 * MediaEntry with file-level facts; fields default to null or false until set.
 */
public class FileEntry extends MediaEntry {

    public boolean directory;
    public String mimeType;
    public String extension;
    public String parentPath;

}
