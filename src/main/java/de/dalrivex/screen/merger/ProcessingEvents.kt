package de.dalrivex.screen.merger

import de.dalrivex.screen.model.core.NotebookPane
import de.dalrivex.screen.model.core.Table
import org.eclipse.emf.ecore.EObject

private data class ProcessingEvents(
    val table: Table,
    val removed: TableFieldsRemoved,
    val shared: TableFieldsShared,
    val onlyInStandard: TableFieldsOnlyInStandard,
    val copied: TableFieldsCopied,
) {
    fun listEvents(): List<ProcessingEvent> {
        val events: List<ProcessingEvent> = listOfNotNull(
            copied.takeIf { it.fields.isNotEmpty() },
            removed.takeIf { it.fields.isNotEmpty() },
            onlyInStandard.takeIf { it.fields.isNotEmpty() },
        )
        return if (events.isEmpty()) {
            events
        } else {
            listOf(TableInit(findContainingPaneLabel(table))) +
                    listOfNotNull(shared.takeIf { it.fieldsPair.isNotEmpty() }) + events
        }
    }

    private fun findContainingPaneLabel(table: Table): String {
        var tableContainer: EObject? = table.eContainer()
        // find the containing pane for later printing it's label text
        while (tableContainer != null && tableContainer !is NotebookPane) {
            tableContainer = tableContainer.eContainer()
        }
        // not all tables are in a pane
        return if (tableContainer != null) {
            paneLabelText(tableContainer as NotebookPane)
        } else {
            ""
        }
    }
}
