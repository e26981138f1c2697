/* Stand-in for the maker's screen model library (not the real one), written from Screen Merger's calls. */
package de.dalrivex.screen.model.core;

import org.eclipse.emf.common.util.EList;

public abstract class ElementContainer extends Element {
    public EList<Element> getElements() {
        return get("elements");
    }
}
