/*
 * Loads two pairs of parallel resource arrays (display names and codes) for provider ids 0 and 1.
 * Each pair is sorted by name, with any entry coded "all" or "0" pushed to the front, and the
 * class answers lookups against them. Provider ids 2 and 3 have no arrays of their own: they
 * report a single fixed language, take its label from the id-0 table, and accept any language. The
 * index of a name in a list from getLanguageArray is the index getLanguageCode expects. That holds
 * only because names and codes are reordered together. Flag lookups return drawable ids, or -1
 * when nothing matches.
 */
package afzkl.development.mVideoPlayer.subtitles;

import afzkl.development.mVideoPlayer.R;
import org.apache.commons.lang.ArrayUtils;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;

public class SubLanguages {
	/**
	 * Codes and display names for provider id 1; after sorting, index i in one array still
	 * describes the same language as index i in the other.
	 */
	private String[] netLanguageCodes = null;
	private String[] netLanguageStrings = null;

	/**
	 * The same pairing for provider id 0. getLanguageName also uses these for every provider id
	 * other than 1.
	 */
	private String[] openSubLanguageCodes = null;
	private String[] openSubLanguageStrings = null;

	/**
	 * All four arrays are filled here, so every lookup method can assume they are non-null.
	 */
	public SubLanguages(Context context) {
		LoadLanguages(context);
	}

	private void LoadLanguages(Context context) {
		// Names and codes come from separate resources, so each pair must list the same number of
		// entries in the same order. If the counts differ, sortParallel leaves that pair unsorted.
		netLanguageCodes = context.getResources().getStringArray(
				R.array.sub_titles_net_languages_values);

		netLanguageStrings = context.getResources().getStringArray(
				R.array.sub_titles_net_languages_strings);

		openSubLanguageCodes = context.getResources().getStringArray(
				R.array.opensubtitles_org_languages_values);

		openSubLanguageStrings = context.getResources().getStringArray(
				R.array.opensubtitles_org_languages_strings);

		// Sort by string names.
		sortParallel(netLanguageStrings, netLanguageCodes);
		sortParallel(openSubLanguageStrings, openSubLanguageCodes);
	}

	/**
	 * Sorts two parallel arrays alphabetically by the first array.
	 * 
	 * @param stringArrayEntries
	 *            The entries (strings) that get sorted.
	 * @param stringArrayValues
	 *            The values that are returned, they get sorted using the same
	 *            mapping as the entries.
	 */
	private void sortParallel(String[] stringArrayEntries,
			String[] stringArrayValues) {
		// Mismatched lengths leave both arrays exactly as loaded, so index lookups still line up
		// but lists appear in resource order.
		if (stringArrayEntries.length != stringArrayValues.length)
			return;

		// Each entry carries its code along while sorting by name. String.compareTo orders by
		// character value, so "Zulu" sorts before "albanian".
		ArrayList<LanguageEntry> arrList = new ArrayList<LanguageEntry>();

		// Add values.
		for (int i = 0; i < stringArrayEntries.length; i++) {
			arrList.add(new LanguageEntry(this, stringArrayEntries[i],
					stringArrayValues[i]));
		}

		// Sort alphabetically.
		Collections.sort(arrList);

		// Go through to see if we have a "All"/"Any" at index larger than zero,
		// them move it to index zero.
		for (int i = 0; i < arrList.size(); i++) {
			// Each match is moved to the front during the forward scan. The shift keeps the next
			// unchecked entry at i+1, so none is skipped. With two matches, say sorted names "A"
			// at 3 and "E" at 7, "A" moves to 0, then "E" moves to 0, leaving "E" first and "A"
			// second.
			if (arrList.get(i).code.equals("all")
					|| arrList.get(i).code.equals("0")) {
				LanguageEntry item = arrList.get(i);
				arrList.remove(i);
				arrList.add(0, item);
			}
		}

		// Set array values.
		for (int i = 0; i < arrList.size(); i++) {
			// Writes back into the caller's arrays, so the fields filled in LoadLanguages are
			// reordered in place.
			stringArrayEntries[i] = arrList.get(i).name;
			stringArrayValues[i] = arrList.get(i).code;
		}
	}

