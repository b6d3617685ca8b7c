package afzkl.development.libmedia.subtitle.format;

import afzkl.development.libmedia.subtitle.SubtitleLoader;
import afzkl.development.libmedia.subtitle.SubtitleTrack;
import afzkl.development.libmedia.subtitle.model.IndexedBitmap;
import afzkl.development.libmedia.subtitle.model.Palette;
import afzkl.development.libmedia.subtitle.model.Rect2;
import afzkl.development.libmedia.subtitle.model.StyledCue;
import afzkl.development.libmedia.subtitle.model.SubtitleUtils;

import android.graphics.Bitmap;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Parses VobSub bitmap subtitles: the .idx file (frame size, 16-colour palette, and per stream
 * the timestamp and file position of each subtitle) and the .sub file (an MPEG program stream
 * whose private stream 1 packets carry the DVD subpicture units of each stream, sub-stream id
 * 0x20 + index). Each subpicture is posted as a StyledCue; renderCue turns it into a Bitmap.
 */
public class VobSubParser extends SubtitleParser {

	/** The MPEG-PS pack start code that a .sub file begins with */
	public static final byte[] SIGNATURE = { 0x00, 0x00, 0x01, (byte) 0xBA };

	private int videoWidth = 0;
	private int videoHeight = 0;
	private final int[] palette = new int[16];

	/** The subpicture bytes of each posted cue */
	private final HashMap<StyledCue, byte[]> packets = new HashMap<StyledCue, byte[]>();

	public VobSubParser(SubtitleLoader source) {
		super(source);
	}

	public int getVideoWidth() {
		return videoWidth;
	}

