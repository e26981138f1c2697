/* Stand-in for the maker's screen model library (not the real one), written from Screen Merger's calls. */
package de.dalrivex.screen.model.screen.impl;

import de.dalrivex.screen.model.screen.DatabaseId;

/** A {@link DatabaseId} with the ERP database and group that the screen belongs to. */
public class DatabaseIdImpl extends DatabaseId {
    public int getNumber() {
        return get("number");
    }

    public void setNumber(int number) {
        set("number", number);
    }

    public int getGroup() {
        return get("group");
    }

    public void setGroup(int group) {
        set("group", group);
    }

    public String getNumberName() {
        return get("numberName");
    }

    public void setNumberName(String numberName) {
        set("numberName", numberName);
    }

    public String getGroupName() {
        return get("groupName");
    }

    public void setGroupName(String groupName) {
        set("groupName", groupName);
    }
}
