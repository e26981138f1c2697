/* Stand-in for the maker's screen model library (not the real one), written from Screen Merger's calls. */
package de.dalrivex.screen.model.core;

public class CoreFactory {
    public static final CoreFactory eINSTANCE = new CoreFactory();

    public Frame createFrame() {
        return new Frame();
    }

    public GridLayout createGridLayout() {
        return new GridLayout();
    }

    public Cell createCell() {
        return new Cell();
    }

    public NotebookLayout createNotebookLayout() {
        return new NotebookLayout();
    }

    public NotebookPane createNotebookPane() {
        return new NotebookPane();
    }
}
