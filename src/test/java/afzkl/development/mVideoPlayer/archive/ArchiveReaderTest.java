package afzkl.development.mVideoPlayer.archive;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The rar path (junrar can't write a rar and the machine has no rar packer, so only its error
 * handling is tested here; zip extraction runs in FindSubtitleFragmentTest).
 */
public class ArchiveReaderTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File write(String name, byte[] data) throws Exception {
		File f = tmp.newFile(name);
		FileOutputStream os = new FileOutputStream(f);
		os.write(data);
		os.close();
		return f;
	}

	@Test
	public void brokenRarAndUnknownFilesListNothingAndExtractNothing() throws Exception {
		byte[] brokenRar = { 'R', 'a', 'r', '!', 0x1a, 0x07, 0x00, 1, 2, 3, 4, 5, 6, 7 };
		File rar = write("sub.rar", brokenRar);
		File other = write("sub.bin", brokenRar);
		File out = new File(tmp.getRoot(), "out.srt");

		for (File f : new File[] { rar, other }) {
			ArchiveReader reader = new ArchiveReader(f.getPath());
			assertTrue(reader.listEntries().isEmpty());
			assertFalse(reader.extract(new ArchiveEntry(1, null), out.getPath()));
			assertFalse(reader.extract(new ArchiveEntry(0, null), out.getPath()));
		}
		assertFalse(out.exists());
	}
}
