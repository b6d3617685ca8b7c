package afzkl.development.libmedia.subtitle.model;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SubtitleUtils {

	/**
	 * Either ':' or '.' may precede the fraction, and digit counts are unbounded.
	 */
	private static final Pattern timestampPattern = Pattern.compile("(\\d+):(\\d+):(\\d+)[:\\.](\\d+)");
	
	/**
	 * Reads an unsigned byte from Array input, at index 'start'.
	 */
	public static int readUnsignedByte(byte[] input, int start) {
		return (int)input[start] & 0xFF;
	}
	
	/**
	 * Parses a timestamp in the format HH:MM:SS:MS (where : and . are interchangeable).
	 * Returns milliseconds time or -1 on fail.
	 */
	public static long parseTimestamp(String time) {
		Matcher matcher = timestampPattern.matcher(time);
				
		long hours  = 0;
		long mins   = 0;
		long secs   = 0;
		int millis = 0;
			
		long totalTimeMs = -1;
			
		if (matcher.matches()) {				
			hours  = Integer.parseInt(matcher.group(1));
			mins   = Integer.parseInt(matcher.group(2));
			secs   = Integer.parseInt(matcher.group(3));
			millis = Integer.parseInt(matcher.group(4));
					
			// For example, 01:02:03.450 gives ((1*60+2)*60+3)*1000+450 = 3723450. The fraction is
			// not scaled, so .5 adds 5 ms. Numbers beyond int range throw NumberFormatException.
			totalTimeMs = ((((hours * 60) + mins) * 60) + secs) * 1000 + millis;
		}
		
		return totalTimeMs;
	}
	
	/**
	 * Converts a long value to a Hex string of desired length.
	 */
	public static String toHex(long value, int length) {
		// Pads with zeros up to the given length, for example toHex(255, 4) gives "0x00ff". Longer
		// values are not truncated. A length more than eight beyond the digit count throws.
		String hex = Long.toString(value, 16);

        int len = hex.length();
        hex = len >= length ? hex :
            "00000000".substring(0, length-len) + hex;

        return "0x" + hex;
	}
	
	/**
	 * Returns -1 for non-numeric input, which cannot be told apart from a parsed "-1". A null
	 * value throws.
	 */
	public static int parseIntOrDefault(String value) {
		int result = -1;
		try {
			result = Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
		}
		
		return result;
	}
	
	/**
	 * Big-endian, so {0x01, 0x02} gives 258.
	 */
	public static int readUnsignedShortBE(byte[] data, int start) {
		return ((int)data[start] & 0xFF) << 8 |
				((int)data[start+1] & 0xFF);
	}
}
