/* Stand-in for the maker's screen model library (not the real one), written from Screen Merger's calls. */
package de.dalrivex.screen.model.core;

import org.eclipse.emf.common.util.EList;

public class NotebookLayout extends Element {
    public EList<NotebookPane> getNotebookPanes() {
        return get("notebookPanes");
    }
}
