/*
 * Pairs a customized pane with a standard one and builds their field comparison eagerly from the
 * fields each pane references.
 */
package de.dalrivex.screen.merger

import de.dalrivex.screen.model.core.NotebookPane

data class CorrespondingPanes(
    val customizedPane: NotebookPane,
    val standardPane: NotebookPane
) {
    val fieldLists: CorrespondingFieldLists = CorrespondingFieldLists(customizedPane.referencedFields().toSet(), standardPane.referencedFields().toSet())
}