	/**
	 * Dispatches on provider id. Id 0 matches string codes, id 1 parses the code as an integer,
	 * and ids 2 and 3 ignore the code and return a fixed flag. Any other id returns -1. For id 1,
	 * a non-numeric code such as "eng" makes Integer.valueOf throw NumberFormatException. The code
	 * "0" parses to 0, which has no case and so yields -1.
	 */
	public int getFlagResource(String languageId, int apiId) {
		if (apiId == 0) {
			return getFlagResourceOpenSubitles(languageId);
		} else if (apiId == 1) {
			return getFlagResourceSubtitles(Integer.valueOf(languageId));
		} else if (apiId == 2) {
			return getFlagResourceEn();
		} else if (apiId == 3) {
			return getFlagResourceSw();
		}

		return -1;
	}

	/**
	 * Exact, case-sensitive match: "ENG" finds nothing and returns -1.
	 */
	private int getFlagResourceOpenSubitles(String languageId) {
		if (languageId.equals("alb")) {
			return R.drawable.ic_flag_albanian;
		} else if (languageId.equals("ara")) {
			return R.drawable.ic_flag_arabic;
		} else if (languageId.equals("arm")) {
			return R.drawable.ic_flag_armenian;
		} else if (languageId.equals("ben")) {
			return R.drawable.ic_flag_bengali;
		} else if (languageId.equals("bos")) {
			return R.drawable.ic_flag_bosnian;
		} else if (languageId.equals("bul")) {
			return R.drawable.ic_flag_bulgarian;
		} else if (languageId.equals("chi")) {
			return R.drawable.ic_flag_chinese;
		} else if (languageId.equals("hrv")) {
			return R.drawable.ic_flag_croatian;
		} else if (languageId.equals("cze")) {
			return R.drawable.ic_flag_czech;
		} else if (languageId.equals("dan")) {
			return R.drawable.ic_flag_danish;
		} else if (languageId.equals("dut")) {
			return R.drawable.ic_flag_dutch;
		} else if (languageId.equals("eng")) {
			return R.drawable.ic_flag_english;
		} else if (languageId.equals("est")) {
			return R.drawable.ic_flag_estonian;
		} else if (languageId.equals("per")) {
			return R.drawable.ic_flag_farsi;
		} else if (languageId.equals("fin")) {
			return R.drawable.ic_flag_finnish;
		} else if (languageId.equals("fre")) {
			return R.drawable.ic_flag_french;
		} else if (languageId.equals("geo")) {
			return R.drawable.ic_flag_georgian;
		} else if (languageId.equals("ger")) {
			return R.drawable.ic_flag_german;
		} else if (languageId.equals("ell")) {
			return R.drawable.ic_flag_greek;
		} else if (languageId.equals("heb")) {
			return R.drawable.ic_flag_hebrew;
		} else if (languageId.equals("hin")) {
			return R.drawable.ic_flag_hindi;
		} else if (languageId.equals("hun")) {
			return R.drawable.ic_flag_hungarian;
		} else if (languageId.equals("ice")) {
			return R.drawable.ic_flag_icelandic;
		} else if (languageId.equals("ind")) {
			return R.drawable.ic_flag_indonesian;
		} else if (languageId.equals("ita")) {
			return R.drawable.ic_flag_italian;
		} else if (languageId.equals("jpn")) {
			return R.drawable.ic_flag_japanese;
		} else if (languageId.equals("kaz")) {
			return R.drawable.ic_flag_kazakh;
		} else if (languageId.equals("kor")) {
			return R.drawable.ic_flag_korean;
		} else if (languageId.equals("lav")) {
			return R.drawable.ic_flag_latvian;
		} else if (languageId.equals("lit")) {
			return R.drawable.ic_flag_lithaunian;
		} else if (languageId.equals("ltz")) {
			return R.drawable.ic_flag_luxembourgish;
		} else if (languageId.equals("mac")) {
			return R.drawable.ic_flag_macedonian;
		} else if (languageId.equals("may")) {
			return R.drawable.ic_flag_malay;
		} else if (languageId.equals("nor")) {
			return R.drawable.ic_flag_norwegian;
		} else if (languageId.equals("pol")) {
			return R.drawable.ic_flag_polish;
		} else if (languageId.equals("pob")) {
			return R.drawable.ic_flag_portugese_br;
		} else if (languageId.equals("por")) {
			return R.drawable.ic_flag_portugese;
		} else if (languageId.equals("rum")) {
			return R.drawable.ic_flag_romanian;
		} else if (languageId.equals("rus")) {
			return R.drawable.ic_flag_russian;
		} else if (languageId.equals("scc")) {
			return R.drawable.ic_flag_serbian;
		} else if (languageId.equals("sin")) {
			return R.drawable.ic_flag_sinhalese;
		} else if (languageId.equals("slo")) {
			return R.drawable.ic_flag_slovak;
		} else if (languageId.equals("slv")) {
			return R.drawable.ic_flag_slovenian;
		} else if (languageId.equals("spa")) {
			return R.drawable.ic_flag_spanish;
		} else if (languageId.equals("swe")) {
			return R.drawable.ic_flag_swedish;
		} else if (languageId.equals("syr")) {
			return R.drawable.ic_flag_syriac;
		} else if (languageId.equals("tgl")) {
			return R.drawable.ic_flag_tagalog;
		} else if (languageId.equals("tha")) {
			return R.drawable.ic_flag_thai;
		} else if (languageId.equals("tur")) {
			return R.drawable.ic_flag_turkish;
		} else if (languageId.equals("ukr")) {
			return R.drawable.ic_flag_ukrainian;
		} else if (languageId.equals("urd")) {
			return R.drawable.ic_flag_urdu;
		} else if (languageId.equals("vie")) {
			return R.drawable.ic_flag_vietnamese;
		}
		return -1;
	}

