package de.dalrivex.screen.merger

const val SUGGESTION_MARKER = "->"

private const val INDENT_FRAME = "  "
private const val INDENT_PANE = INDENT_FRAME + "  "
private const val INDENT_LIST = INDENT_PANE + "  "
private const val INDENT_LIST_ITEM = INDENT_LIST + "  "
private const val INDENT_LIST_ITEM_LIST = INDENT_LIST_ITEM + "  "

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
  return lines().joinToString("\n") { it.trimEnd() }
}

private fun MutableList<ProcessingEvent>.removeRelatedNotebookLayoutCreateEvents() {
  removeLast()
  if (lastOrNull() is NotebookLayoutCreate) {
    removeLast()
  }
}
