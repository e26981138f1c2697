/* Stand-in for the maker's screen model library (not the real one), written from Screen Merger's calls. */
package de.dalrivex.screen.model.screen;

import de.dalrivex.screen.model.ModelObject;
import org.eclipse.emf.common.util.EList;

/** The menus of a screen. */
public class Popups extends ModelObject {
    public EList<Popup> getPopup() {
        return get("popup");
    }
}
