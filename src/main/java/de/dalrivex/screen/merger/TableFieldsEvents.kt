/*
 * Processing events that report table fields which differ between the customized and the standard
 * table. Each event renders its field list through the private reportTableFields formatter,
 * supplying its own singular and plural wording.
 */
package de.dalrivex.screen.merger

data class TableFieldsRemoved(val fields: List<Field>) : ProcessingEvent {
    /**
     * Singular wording is used only for exactly one field, so an empty list reads "- 0 fields
     * ...". Two fields give a header indented six spaces, followed by each augmented name on its
     * own line indented ten.
     */
    override fun toString() = reportTableFields(
        fields,
        "field was removed from the customized table because it no longer exists:",
        "fields were removed from the customized table because they no longer exist:"
    )
}

data class TableFieldsOnlyInStandard(val fields: List<Field>) : ProcessingEvent {
    override fun toString() = reportTableFields(
        fields,
        "field exists only in the standard table:",
        "fields exist only in the standard table:"
    )
}

data class TableFieldsCopied(val fields: List<Field>) : ProcessingEvent {
    override fun toString() = reportTableFields(
        fields,
        "field of the customized table was copied to the front of the standard table:",
        "fields of the customized table were copied to the front of the standard table:"
    )
}

// Reports the fields in the style of [TableFieldsShared].
private fun reportTableFields(fields: List<Field>, singularText: String, pluralText: String): String =
    "- ${fields.size} ${if (fields.size == 1) singularText else pluralText}".prependIndent("      ") +
        "\n" +
        fields.joinToString("\n") { it.augmentedName().prependIndent("          ") }
