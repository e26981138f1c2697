/* Stand-in for the maker's screen model library (not the real one), written from Screen Merger's calls. */
package de.dalrivex.screen.model.schema;

import de.dalrivex.screen.model.ModelObject;

/** A field of the ERP's variable table. */
public class VartabEntry extends ModelObject {
    public String getName() {
        return get("name");
    }

    public void setName(String name) {
        set("name", name);
    }

    public boolean isTableEntry() {
        return get("tableEntry");
    }

    public void setTableEntry(boolean tableEntry) {
        set("tableEntry", tableEntry);
    }
}
