/* Stand-in for the maker's EDP library and the ERP behind it (not the real ones), written from Screen Merger's calls. */
package de.dalrivex.ceks.jedp;

/** The language of the ERP's variable names. */
public enum EDPVariableLanguage {
    GERMAN("de");

    private final String langCode;

    EDPVariableLanguage(String langCode) {
        this.langCode = langCode;
    }

    public String getLangCode() {
        return langCode;
    }
}
