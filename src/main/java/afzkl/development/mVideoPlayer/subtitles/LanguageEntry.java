/*
 * Holds a language's display name and provider code so parallel arrays can be sorted together by
 * name, case-sensitively.
 */
package afzkl.development.mVideoPlayer.subtitles;

class LanguageEntry implements Comparable<Object> {
	final SubLanguages Owner;
	String name;
	String code;
	
	public LanguageEntry(SubLanguages Owner, String name, String code) {
		this.Owner = Owner;
		this.name = name;
		this.code = code;
	}

	@Override
	public int compareTo(Object another) {
		return name.compareTo(((LanguageEntry)another).name);
	}
}