	@Override
	protected void parse() {
		SubtitleTrack track = source.getTrack();
		File idx = new File(track.path);
		String base = idx.getName().contains(".")
				? idx.getName().substring(0, idx.getName().lastIndexOf('.')) : idx.getName();
		File sub = new File(idx.getParent(), base + ".sub");

		ArrayList<long[]> entries = new ArrayList<long[]>();
		try {
			readIndex(idx, track.index, entries);
		} catch (Exception e) {
			postError(e);
			return;
		}
		if (videoWidth <= 0 && track.width > 0) {
			videoWidth = track.width;
			videoHeight = track.height;
		}

		RandomAccessFile file = null;
		try {
			file = new RandomAccessFile(sub, "r");
			for (int i = 0; i < entries.size() && !cancelled; i++) {
				long time = entries.get(i)[0];
				byte[] spu = readSubpicture(file, entries.get(i)[1], 0x20 + track.index);
				if (spu == null)
					continue;
				int[] delays = readDelays(spu);
				StyledCue cue = new StyledCue();
				cue.startTime = time + Math.max(delays[0], 0);
				if (delays[1] > delays[0])
					cue.endTime = time + delays[1];
				else if (i + 1 < entries.size())
					cue.endTime = entries.get(i + 1)[0];
				else
					cue.endTime = cue.startTime + 5000;
				cue.text = "";
				packets.put(cue, spu);
				postCue(cue);
			}
		} catch (Exception e) {
			postError(e);
		} finally {
			if (file != null) {
				try {
					file.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * Reads size, palette and the {time, filepos} list of the stream with the given index.
	 */
	private void readIndex(File idx, int streamIndex, ArrayList<long[]> entries) throws IOException {
		BufferedReader br = new BufferedReader(new FileReader(idx));
		try {
			String line;
			int current = -1;
			while ((line = br.readLine()) != null) {
				line = line.trim();
				if (line.length() == 0 || line.charAt(0) == '#')
					continue;
				int colon = line.indexOf(':');
				if (colon < 0)
					continue;
				String key = line.substring(0, colon).trim();
				String val = line.substring(colon + 1).trim();
				if (key.equalsIgnoreCase("size")) {
					int x = val.indexOf('x');
					if (x > 0) {
						videoWidth = SubtitleUtils.parseIntOrDefault(val.substring(0, x));
						videoHeight = SubtitleUtils.parseIntOrDefault(val.substring(x + 1));
					}
				} else if (key.equalsIgnoreCase("palette")) {
					String[] colors = val.split(",");
					for (int i = 0; i < colors.length && i < 16; i++) {
						try {
							palette[i] = Integer.parseInt(colors[i].trim(), 16);
						} catch (NumberFormatException e) {
							palette[i] = 0;
						}
					}
				} else if (key.equalsIgnoreCase("id")) {
					int ix = val.lastIndexOf(':');
					current = ix >= 0 ? SubtitleUtils.parseIntOrDefault(val.substring(ix + 1)) : -1;
				} else if (key.equalsIgnoreCase("timestamp") && current == streamIndex) {
					// "timestamp: 00:00:01:234, filepos: 000000000"
					int comma = val.indexOf(',');
					int pos = val.indexOf(':', comma);
					if (comma < 0 || pos < 0)
						continue;
					long time = SubtitleUtils.parseTimestamp(val.substring(0, comma).trim());
					long filePos = Long.parseLong(val.substring(pos + 1).trim(), 16);
					if (time >= 0)
						entries.add(new long[] { time, filePos });
				}
			}
		} finally {
			br.close();
		}
	}

	/**
	 * Collects the payload of the private stream 1 packets of the sub-stream, starting at the pack
	 * at filePos, until the whole subpicture unit (its size is in its first two bytes) is read.
	 */
	private static byte[] readSubpicture(RandomAccessFile f, long filePos, int subStream)
			throws IOException {
		f.seek(filePos);
		byte[] spu = null;
		int have = 0;
		int guard = 0;
		while (guard++ < 1000 && f.getFilePointer() + 4 <= f.length()) {
			int b0 = f.read(), b1 = f.read(), b2 = f.read(), code = f.read();
			if (b0 != 0 || b1 != 0 || b2 != 1)
				return spu != null && have >= spu.length ? spu : null;
			if (code == 0xBA) {
				int marker = f.read();
				if ((marker & 0xC0) == 0x40) {
					// MPEG-2 pack header: 10 bytes after the start code, plus stuffing
					f.skipBytes(8);
					int stuffing = f.read() & 0x07;
					f.skipBytes(stuffing);
				} else {
					f.skipBytes(7);
				}
				continue;
			}
			int length = f.readUnsignedShort();
			if (code != 0xBD) {
				f.skipBytes(length);
				continue;
			}
			long end = f.getFilePointer() + length;
			f.skipBytes(2);
			int headerLength = f.read();
			f.skipBytes(headerLength);
			int id = f.read();
			int payload = (int) (end - f.getFilePointer());
			if (id != subStream || payload <= 0) {
				f.seek(end);
				continue;
			}
			byte[] data = new byte[payload];
			f.readFully(data);
			if (spu == null) {
				if (payload < 2)
					return null;
				int size = ((data[0] & 0xFF) << 8) | (data[1] & 0xFF);
				if (size < 4)
					return null;
				spu = new byte[size];
			}
			int n = Math.min(payload, spu.length - have);
			System.arraycopy(data, 0, spu, have, n);
			have += n;
			if (have >= spu.length)
				return spu;
		}
		return null;
	}

	/**
	 * Walks the control sequences of a subpicture. The result holds the start delay, the stop
	 * delay (ms, -1 if none), the two palette nibble words, the alpha word, x1, x2, y1, y2 and the
	 * offsets of the two fields.
	 */
	private static int[] readControl(byte[] spu) {
		int[] r = { -1, -1, 0x0123, 0xFFF0, 0, 0, 0, 0, 0, 0 };
		int offset = SubtitleUtils.readUnsignedShortBE(spu, 2);
		int guard = 0;
		while (offset + 4 <= spu.length && guard++ < 64) {
			int delay = SubtitleUtils.readUnsignedShortBE(spu, offset) * 1024 / 90;
			int next = SubtitleUtils.readUnsignedShortBE(spu, offset + 2);
			int p = offset + 4;
			boolean end = false;
			while (!end && p < spu.length) {
				int cmd = spu[p++] & 0xFF;
				switch (cmd) {
				case 0x00:
				case 0x01:
					if (r[0] < 0)
						r[0] = delay;
					break;
				case 0x02:
					r[1] = delay;
					break;
				case 0x03:
					r[2] = SubtitleUtils.readUnsignedShortBE(spu, p);
					p += 2;
					break;
				case 0x04:
					r[3] = SubtitleUtils.readUnsignedShortBE(spu, p);
					p += 2;
					break;
				case 0x05:
					r[4] = ((spu[p] & 0xFF) << 4) | ((spu[p + 1] & 0xF0) >> 4);
					r[5] = ((spu[p + 1] & 0x0F) << 8) | (spu[p + 2] & 0xFF);
					r[6] = ((spu[p + 3] & 0xFF) << 4) | ((spu[p + 4] & 0xF0) >> 4);
					r[7] = ((spu[p + 4] & 0x0F) << 8) | (spu[p + 5] & 0xFF);
					p += 6;
					break;
				case 0x06:
					r[8] = SubtitleUtils.readUnsignedShortBE(spu, p);
					r[9] = SubtitleUtils.readUnsignedShortBE(spu, p + 2);
					p += 4;
					break;
				default:
					end = true;
					break;
				}
			}
			if (next == offset)
				break;
			offset = next;
		}
		return r;
	}

	private static int[] readDelays(byte[] spu) {
		int[] c = readControl(spu);
		return new int[] { c[0], c[1] };
	}

	/**
	 * Decodes the subpicture of the cue into a bitmap cropped to its visible part.
	 */
	public Bitmap renderCue(StyledCue cue) {
		byte[] spu = packets.get(cue);
		if (spu == null)
			return null;
		int[] c = readControl(spu);
		int width = c[5] - c[4] + 1;
		int height = c[7] - c[6] + 1;
		if (width <= 0 || height <= 0)
			return null;

		// Palette entries are listed from the highest pixel value down, in nibbles
		Palette colors = new Palette(4);
		for (int i = 0; i < 4; i++) {
			int paletteIndex = (c[2] >> (i * 4)) & 0x0F;
			int alpha = ((c[3] >> (i * 4)) & 0x0F) * 17;
			colors.setArgb(i, (alpha << 24) | (palette[paletteIndex] & 0xFFFFFF));
		}

		IndexedBitmap image = new IndexedBitmap(width, height);
		decodeField(spu, c[8], image, 0);
		decodeField(spu, c[9], image, 1);

		Rect2 bounds = image.findBounds(colors, 1);
		cue.setMarginLeft(c[4] + bounds.left);
		cue.setMarginTop(c[6] + bounds.top);
		if (bounds.width() > 0 && bounds.height() > 0
				&& (bounds.width() < width || bounds.height() < height))
			image = image.crop(bounds.left, bounds.top, bounds.width(), bounds.height());
		return image.toBitmap(colors);
	}

	/**
	 * Run-length decodes one interlaced field (every second line from firstLine) into the image.
	 */
	private static void decodeField(byte[] spu, int offset, IndexedBitmap image, int firstLine) {
		int width = image.getWidth();
		int[] pixels = image.getPixels();
		int nibble = offset * 2;
		int limit = spu.length * 2;
		int x = 0;
		int y = firstLine;
		while (y < image.getHeight() && nibble < limit) {
			int v = nibbleAt(spu, nibble++);
			if (v < 0x4) {
				v = (v << 4) | nibbleAt(spu, nibble++);
				if (v < 0x10) {
					v = (v << 4) | nibbleAt(spu, nibble++);
					if (v < 0x40)
						v = (v << 4) | nibbleAt(spu, nibble++);
				}
			}
			int color = v & 0x3;
			int count = v >> 2;
			if (count == 0 || x + count > width)
				count = width - x;
			for (int i = 0; i < count; i++)
				pixels[y * width + x + i] = color;
			x += count;
			if (x >= width) {
				x = 0;
				y += 2;
				// lines start on a byte boundary
				if ((nibble & 1) != 0)
					nibble++;
			}
		}
	}

	private static int nibbleAt(byte[] data, int index) {
		if (index / 2 >= data.length)
			return 0;
		int b = data[index / 2] & 0xFF;
		return (index & 1) == 0 ? b >> 4 : b & 0x0F;
	}
}
