/* Stand-in for the maker's screen model library (not the real one), written from Screen Merger's calls. */
package de.dalrivex.screen.model.core;

public class NotebookPane extends ElementContainer implements HasMessage {
    public String getScope() {
        return get("scope");
    }
}
