/*
 * Opens a file as a zip or rar archive so callers can list its entries as ArchiveEntry objects and
 * extract one entry to a file path. The constructor picks the type once: zip if ZipFile can open
 * it, else rar if the path ends in .rar and RarArchive opens it, else -1. With -1, listing returns
 * an empty list and extract returns false. Call close when done to release the open archive.
 */
package afzkl.development.mVideoPlayer.archive;

import afzkl.development.rar.RarArchive;
import afzkl.development.rar.entry.RarEntry;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ArchiveReader {

	private int archiveType;
	private String path;

	private RarArchive rarArchive = null;
	private ZipFile zipFile = null;

	public ArchiveReader(String path) {
		this.path = path;

		try {
			// Opens and closes a throwaway ZipFile only to test the format; any failure, such as a
			// file that is not a zip, falls through to the rar check.
			new ZipFile(path).close();
			archiveType = 0;
			zipFile = new ZipFile(new File(path));
		} catch (Exception e) {
			// Rar is only tried by extension, compared in lower case, so a path ending in .RAR
			// qualifies but any other extension ends as -1.
			if (path.toLowerCase().endsWith(".rar")) {
				archiveType = 1;
				try {
					rarArchive = new RarArchive(new File(path));
				} catch (Exception e2) {
					e2.printStackTrace();
					archiveType = -1;
				}
			} else
				archiveType = -1;
		}
	}

	public boolean extract(ArchiveEntry archiveEntry, String destination) {
		// The entry must match the reader's type; a rar entry passed to a zip reader returns false
		// without writing anything.
		if (archiveType == 0 && archiveEntry.isZip()) {
			InputStream is = null;
			BufferedOutputStream bos = null;

			try {
				is = zipFile.getInputStream((ZipEntry)archiveEntry.getEntry());
				bos = new BufferedOutputStream(new FileOutputStream(destination));
				int read = 0;
				byte[] bytes = new byte[1024];
				// Copies in 1024-byte chunks until read returns -1, and returns true only after
				// the whole stream has been written; the finally block then closes both streams.
				while ((read = is.read(bytes)) >= 0) {
					bos.write(bytes, 0, read);
				}
				return true;
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					is.close();
					bos.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else if (archiveType == 1 && archiveEntry.isRar()) {
			FileOutputStream fos = null;
			try {
				fos = new FileOutputStream(destination);
				rarArchive.extractFile((RarEntry)archiveEntry.getEntry(), fos);
				return true;
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					fos.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return false;
	}

	public List listEntries() {
		List<ArchiveEntry> entries = new ArrayList<ArchiveEntry>();
		if (archiveType == 0 && zipFile != null) {
			Enumeration<? extends ZipEntry> zipEntries = zipFile.entries();
			while (zipEntries.hasMoreElements()) {
				ZipEntry zipEntry = zipEntries.nextElement();
				entries.add(new ArchiveEntry(0, zipEntry));
			}
		} else if (archiveType == 1 && rarArchive != null) {
			List<RarEntry> rarEntries = rarArchive.getEntries();
			for (RarEntry rarEntry : rarEntries) {
				entries.add(new ArchiveEntry(1, rarEntry));
			}
		}
		return entries;
	}

	public void close() {
		try {
			if (zipFile != null)
				zipFile.close();
			if (rarArchive != null)
				rarArchive.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
