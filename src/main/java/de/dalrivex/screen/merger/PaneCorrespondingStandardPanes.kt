/*
 * Nested event listing the corresponding standard panes, formatted by report() and indented deeper
 * than its heading line.
 */
package de.dalrivex.screen.merger

data class PaneCorrespondingStandardPanes(val correspondingStandardPanes: List<CorrespondingPanes>) : ProcessingEvent {
    override fun toString(): String =
        "Of these, some are shared with following standard panes:".prependIndent("        ") + "\n" +
            correspondingStandardPanes.report().prependIndent("          ")
}
