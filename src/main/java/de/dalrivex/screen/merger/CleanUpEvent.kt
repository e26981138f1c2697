/*
 * Singleton event whose text is a heading for clean-up actions, indented by two spaces.
 */
package de.dalrivex.screen.merger

data object CleanUpEvent : ProcessingEvent {

    override fun toString(): String {
        return "Clean up actions:".prependIndent("  ")
    }
}
