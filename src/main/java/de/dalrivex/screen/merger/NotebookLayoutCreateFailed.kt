/*
 * Singleton event reporting that a missing NotebookLayout could not be created, so processing of
 * that screen stops.
 */
package de.dalrivex.screen.merger

data object NotebookLayoutCreateFailed : ProcessingEvent {
    override fun toString(): String =
        "A screen does not have a NotebookLayout and we couldn't create one. Processing of this screen will be aborted.".prependIndent("  ")
}
