/*
 * Event for a screen that had no NotebookLayout and got one. Its three lines are indented four,
 * six and eight spaces and name the pane holding the original content.
 */
package de.dalrivex.screen.merger

import de.dalrivex.screen.merger.config.ORIGINAL_CONTENT_PANE_LABEL

data class NotebookLayoutCreate(val screenType: String) : ProcessingEvent {
    override fun toString(): String =
        "The $screenType screen does not have a NotebookLayout and therefore no panes to compare.".prependIndent("    ") +
            "\n" + "- A layout has been created and the original screen content has been moved to a pane named [$ORIGINAL_CONTENT_PANE_LABEL].".prependIndent("      ") +
            "\n" + "-> Remove it if the revised screen only has one pane in this layout.".prependIndent("        ")
}
