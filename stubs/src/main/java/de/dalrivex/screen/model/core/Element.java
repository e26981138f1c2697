/* Stand-in for the maker's screen model library (not the real one), written from Screen Merger's calls. */
package de.dalrivex.screen.model.core;

import de.dalrivex.screen.model.ModelObject;
import org.eclipse.emf.ecore.util.EcoreUtil;

public abstract class Element extends ModelObject {
    /** Removes a direct child from the list that holds it: 0 when done, 1 when it is not a child of this element. */
    public int remove(Element child) {
        if (child.eContainer() != this) {
            return 1;
        }
        EcoreUtil.remove(child);
        return 0;
    }
}
