/*
 * Works out which subtitle format a file holds by reading its first bytes and matching them
 * against patterns for each format, with the extension choosing which patterns to try. Each match
 * becomes a SubtitleTrack tagged with a numeric trackType. scanAsync starts a
 * SubtitleSearchThread, which calls parseSubtitles for each candidate file and fills the shared
 * results list; the Handler then hands that list to the listener through ResultNotifier. A text
 * format yields at most one track per file, while an idx/sub pair can yield one track per language
 * entry.
 */
package afzkl.development.libmedia.subtitle;

import org.apache.commons.lang.ArrayUtils;
import afzkl.development.libmedia.FrameRateProbe;
import afzkl.development.libmedia.subtitle.format.VobSubParser;
import afzkl.development.libmedia.subtitle.model.SubtitleUtils;

import android.os.Handler;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SubtitleScanner {

	/**
	 * Suffixes tried against the video's base name. The search thread skips idx, because a sub
	 * file with a companion idx already yields the VobSub tracks.
	 */
	public static final String[] EXTENSIONS = { "srt", "ssa", "ass", "sub", "txt", "mpl", "psb", "smi", "sami", "idx" };

    /**
     * new Handler() binds to the Looper of the thread that builds the scanner, so that thread must
     * have one; results are delivered on it.
     */
    Handler handler;

    SearchListener listener;

	/**
	 * scanAsync replaces this list and the search thread appends to it. A thread from an earlier
	 * call reads this field at each append, so it adds into the newest list.
	 */
	ArrayList results;

    public SubtitleScanner(SearchListener listener) {
		this.listener = listener;
		this.handler = new Handler();
	}

	/**
	 * Looks for an SRT timing line such as 00:01:02,500 --> 00:01:04,000 anywhere in the head. The
	 * separator group (,|.) uses an unescaped dot, which matches any character.
	 */
	private static boolean hasSrtTimestamp(byte[] data) {
		Pattern p = Pattern.compile("(\\d+):(\\d+):(\\d+)(,|.)(\\d+) +--> +(\\d+):(\\d+):(\\d+)(,|.)(\\d+)");
		Matcher m = p.matcher(new String(data));
		return m.find();
	}
	
	/**
	 * Returns up to len leading bytes, shortened to the file size. If the read fails or returns
	 * fewer bytes, the rest of the array stays zero.
	 */
	private static byte[] readFileHead(String path, int len) {
		File file = new File(path);
		long length = file.length();
		if (length < len) {
			len = (int) length;
		}
		byte[] head = new byte[len];
		try {
			FileInputStream fis = new FileInputStream(path);
			fis.read(head);
			fis.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return head;
	}
	
	/**
	 * Cuts at the last dot, so movie.en.srt becomes movie.en; a name with no dot comes back
	 * unchanged.
	 */
	static String stripExtension(String path) {
		if (path.contains(".")) {
			return path.substring(0, path.lastIndexOf("."));
		} else {
			return path;
		}
	}
	
	/**
	 * Returns an empty list when the file is missing, its extension is not handled, or its head
	 * fails the format check. Only the first 500 bytes are inspected, decoded with the platform
	 * default charset.
	 */
	public static ArrayList parseSubtitles(String subtitlePath, String videoPath) {

		File sub = new File(subtitlePath);
		
		String extension = getExtension(subtitlePath);
		
		ArrayList tracks = new ArrayList();
		
		if (sub.exists()) {
			
			byte[] head = readFileHead(sub.getPath(), 500);
			
			SubtitleTrack track = new SubtitleTrack();
			track.videoPath = videoPath;
			track.path = subtitlePath;
			
			if (extension.equalsIgnoreCase("srt")) {
				if (hasSrtTimestamp(head)) {
					track.preferred = true;
					track.trackType = 0;
					tracks.add(track);
				}
			} else if (extension.equalsIgnoreCase("ssa") || extension.equalsIgnoreCase("ass")) {
				
				// The v4+ check must come first: a head containing ScriptType: v4.00+ also
				// contains ScriptType: v4.00 and would otherwise be typed 1.
				if (isSsaV4Plus(head)) {
					track.preferred = true;
					track.trackType = 2;
					tracks.add(track);
				} else if (isSsa(head)) {
					track.preferred = true;
					track.trackType = 1;
					tracks.add(track);
				}
				
			} else if (extension.equalsIgnoreCase("mpl")) {
				if (isMplayer2(head)) {
					track.preferred = true;
					track.trackType = 4;
					tracks.add(track);
				}
			} else if (extension.equalsIgnoreCase("psb")) {
				if (isPsbText(head)) {
					track.preferred = true;
					track.trackType = 6;
					tracks.add(track);
				}
			} else if (extension.equalsIgnoreCase("smi") || extension.equalsIgnoreCase("sami")) {
				if (isSami(head)) {
					track.preferred = true;
					track.trackType = 8;
					tracks.add(track);
				}
			} else if (extension.equalsIgnoreCase("idx") || 
					(extension.equalsIgnoreCase("sub") && new File(
							sub.getParent(), stripExtension(sub.getName()) + ".idx").exists())) {
				
				// A sub file reaches this branch only when its idx companion exists, so both
				// extensions resolve to the same pair: the idx path, then the sub path rebuilt
				// from it. The pair is dropped unless the sub file starts with the VobSub
				// signature.
				File idxSub = new File(sub.getParent(), stripExtension(sub.getName()) + ".idx");
				File subSub = new File(idxSub.getParent(), stripExtension(idxSub.getName()) + ".sub");
				
				if (subSub.exists()) {
					byte[] header = readFileHead(subSub.getPath(), 50);
					if (!isVobSubHeader(header)) {
						return tracks; // cancel
					}
				} else {
					return tracks; // cancel
				}
				
				BufferedReader br = null;
				try {
					
					br = new BufferedReader(new FileReader(idxSub.getPath()));
					
					String line;
					
					int width = 0;
					int height = 0;
					int langIndex = 0;
					
					// Reads key: value lines in order. Width, height and langidx are copied into
					// an id track when its line is seen, so only settings above an id line apply
					// to it.
					while ((line = br.readLine()) != null) {
						line = line.trim();
						if (line.length() < 1 || line.charAt(0) == '#') {
							continue;
						}
						int columnIndex = line.indexOf(':');
						if (columnIndex == -1 || (line.length() - columnIndex) <= 1) {
							continue;
						}
						
						String attrib = line.substring(0, columnIndex).trim();
						String val = line.substring(columnIndex+1).trim();
						// size: 720x480 gives width 720 and height 480. A value with no x makes
						// substring throw, and the outer catch then ends parsing with the tracks
						// found so far.
						if (attrib.equalsIgnoreCase("size")) {
							columnIndex = val.indexOf('x');
							String s = val.substring(0, columnIndex);
							width = SubtitleUtils.parseIntOrDefault(s);
							s = val.substring(columnIndex + 1);
							height = SubtitleUtils.parseIntOrDefault(s);
						} else if (attrib.equalsIgnoreCase("langidx")) {
							int l = SubtitleUtils.parseIntOrDefault(val);
							if (l >= 0) {
								langIndex = l;
							}
						} else if (attrib.equalsIgnoreCase("id")) {
							// For id: en, index: 0 the language is en, and the line is skipped
							// unless that part has exactly two letters. The number after the last
							// colon, 0, becomes index, and the track is preferred when it equals
							// langidx.
							SubtitleTrack vobTrack = new SubtitleTrack();
							
							vobTrack.videoPath = videoPath;
							vobTrack.path = idxSub.getPath();
							vobTrack.trackType = 9;
							
							String langId = null;
							int comma = val.indexOf(',');
							if (comma > 0) {
								langId = val.substring(0, comma).trim();
							} else {
								langId = val;
							}
							
							if (langId.length() != 2) {
								continue;
							}
							
							vobTrack.langCode = langId;
							vobTrack.width = width;
							vobTrack.height = height;
							
							columnIndex = val.lastIndexOf(':');
							if (columnIndex != -1 && (line.length() - columnIndex) > 1) {
								attrib = val.substring(0, columnIndex).trim();
								val = val.substring(columnIndex + 1).trim();
								
								// attrib still holds the language part, e.g. "en, index"
								if (attrib.equalsIgnoreCase("index")) {
									continue;
								}
								
								vobTrack.index = (short) SubtitleUtils.parseIntOrDefault(val);
								 
								vobTrack.preferred = vobTrack.index == langIndex;
								tracks.add(vobTrack);
							}
							
						}
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				} finally {
					if (br != null) {
						try {
							br.close();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				
			} else if(extension.equalsIgnoreCase("sub")) {
				// MicroDVD is tried before SubViewer. The frame rate comes from the first cue's
				// text, so {1}{1}23.976 gives 23.976; failing that, FrameRateProbe reads the
				// video, and if both give -1 frameRate keeps its default 0.
				if (isMicroDvd(head)) {
					track.preferred = true;
					track.trackType = 3;
					// read frame rate
					double frameRate = parseFrameRate(head);
					if (frameRate == -1) {
						frameRate = FrameRateProbe.getFrameRate(new File(videoPath));
					}
					if (frameRate != -1) {
						track.frameRate = frameRate;
					}
					tracks.add(track);
				} else if (isSubViewer(head)) {
					track.preferred = true;
					track.trackType = 5;
					tracks.add(track);
				}
			} else if(extension.equalsIgnoreCase("txt")) {
				if (isMicroDvd(head)) {
					track.preferred = true;
					track.trackType = 3;
					// read frame rate
					double frameRate = parseFrameRate(head);
					if (frameRate == -1) {
						frameRate = FrameRateProbe.getFrameRate(new File(videoPath));
					}
					if (frameRate != -1) {
						track.frameRate = frameRate;
					}
					tracks.add(track);
				} else if (isMplayer2(head)) {
					track.preferred = true;
					track.trackType = 4;
					tracks.add(track);
				} else if (isTimestampTxt(head)) {
					track.preferred = true;
					track.trackType = 7;
					tracks.add(track);
				} else if (isPsbText(head)) {
					track.preferred = true;
					track.trackType = 6;
					tracks.add(track);
				}
			}
		}
		
		return tracks;
	}
	
    private static boolean isSsa(byte[] bArr) {
        String str = new String(bArr);
        return str.contains("ScriptType: v4.00") || str.contains("[V4 Styles]");
    }

    private static String getExtension(String str) {
        return str.contains(".") ? str.substring(str.lastIndexOf(".") + 1) : "";
    }

    private static boolean isSsaV4Plus(byte[] bArr) {
        return new String(bArr).contains("ScriptType: v4.00+") || new String(bArr).contains("[V4+ Styles]");
    }

    private static boolean isMicroDvd(byte[] bArr) {
        return Pattern.compile("\\{(\\d+)\\}\\{(\\d+)\\}(.*)").matcher(new String(bArr)).find();
    }

    private static boolean isSubViewer(byte[] bArr) {
        // With DOTALL, line breaks may separate "[SUBTITLE]" from the first timing.
        return Pattern.compile("\\[SUBTITLE\\](.*?)(\\d+:\\d+:\\d+\\.\\d+),(\\d+:\\d+:\\d+\\.\\d+)", Pattern.DOTALL).matcher(new String(bArr)).find();
    }

    private static boolean isMplayer2(byte[] bArr) {
        return Pattern.compile("\\[(\\d+)\\]\\[(\\d+)\\](.*)").matcher(new String(bArr)).find();
    }

    private static boolean isPsbText(byte[] bArr) {
        return Pattern.compile("\\{\\d:\\d+:\\d+\\}\\{\\d:\\d+:\\d+\\}(.*)").matcher(new String(bArr)).find();
    }

    private static boolean isSami(byte[] bArr) {
        return new String(bArr).trim().toUpperCase().startsWith("<SAMI>");
    }

    private static boolean isTimestampTxt(byte[] bArr) {
        return Pattern.compile("(\\d+:\\d+:\\d+)(.*)").matcher(new String(bArr)).find();
    }

    private static boolean isVobSubHeader(byte[] bArr) {
        return Arrays.equals(ArrayUtils.subarray(bArr, 0, 4), ArrayUtils.subarray(VobSubParser.SIGNATURE, 0, 4));
    }

    /**
     * Reads the text after the first {n}{n} pair as a float; any failure, including no match at
     * all, returns -1.
     */
    private static float parseFrameRate(byte[] bArr) {
        float parseFloat;
        Matcher matcher = Pattern.compile("\\{(\\d+)\\}\\{(\\d+)\\}(.*)").matcher(new String(bArr));
        try {
            matcher.find();
            parseFloat = Float.parseFloat(matcher.group(3).trim());
        } catch (Exception e) {
            e.printStackTrace();
            parseFloat = -1.0f;
        }
        return parseFloat;
    }

	public void scanAsync(String videoPath, String externalDir) {
		this.results = new ArrayList();
		new SubtitleSearchThread(this, videoPath, externalDir).start();
	}

}
