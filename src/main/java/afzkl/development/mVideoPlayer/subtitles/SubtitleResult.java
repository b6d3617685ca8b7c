/*
 * Read-only record of one search hit, with its language name and flag drawable resolved at
 * construction from the shared language table. The first constructor takes provider fields
 * directly. The map constructor reads three keys, fixes the provider id at 0 and leaves fileId
 * null. An unknown language code gives an empty name and a flag of -1.
 */
package afzkl.development.mVideoPlayer.subtitles;

import java.util.HashMap;

public class SubtitleResult {
	private String releaseName;
	private String languageName;
	private String languageId;
	private String downloadLink;
	private String fileId;
	private int apiId;
	private int flagResId = -1;

	public SubtitleResult(String releaseName, String downloadLink,
			String languageId, String fileId, int apiId,
			SubLanguages langList) {
		this.releaseName = releaseName;
		this.downloadLink = downloadLink;
		this.languageId = languageId;
		this.apiId = apiId;
		this.fileId = fileId;
		
		// apiId is the provider id that SubLanguages expects.
		this.languageName = langList.getLanguageName(this.languageId,
				apiId);
		this.flagResId = langList.getFlagResource(this.languageId, apiId);
	}

	/**
	 * A missing "MovieReleaseName" or "ZipDownloadLink" key leaves that field null, since
	 * HashMap.get returns null.
	 */
	public SubtitleResult(HashMap<String, String> map, SubLanguages langList) {
		apiId = 0;

		this.releaseName = map.get("MovieReleaseName");
		this.downloadLink = map.get("ZipDownloadLink");
		this.languageId = map.get("SubLanguageID");
		this.languageName = langList.getLanguageName(this.languageId,
				apiId);
		this.flagResId = langList.getFlagResource(this.languageId, apiId);
	}

	public String getReleaseName() {
		return releaseName;
	}

	public String getLanguageName() {
		return languageName;
	}

	public String getDownloadLink() {
		return downloadLink;
	}

	public String getFileId() {
		return fileId;
	}

	public int getApiId() {
		return apiId;
	}

	public int getFlagResId() {
		return flagResId;
	}
}
