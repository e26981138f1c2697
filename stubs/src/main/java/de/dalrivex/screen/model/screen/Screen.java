/* Stand-in for the maker's screen model library (not the real one), written from Screen Merger's calls. */
package de.dalrivex.screen.model.screen;

import de.dalrivex.screen.model.ModelObject;
import de.dalrivex.screen.model.core.Frame;
import de.dalrivex.screen.model.schema.Variables;
import org.eclipse.emf.common.util.EList;

public class Screen extends ModelObject {
    public EList<Frame> getFrames() {
        return get("frames");
    }

    /** The screen's menus; a screen whose file has none gets empty ones. */
    public Popups getPopups() {
        if (get("popups") == null) {
            set("popups", new Popups());
        }
        return get("popups");
    }

    public DatabaseId getId() {
        return get("id");
    }

    public void setId(DatabaseId id) {
        set("id", id);
    }

    public Variables getVariables() {
        return get("variables");
    }

    public void setVariables(Variables variables) {
        set("variables", variables);
    }

    public String getViewLanguage() {
        return get("viewLanguage");
    }
}
