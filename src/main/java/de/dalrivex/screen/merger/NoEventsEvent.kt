/*
 * Singleton event whose text says there is nothing to report, indented two spaces.
 */
package de.dalrivex.screen.merger

data object NoEventsEvent : ProcessingEvent {
    override fun toString(): String =
        "There are no events to report. The screen should work without changes.".prependIndent("  ")
}
