/* Stand-in for the maker's EDP library and the ERP behind it (not the real ones), written from Screen Merger's calls. */
package de.dalrivex.screen.api.edp;

import de.dalrivex.screen.model.screen.impl.DatabaseIdImpl;

/** What the ERP knows about one screen priority: its id and the language of its variables. */
public class ScreenInformation {
    private final DatabaseIdImpl screenId;
    private final String language;

    public ScreenInformation(DatabaseIdImpl screenId, String language) {
        this.screenId = screenId;
        this.language = language;
    }

    public DatabaseIdImpl getScreenId() {
        return screenId;
    }

    public String getLanguage() {
        return language;
    }
}
