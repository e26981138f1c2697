/* Stand-in for the maker's screen model library (not the real one), written from Screen Merger's calls. */
package de.dalrivex.screen.model.screen;

import de.dalrivex.screen.model.ModelObject;
import org.eclipse.emf.common.util.EList;

/** A menu. */
public class Popup extends ModelObject {
    public String getId() {
        return get("id");
    }

    public EList<MenuItem> getMenuItems() {
        return get("menuItems");
    }
}
