/* Stand-in for the maker's screen model library (not the real one), written from Screen Merger's calls. */
package de.dalrivex.screen.model.core;

import java.util.List;
import org.eclipse.emf.common.util.EList;

public class GridLayout extends Element {
    public EList<Cell> getCells() {
        return get("cells");
    }

    public void addCells(List<Cell> cells) {
        getCells().addAll(cells);
    }
}
