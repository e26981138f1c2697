/* Stand-in for the maker's screen model library (not the real one), written from Screen Merger's calls. */
package de.dalrivex.screen.model.messages;

import de.dalrivex.screen.model.ModelObject;

/** A label text in one language, found by its key. */
public class MessageEntry extends ModelObject {
    public String getKey() {
        return get("key");
    }

    public void setKey(String key) {
        set("key", key);
    }

    public String getLabelValue() {
        return get("labelValue");
    }

    public void setLabelValue(String labelValue) {
        set("labelValue", labelValue);
    }

    public String getViewLanguage() {
        return get("viewLanguage");
    }

    public void setViewLanguage(String viewLanguage) {
        set("viewLanguage", viewLanguage);
    }
}
