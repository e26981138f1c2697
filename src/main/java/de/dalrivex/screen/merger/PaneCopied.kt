/*
 * Event for a pane copied from the customized screen into the upgraded standard screen. It is
 * reported as three lines with growing indentation.
 */
package de.dalrivex.screen.merger

import de.dalrivex.screen.model.core.NotebookPane

data class PaneCopied(val pane: NotebookPane) : ProcessingEvent {
    override fun toString(): String {
        // A pane with scope "x" shows its label followed by " [x]". Without a scope, only the
        // label appears.
        val paneLabel = buildString {
            append(pane.paneLabelText())
            pane.scope?.let { append(" [$it]") }
        }
        return "Pane [$paneLabel] was copied to the upgraded standard screen.".prependIndent("    ") +
            "\n" + "- A marker '+' was appended to the pane label to indicate that it was copied from a customized screen.".prependIndent("      ") +
            "\n" + "-> Remove it after the pane has been revised.".prependIndent("        ")
    }
}
