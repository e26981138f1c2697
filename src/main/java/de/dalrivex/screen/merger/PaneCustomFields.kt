/*
 * Processing event that renders a pane's custom fields as an indented report line, followed by
 * each field's augmented name indented further.
 */
package de.dalrivex.screen.merger

data class PaneCustomFields(
    val customFields: List<Field>
) : ProcessingEvent {
    override fun toString(): String =
        if (customFields.isEmpty()) {
            "- It contains no custom fields.".prependIndent("      ")
        } else {
            val size = customFields.size
            // Singular only for exactly one field, so size 3 prints "3 custom fields:".
            val str = if (size == 1) "field" else "fields"
            "- It contains $size custom $str:".prependIndent("      ") + "\n" + customFields.joinToString("\n") {
                it.augmentedName().prependIndent("          ")
            }
        }
}
