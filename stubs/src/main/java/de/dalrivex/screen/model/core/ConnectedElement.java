/* Stand-in for the maker's screen model library (not the real one), written from Screen Merger's calls. */
package de.dalrivex.screen.model.core;

import de.dalrivex.screen.model.schema.VartabEntry;

/** An element that shows a field: the field's {@link VartabEntry} lies in it. */
public abstract class ConnectedElement extends Element {
    public VartabEntry getVariable() {
        return get("variable");
    }

    public String getScope() {
        return get("scope");
    }

    public AccessType getAccessType() {
        return get("accessType");
    }

    public boolean isRequired() {
        return get("required");
    }

    public int getDimX() {
        return get("dimX");
    }

    public int getDimY() {
        return get("dimY");
    }
}
