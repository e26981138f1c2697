package de.dalrivex.screen.merger

import de.dalrivex.screen.model.core.NotebookPane
import de.dalrivex.screen.model.core.Table
import org.eclipse.emf.ecore.EObject

data class ProcessingEvents(
    val table: Table,
    val removed: TableFieldsRemoved,
    val shared: TableFieldsShared,
    val onlyInStandard: TableFieldsOnlyInStandard,
    val copied: TableFieldsCopied,
) {
    fun listEvents(): List<ProcessingEvent> {
        // Reported changes always come in the order copied, removed, only-in-standard, and empty
        // ones are omitted.
        val events: List<ProcessingEvent> = listOfNotNull(
            copied.takeIf { it.fields.isNotEmpty() },
            removed.takeIf { it.fields.isNotEmpty() },
            onlyInStandard.takeIf { it.fields.isNotEmpty() },
        )
        // Without any change nothing is reported, not even the table header or the shared fields.
        return if (events.isEmpty()) {
            events
        } else {
            // The header with the pane label comes first, and shared fields appear only alongside
            // actual changes.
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
            (tableContainer as NotebookPane).paneLabelText()
        } else {
            ""
        }
    }
}

const val SUGGESTION_MARKER = "->"

/**
 * Each nesting level adds two spaces, e.g. INDENT_LIST_ITEM is eight spaces.
 */
private const val INDENT_FRAME = "  "
private const val INDENT_PANE = INDENT_FRAME + "  "
private const val INDENT_LIST = INDENT_PANE + "  "
private const val INDENT_LIST_ITEM = INDENT_LIST + "  "
private const val INDENT_LIST_ITEM_LIST = INDENT_LIST_ITEM + "  "

/**
 * An empty list yields an empty string; otherwise every line loses trailing blanks and the text
 * ends with one newline.
 */
fun List<ProcessingEvent>.report(): String {
  var result = ""
  if (isNotEmpty()) {
    result = sanitizeEvents().joinToString("\n").removeAllTrailingBlanks() + "\n"
  }
  return result
}

/**
 * Drops every [FrameInit] that is directly followed by a [FrameInit], [MenuInit] or [CleanUpEvent]
 * as well as a trailing [FrameInit], and cancels a [SuggestionNotebookLayoutRemoved] against the
 * preceding [NotebookLayoutCreate] events.
 */
private fun List<ProcessingEvent>.sanitizeEvents(): List<ProcessingEvent> {
  val sanitizedEvents = mutableListOf<ProcessingEvent>()
  forEach {
    // This cancels only when the last kept event is a NotebookLayoutCreate; otherwise the
    // suggestion is kept.
    if (it is SuggestionNotebookLayoutRemoved &&
      sanitizedEvents.lastOrNull() is NotebookLayoutCreate
    ) {
      // drop the SuggestionNotebookLayoutRemoved event and up to two preceding NotebookLayoutCreate events
      sanitizedEvents.removeRelatedNotebookLayoutCreateEvents()
    } else if (it is FrameInit || it is MenuInit || it is CleanUpEvent) {
      if (sanitizedEvents.lastOrNull() is FrameInit) {
        // the last event in [sanitizedEvents] is superfluous, so remove it
        sanitizedEvents.removeLast()
      }
      sanitizedEvents.add(it)
    } else {
      sanitizedEvents.add(it)
    }
  }

  // remove any FrameInit event occurring as the last one
  if (sanitizedEvents.lastOrNull() is FrameInit) {
    sanitizedEvents.removeLast()
  }

  // add an event marking that no substantial processing events occurred if the list contains only
  // ScreenInit
  if (sanitizedEvents.size == 1 && sanitizedEvents.first() is ScreenInit) {
    sanitizedEvents.add(NoEventsEvent)
  }

  return sanitizedEvents
}

fun String.removeAllTrailingBlanks(): String {
  // lines() splits on any line break, so the result always uses plain "\n" separators.
  return lines().joinToString("\n") { it.trimEnd() }
}

/**
 * The caller ensures the last element is a NotebookLayoutCreate; at most two elements are removed.
 */
private fun MutableList<ProcessingEvent>.removeRelatedNotebookLayoutCreateEvents() {
  removeLast()
  if (lastOrNull() is NotebookLayoutCreate) {
    removeLast()
  }
}
