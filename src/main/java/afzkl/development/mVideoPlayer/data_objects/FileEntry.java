/*
 * Adds file-level facts (library membership, MIME type, date text and size text) to MediaEntry.
 */
package afzkl.development.mVideoPlayer.data_objects;

public class FileEntry extends MediaEntry {

    public boolean inLibrary;
    public String mimeType;
    public String modifiedDate;
    public String fileSizeText;

}
