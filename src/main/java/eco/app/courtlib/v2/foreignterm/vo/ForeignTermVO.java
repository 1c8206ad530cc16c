package eco.app.courtlib.v2.foreignterm.vo;

/**
 * One foreign legal term: the word (OutWord) and the language it belongs to (Language).
 */
public class ForeignTermVO {

	/** 외국어 용어 */
	private String language;

	/** 언어 구분 */
	private String languageType;

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public String getLanguageType() {
		return languageType;
	}

	public void setLanguageType(String languageType) {
		this.languageType = languageType;
	}
}
