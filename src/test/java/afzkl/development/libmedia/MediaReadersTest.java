/*
 * Builds minimal MKV and MP4 files in memory with the el and box helpers, writes them to a
 * temporary folder and asserts what each reader gets back from them.
 */
package afzkl.development.libmedia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import afzkl.development.libmedia.mkv.MatroskaReader;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The header readers the scan and the subtitle timing use: duration, frame rate and embedded
 * subtitles of small MKV and MP4 files.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaReadersTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Each file gets a fresh name in the rule's folder, which JUnit deletes after the test.
	 */
	private File write(String name, byte[] data) throws Exception {
		File f = tmp.newFile(name);
		FileOutputStream out = new FileOutputStream(f);
		out.write(data);
		out.close();
		return f;
	}

	@Test
	public void mkvHeaderGivesDurationFrameRateAndSubtitles() throws Exception {
		ByteArrayOutputStream d = new ByteArrayOutputStream();
		new DataOutputStream(d).writeDouble(2500); // ticks of 2 ms
		File mkv = write("clip.mkv", cat(
				el(0x1A45DFA3, el(0x4282, "matroska".getBytes())),
				el(0x18538067,
						el(0x1549A966, el(0x2AD7B1, b(0x1E, 0x84, 0x80)), el(0x4489, d.toByteArray())),
						el(0x1654AE6B,
								el(0xAE, el(0x83, b(1)), el(0x23E383, b(0x02, 0x62, 0x5A, 0x00)),
										el(0x86, "V_MPEG4/ISO/AVC".getBytes())),
								el(0xAE, el(0x83, b(0x11)), el(0x86, "S_TEXT/UTF8".getBytes()))))));

		// 5000 is 2500 ticks times 2 ms.
		assertEquals(5000, VideoDurationReader.getVideoDuration(mkv));
		assertEquals(25.0, FrameRateRetriever.retrieveFrameRate(mkv), 0.001);
		// Two separate frame rate readers must agree on the same file.
		assertEquals(25.0, FrameRateProbe.getFrameRate(mkv), 0.001);
		MatroskaReader reader = new MatroskaReader(mkv.getPath());
		// hasSubtitleTracks is asked only after parse has read the header.
		reader.parse();
		assertTrue(reader.hasSubtitleTracks());
	}

	@Test
	public void mp4BoxesGiveDurationAndFrameRate() throws Exception {
		File mp4 = write("clip.mp4", cat(box("ftyp", "isom".getBytes(), new byte[4]),
				box("moov", box("mvhd", new byte[12], i32(1000), i32(6000), new byte[80]),
						box("trak", box("mdia", box("mdhd", new byte[12], i32(600), i32(3600), new byte[4]),
								box("hdlr", new byte[8], "vide".getBytes(), new byte[12]),
								box("minf", box("stbl", box("stts", new byte[4], i32(1), i32(144), i32(25)))))))));

		// The mvhd box gives a duration of 6000 in a time scale of 1000 per second, which is 6000
		// ms.
		assertEquals(6000, VideoDurationReader.getVideoDuration(mp4));
		// The mdhd time scale of 600 divided by the stts sample delta of 25 gives 24 frames per
		// second. 144 samples of 25 each also match its duration of 3600.
		assertEquals(24.0, FrameRateRetriever.retrieveFrameRate(mp4), 0.001);
	}

	private static byte[] cat(byte[]... parts) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (byte[] p : parts)
			out.write(p);
		return out.toByteArray();
	}

	/** An EBML element: id bytes as written, a two-byte size, the children */
	private static byte[] el(long id, byte[]... children) throws Exception {
		byte[] body = cat(children);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Leading zero bytes of the id are skipped, so 0x4282 is written as 42 82.
		for (int shift = 24; shift >= 0; shift -= 8)
			if ((id >> shift) != 0)
				out.write((int) (id >> shift) & 0xFF);
		// A two-byte size with the 0x40 marker bit, so each body must stay under 16384 bytes. A
		// body of 8 bytes writes its size as 40 08.
		out.write(0x40 | (body.length >> 8));
		out.write(body.length & 0xFF);
		out.write(body);
		return out.toByteArray();
	}

	/** An MP4 box: 32-bit size, type, body */
	private static byte[] box(String type, byte[]... body) throws Exception {
		byte[] b = cat(body);
		// The size counts the 8 header bytes too, so an empty box has size 8.
		return cat(i32(b.length + 8), type.getBytes(), b);
	}

	private static byte[] i32(int v) {
		// Big-endian, so 1000 becomes 00 00 03 E8.
		return b(v >>> 24, (v >> 16) & 0xFF, (v >> 8) & 0xFF, v & 0xFF);
	}

	private static byte[] b(int... v) {
		byte[] r = new byte[v.length];
		for (int i = 0; i < v.length; i++)
			r[i] = (byte) v[i];
		return r;
	}
}