	private int getFlagResourceSw() {
		return R.drawable.ic_flag_swedish;
	}

	private int getFlagResourceEn() {
		return R.drawable.ic_flag_english;
	}

	/**
	 * Ids absent from the switch, such as 0, 18 or 34, fall through to -1; 36 and 47 both return
	 * the same flag.
	 */
	private int getFlagResourceSubtitles(int languageId) {
		switch (languageId) {
		case 1:
			return R.drawable.ic_flag_slovenian;
		case 2:
			return R.drawable.ic_flag_english;
		case 3:
			return R.drawable.ic_flag_norwegian;
		case 4:
			return R.drawable.ic_flag_korean;
		case 5:
			return R.drawable.ic_flag_german;
		case 6:
			return R.drawable.ic_flag_icelandic;
		case 7:
			return R.drawable.ic_flag_czech;
		case 8:
			return R.drawable.ic_flag_french;
		case 9:
			return R.drawable.ic_flag_italian;
		case 10:
			return R.drawable.ic_flag_bosnian;
		case 11:
			return R.drawable.ic_flag_japanese;
		case 12:
			return R.drawable.ic_flag_arabic;
		case 13:
			return R.drawable.ic_flag_romanian;
		case 14:
			return R.drawable.ic_flag_argentino;
		case 15:
			return R.drawable.ic_flag_hungarian;
		case 16:
			return R.drawable.ic_flag_greek;
		case 17:
			return R.drawable.ic_flag_chinese;
		case 19:
			return R.drawable.ic_flag_lithaunian;
		case 20:
			return R.drawable.ic_flag_estonian;
		case 21:
			return R.drawable.ic_flag_latvian;
		case 22:
			return R.drawable.ic_flag_hebrew;
		case 23:
			return R.drawable.ic_flag_dutch;
		case 24:
			return R.drawable.ic_flag_danish;
		case 25:
			return R.drawable.ic_flag_swedish;
		case 26:
			return R.drawable.ic_flag_polish;
		case 27:
			return R.drawable.ic_flag_russian;
		case 28:
			return R.drawable.ic_flag_spanish;
		case 29:
			return R.drawable.ic_flag_albanian;
		case 30:
			return R.drawable.ic_flag_turkish;
		case 31:
			return R.drawable.ic_flag_finnish;
		case 32:
			return R.drawable.ic_flag_portugese;
		case 33:
			return R.drawable.ic_flag_bulgarian;
		case 35:
			return R.drawable.ic_flag_macedonian;
		case 36:
			return R.drawable.ic_flag_serbian;
		case 37:
			return R.drawable.ic_flag_slovak;
		case 38:
			return R.drawable.ic_flag_croatian;
		case 42:
			return R.drawable.ic_flag_hindi;
		case 44:
			return R.drawable.ic_flag_thai;
		case 46:
			return R.drawable.ic_flag_ukrainian;
		case 47:
			return R.drawable.ic_flag_serbian;
		case 48:
			return R.drawable.ic_flag_portugese_br;
		case 51:
			return R.drawable.ic_flag_vietnamese;
		case 52:
			return R.drawable.ic_flag_farsi;
		case 53:
			return R.drawable.ic_flag_catalan;
		case 54:
			return R.drawable.ic_flag_indonesian;
		case 55:
			return R.drawable.ic_flag_malay;
		case 56:
			return R.drawable.ic_flag_sinhalese;
		}

		return -1;
	}

