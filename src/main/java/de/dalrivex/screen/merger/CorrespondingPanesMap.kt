/*
 * Looks up the pane pairs for a customized pane and throws IllegalStateException instead of
 * returning null when the pane has no entry.
 */
package de.dalrivex.screen.merger

import de.dalrivex.screen.model.core.NotebookPane

data class CorrespondingPanesMap(val correspondingPanesMap: Map<NotebookPane, List<CorrespondingPanes>>) {
    operator fun get(customizedPane: NotebookPane): List<CorrespondingPanes> {
        return correspondingPanesMap[customizedPane] ?: throw IllegalStateException("Corresponding panes have not been initialized for $this")
    }

}
