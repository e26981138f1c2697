/*
 * Builds the report text for fields that exist in both the standard and the customized table.
 * toString writes a header with the pair count, then one indented line per pair. Each line ends
 * with the attributes whose values differ. reportDifferingAttributes compares label, accessType,
 * required and dimX as strings, and changedAttributeTextOrNull drops the ones that match.
 */
package de.dalrivex.screen.merger

import de.dalrivex.screen.model.core.Column

data class TableFieldsShared(val fieldsPair: Set<FieldPair>) : ProcessingEvent {

    override fun toString(): String {

        val fieldsCount = fieldsPair.size
        // A count of exactly 1 takes the singular wording; 0 or more than 1 takes the plural, as
        // in "0 fields are".
        val fieldString = if (fieldsCount == 1) {
            "field is"
        } else {
            "fields are"
        }

        return "- $fieldsCount $fieldString shared between the standard and the customized table."
            .prependIndent("      ") +
                "\n" +
                fieldsPair.joinToString("\n") { fieldPair ->
                    (fieldPair.standardField.augmentedName() +
                            reportDifferingAttributes(fieldPair.standardField, fieldPair.customizedField))
                        .prependIndent("          ")
                }
    }

    private fun reportDifferingAttributes(standardField: Field, customizedField: Field): String {

        // Both fields must carry layoutAttributes, or these assertions throw a
        // NullPointerException.
        val standardAttributes = standardField.layoutAttributes!!
        val customizedAttributes = customizedField.layoutAttributes!!

        val attributes = listOfNotNull(
            changedAttributeTextOrNull(
                "label", columnLabel(standardField), columnLabel(customizedField)
            ), changedAttributeTextOrNull(
                "accessType",
                standardAttributes.accessType.toString(),
                customizedAttributes.accessType.toString()
            ), changedAttributeTextOrNull(
                "required", standardAttributes.required.toString(), customizedAttributes.required.toString()
            ), changedAttributeTextOrNull(
                "dimX", standardAttributes.dimX.toString(), customizedAttributes.dimX.toString()
            )
        )

        return if (attributes.isNotEmpty()) {
            // For example, if only required changes from true to false, this yields " (to use
            // customized attributes: required: true -> false)".
            attributes.joinToString(", ", " (to use customized attributes: ", ")")
        } else {
            ""
        }
    }

    // Empty when the field lies in no column; a missing label is rendered as "null".
    private fun columnLabel(field: Field): String {
        val column: Column? = field.containingColumnOrNull()
        return column?.let { it.label?.labelValue.toString() } ?: ""
    }

    private fun changedAttributeTextOrNull(name: String, standard: String, customized: String): String? {
        // Values are compared in their string form, so two values that print the same count as
        // unchanged.
        return when (standard) {
            customized -> {
                null
            }

            else -> {
                "$name: $standard -> $customized"
            }
        }
    }
}
