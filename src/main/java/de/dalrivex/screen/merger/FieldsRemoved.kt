/*
 * Event listing removed standard fields as indented lines below an indented heading.
 */
package de.dalrivex.screen.merger

data class FieldsRemoved(val removedFields: List<Field>) : ProcessingEvent {
    override fun toString(): String =
        "- Some standard fields had to be removed because they no longer exist:".prependIndent("      ") +
                "\n" +
                removedFields.joinToString("\n") { it.augmentedName().prependIndent("        ") }
}
