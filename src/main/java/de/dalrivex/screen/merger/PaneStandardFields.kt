/*
 * Processing event reporting how many standard fields a pane has, adding a keep-it suggestion when
 * it has none.
 */
package de.dalrivex.screen.merger

data class PaneStandardFields(val standardFields: List<Field>) : ProcessingEvent {
    /**
     * The suggestion's leading newline makes a blank line that prependIndent fills with spaces,
     * which removeAllTrailingBlanks trims away again.
     */
    override fun toString() =
        if (standardFields.isNotEmpty()) {
            "- It contains ${standardFields.size} standard fields.".prependIndent("      ")
        } else {
            "- It contains no standard fields.".prependIndent("      ") +
                    "\n-> This is a unique custom pane. Keep it!"
                        .prependIndent("        ").removeAllTrailingBlanks()
        }
}
