package afzkl.development.libmedia.subtitle;

import java.util.HashMap;
import java.util.Locale;

/**
 * English names of ISO 639 language codes: two-letter (VobSub) and three-letter (Matroska, whose
 * bibliographic codes such as "ger" are taken too).
 */
public class LanguageNames {

	private static HashMap<String, String> threeToTwo;

	/** Bibliographic ISO 639-2 codes that differ from the terminology codes Locale knows */
	private static final String[][] BIBLIOGRAPHIC = { { "alb", "sq" }, { "arm", "hy" },
			{ "baq", "eu" }, { "bur", "my" }, { "chi", "zh" }, { "cze", "cs" }, { "dut", "nl" },
			{ "fre", "fr" }, { "geo", "ka" }, { "ger", "de" }, { "gre", "el" }, { "ice", "is" },
			{ "mac", "mk" }, { "mao", "mi" }, { "may", "ms" }, { "per", "fa" }, { "rum", "ro" },
			{ "slo", "sk" }, { "tib", "bo" }, { "wel", "cy" } };

	private static synchronized HashMap<String, String> getTable() {
		if (threeToTwo == null) {
			threeToTwo = new HashMap<String, String>();
			for (String two : Locale.getISOLanguages()) {
				try {
					threeToTwo.put(new Locale(two).getISO3Language(), two);
				} catch (Exception e) {
					// no three-letter code for this language
				}
			}
			for (String[] pair : BIBLIOGRAPHIC)
				threeToTwo.put(pair[0], pair[1]);
		}
		return threeToTwo;
	}

	/**
	 * Returns the English name, the code itself when it is not known, or "Unknown" for none.
	 */
	public static String getLanguageName(String code) {
		if (code == null || code.trim().length() == 0)
			return "Unknown";
		String c = code.trim().toLowerCase(Locale.ENGLISH);
		if (c.length() == 3 && getTable().containsKey(c))
			c = getTable().get(c);
		if (c.length() == 2) {
			String name = new Locale(c).getDisplayLanguage(Locale.ENGLISH);
			if (name != null && name.length() > 0 && !name.equalsIgnoreCase(c))
				return name;
		}
		return code;
	}
}
