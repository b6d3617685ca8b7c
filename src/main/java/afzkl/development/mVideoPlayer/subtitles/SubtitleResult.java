package afzkl.development.mVideoPlayer.subtitles;

import java.util.HashMap;

public class SubtitleResult {
	private String releaseName;
	private String languageName;
	private String languageId;
	private String downloadLink;
	private String fileId;
	private int languageIndex;
	/**
	 * -1 means no flag is known for this language.
	 */
	private int flagResId = -1;

	public SubtitleResult(String releaseName, String downloadLink,
			String languageId, String fileId, int languageIndex,
			SubLanguages langList) {
		this.releaseName = releaseName;
		this.downloadLink = downloadLink;
		this.languageId = languageId;
		this.languageIndex = languageIndex;
		this.fileId = fileId;
		
		// languageIndex is passed where SubLanguages expects the provider id.
		this.languageName = langList.getLanguageName(this.languageId,
				languageIndex);
		this.flagResId = langList.getFlagResource(this.languageId, languageIndex);
	}

	/**
	 * Built from a result map and always treated as provider 0. fileId stays null. SubLanguageID
	 * must be present, because the flag lookup calls equals on it.
	 */
	public SubtitleResult(HashMap<String, String> map, SubLanguages langList) {
		languageIndex = 0;

		this.releaseName = map.get("MovieReleaseName");
		this.downloadLink = map.get("ZipDownloadLink");
		this.languageId = map.get("SubLanguageID");
		this.languageName = langList.getLanguageName(this.languageId,
				languageIndex);
		this.flagResId = langList.getFlagResource(this.languageId, languageIndex);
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

	public int getLanguageIndex() {
		return languageIndex;
	}

	public int getFlagResId() {
		return flagResId;
	}
}
