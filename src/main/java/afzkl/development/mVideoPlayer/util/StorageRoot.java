package afzkl.development.mVideoPlayer.util;

/**
 * A storage volume the file browsers list. Types: 0 internal storage, 1 external (removable)
 * storage, 3 the filesystem root.
 */
public class StorageRoot {
	private final String path;
	private final int type;

	public StorageRoot(String path, int type) {
		this.path = path;
		this.type = type;
	}

	public String getPath() {
		return path;
	}

	public int getType() {
		return type;
	}
}
