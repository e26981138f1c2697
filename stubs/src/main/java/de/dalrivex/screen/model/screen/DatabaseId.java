/* Stand-in for the maker's screen model library (not the real one), written from Screen Merger's calls. */
package de.dalrivex.screen.model.screen;

import de.dalrivex.screen.model.ModelObject;

/** The id of a database screen: its number and priority. */
public abstract class DatabaseId extends ModelObject {
    public int getScreenNumber() {
        return get("screenNumber");
    }

    public void setScreenNumber(int screenNumber) {
        set("screenNumber", screenNumber);
    }

    public String getPriority() {
        return get("priority");
    }

    public void setPriority(String priority) {
        set("priority", priority);
    }

    public boolean isStandard() {
        return get("standard");
    }

    public void setStandard(boolean standard) {
        set("standard", standard);
    }
}
