/* Stand-in for the maker's screen model library (not the real one), written from Screen Merger's calls. */
package de.dalrivex.screen.model.screen;

import de.dalrivex.screen.model.ModelObject;
import de.dalrivex.screen.model.schema.VartabEntry;

public class MenuItem extends ModelObject {
    public VartabEntry getVariable() {
        return get("variable");
    }
}
