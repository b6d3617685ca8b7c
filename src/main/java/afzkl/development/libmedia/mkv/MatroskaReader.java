package afzkl.development.libmedia.mkv;

/**
 * The Matroska header scan under the names the newer callers use.
 */
public class MatroskaReader extends MatroskaHeaderParser {

	public MatroskaReader(String filename) {
		super(filename);
	}

	public void parse() {
		readFile();
	}

	public double getFrameRate() {
		return getFramerate();
	}

	public boolean hasSubtitleTracks() {
		return hasSubtitles();
	}
}