	/**
	 * The index is a position in the sorted array returned by getLanguageArray for the same
	 * provider id. An out-of-range index throws ArrayIndexOutOfBoundsException. Provider ids other
	 * than 0 and 1 get an empty string instead of a code.
	 */
	public String getLanguageCode(int languageIndex, int apiId) {
		if (apiId == 0) {
			return openSubLanguageCodes[languageIndex];
		} else if (apiId == 1) {
			return netLanguageCodes[languageIndex];
		}
		return "";
	}

	/**
	 * Ids 0 and 1 return the stored arrays themselves, so a caller writing into them changes later
	 * lookups. Ids 2 and 3 build a one-element array labelled from the id-0 table, empty if that
	 * table lacks the code. Any other id returns null.
	 */
	public String[] getLanguageArray(int apiId) {
		String[] languages = null;

		switch (apiId) {
		case 0:
			languages = openSubLanguageStrings;
			break;

		case 1:
			languages = netLanguageStrings;
			break;

		case 2:
			languages = new String[] { getLanguageName("eng", 0) };
			break;

		case 3:
			languages = new String[] { getLanguageName("swe", 0) };
			break;
		}

		return languages;
	}

	/**
	 * Ids 2 and 3 accept any code; ids outside 0 to 3 accept none.
	 */
	public boolean containsLanguage(String languageId, int apiId) {
		if (apiId == 0) {
			return ArrayUtils.contains(openSubLanguageCodes, languageId);
		} else
			if (apiId == 1) {
			return ArrayUtils.contains(netLanguageCodes, languageId);
		} else if (apiId == 2) {
			return true;
		} else if (apiId == 3) {
			return true;
		}
		return false;
	}

	/**
	 * Gets a language name by its id.
	 * 
	 * @param languageId
	 *            The language ("eng", "swe", etc..., or "0", "2" etc... for
	 *            netsubtitles).
	 * @param apiId
	 *            Api index (1 = netsubs, anything else = opensubtitles).
	 * @return The name of the language, or an empty string if it is unknown.
	 */
	public String getLanguageName(String languageId, int apiId) {
		String languageName = "";

		if (apiId == 1) {
			// indexOf returns the first equal code, so a duplicated code resolves to the earlier
			// name in sorted order.
			int index = ArrayUtils.indexOf(netLanguageCodes, languageId);
			if (index != -1) {
				languageName = netLanguageStrings[index];
			}
		} else {
			int index = ArrayUtils.indexOf(openSubLanguageCodes, languageId);
			if (index != -1) {
				languageName = openSubLanguageStrings[index];
			}
		}

		return languageName;
	}
}
