/*
 * Builds the report text for a merged table, naming the pane only when its label is non-empty and
 * indenting the whole block by two spaces.
 */
package de.dalrivex.screen.merger

data class TableInit(
    val containingPaneLabel: String
) : ProcessingEvent {

    override fun toString(): String {
        return buildString {
            appendLine("Table")
            append("  Both screens contained a table that was merged into one table")

            if (containingPaneLabel.isNotEmpty()) {
                append(" (in pane [$containingPaneLabel])")
            }

            append(".")

        }.prependIndent("  ")
    }
}
