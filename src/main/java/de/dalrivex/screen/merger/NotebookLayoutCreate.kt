package de.dalrivex.screen.merger

data class NotebookLayoutCreate(val screenType: String) : ProcessingEvent {
    override fun toString(): String =
        "The $screenType screen does not have a NotebookLayout and therefore no panes to compare.".prependIndent("    ") +
            "\n" + "- A layout has been created and the original screen content has been moved to a pane named [<original content>].".prependIndent("      ") +
            "\n" + "-> Remove it if the revised screen only has one pane in this layout.".prependIndent("        ")
}
