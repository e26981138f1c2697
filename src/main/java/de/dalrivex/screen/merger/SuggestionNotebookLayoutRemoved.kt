/*
 * Suggestion event saying that the single-pane layout labelled ORIGINAL_CONTENT_PANE_LABEL was
 * removed again, indented eight spaces.
 */
package de.dalrivex.screen.merger

import de.dalrivex.screen.merger.config.ORIGINAL_CONTENT_PANE_LABEL

data object SuggestionNotebookLayoutRemoved : ProcessingEvent {
    override fun toString(): String =
        ("$SUGGESTION_MARKER The layout with the single pane [$ORIGINAL_CONTENT_PANE_LABEL] was removed again " +
            "because no customized pane was copied into it.").prependIndent("        ")
}
