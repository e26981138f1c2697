/* Stand-in for the maker's screen model library (not the real one), written from Screen Merger's calls. */
package de.dalrivex.screen.model.schema;

import de.dalrivex.screen.model.ModelObject;
import org.eclipse.emf.common.util.EList;

/** The fields that the ERP has for a screen. */
public class Variables extends ModelObject {
    public EList<VartabEntry> getEntries() {
        return get("entries");
    }
}
