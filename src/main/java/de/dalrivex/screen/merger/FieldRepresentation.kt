/*
 * Removes fields from the screen model and matches removed fields to added ones as likely renames.
 * Removal walks up from the ERP entry to its ConnectedElement and removes that element from the
 * enclosing ElementContainer. A rename is only accepted when exactly one candidate passes every
 * name and type rule.
 */
package de.dalrivex.screen.merger

import de.dalrivex.screen.model.core.Column
import de.dalrivex.screen.model.core.ConnectedElement
import de.dalrivex.screen.model.core.ElementContainer

fun List<Field>.removeAllUnsupportedFields(invalidFields: List<Field>): ProcessingEvent? {
    // contains uses Field equality, so a field is removed when an invalid field has the same name
    // and table flag. An empty result gives null instead of a FieldsRemoved event.
    return this.filter { invalidFields.contains(it) }
        .onEach {
            it.removeFromContainingObject()
        }.let { removedFields ->
            if (removedFields.any()) FieldsRemoved(removedFields)
            else null
        }
}

/**
 * Only works if `erpField` is set
 *
 * @receiver Field
 * @return removed Field
 */
fun Field.removeFromContainingObject(): Field {
    check(erpField != null) { "This only works if `erpField` is set." }
    // If the entry's container is not a ConnectedElement, parent is null and nothing is removed,
    // but the field is still returned.
    val parent = erpField?.eContainer() as? ConnectedElement
    val grandParent = parent?.eContainer() as ElementContainer?
    grandParent?.remove(parent)
    return this
}

fun Field.containingColumnOrNull() = (erpField?.eContainer() as? ConnectedElement)?.eContainer() as? Column

fun identifyRenamedFields(removedFields: Set<Field>, addedFields: Set<Field>): Map<Field, Field> {
    return removedFields.mapNotNull { removedField ->
        val addedField = addedFields.singleOrNull { mayBeRenamedFrom(it, removedField) }
        if (addedField != null) Pair(removedField, addedField)
        else null
    }.toMap()
}

private fun fieldsAreNotCustom(addedField: Field, removedField: Field) =
    !addedField.isCustom && !removedField.isCustom

private fun fieldsAreOfSameTableType(addedField: Field, removedField: Field) =
    addedField.isTableField == removedField.isTableField

private fun fieldNamesAreMappable(addedField: Field, removedField: Field): Boolean = when {
    addedField.name.contains(removedField.name) -> true
    removedField.name.contains(addedField.name) -> true
    // For example, "preis" maps to "preisNetto" because one name contains the other, and
    // "numKunde" maps to "nummer" through this prefix rule.
    removedField.name.startsWith("num") && addedField.name == "nummer" -> true
    else -> false
}

private fun mayBeRenamedFrom(addedField: Field, removedField: Field) =
    fieldsAreNotCustom(addedField, removedField) &&
            fieldsAreOfSameTableType(addedField, removedField) &&
            fieldNamesAreMappable(addedField, removedField)
