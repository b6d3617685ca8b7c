package afzkl.development.mVideoPlayer.util;

import android.os.Environment;

import java.io.File;
import java.util.ArrayList;

/**
 * Finds the storage volumes of the device and answers questions about paths on them.
 */
public class StorageUtils {

	/**
	 * The primary storage (type 0), the directories named by SECONDARY_STORAGE that exist
	 * (type 1) and, with includeRoot, the filesystem root "/" (type 3).
	 */
	public static StorageRoot[] getStorageRoots(boolean includeRoot) {
		ArrayList<StorageRoot> roots = new ArrayList<StorageRoot>();
		File primary = Environment.getExternalStorageDirectory();
		if (primary != null)
			roots.add(new StorageRoot(primary.getAbsolutePath(), 0));
		String secondary = System.getenv("SECONDARY_STORAGE");
		if (secondary != null) {
			for (String path : secondary.split(File.pathSeparator)) {
				if (path.length() > 0 && new File(path).isDirectory())
					roots.add(new StorageRoot(new File(path).getAbsolutePath(), 1));
			}
		}
		if (includeRoot)
			roots.add(new StorageRoot("/", 3));
		return roots.toArray(new StorageRoot[roots.size()]);
	}

	public static boolean isStorageRoot(StorageRoot[] roots, String path) {
		return getStorageRootType(roots, path) != -1;
	}

	/**
	 * The type of the root whose path equals path, or -1 when none does.
	 */
	public static int getStorageRootType(StorageRoot[] roots, String path) {
		if (roots != null && path != null) {
			String p = new File(path).getAbsolutePath();
			for (StorageRoot root : roots) {
				if (new File(root.getPath()).getAbsolutePath().equals(p))
					return root.getType();
			}
		}
		return -1;
	}

	/**
	 * An existing file must be writable; a new one needs a writable folder to be made in.
	 */
	public static boolean isWritablePath(String path) {
		if (path == null || path.length() == 0)
			return false;
		File f = new File(path);
		if (f.exists())
			return f.canWrite();
		File parent = f.getAbsoluteFile().getParentFile();
		return parent != null && parent.isDirectory() && parent.canWrite();
	}
}
