/*
 * Compares the field sets of a customized pane and a standard pane using set differences and
 * intersections. Each derived value is lazy, so it is computed once on first read, and many build
 * on others; for example, fieldsOnlyInStandardPane feeds both the ratio check and the
 * renamed-field lookup.
 */
package de.dalrivex.screen.merger

data class CorrespondingFieldLists(
    val customizedPaneFields: Set<Field>,
    val standardPaneFields: Set<Field>
) {

    val customizedPaneStandardFields: Set<Field> by lazy {
        customizedPaneFields.filter { field -> !field.isCustom }.toSet()
    }

    val customizedPaneIndividualFields: Set<Field> by lazy {
        customizedPaneFields.filter { field -> field.isCustom }.toSet()
    }

    val customizedPaneHasIndividualFields: Boolean by lazy {
        !customizedPaneIndividualFields.isEmpty()
    }

    /**
     * Keeps only fields found in both panes whose layout attributes differ between the customized
     * and the standard instance.
     */
    val customizedPaneFieldsWithModifiedAttributes: Set<FieldPair> by lazy {
        commonStandardFields.map { createFieldPair(it) }
            .filter { it.customizedField.layoutAttributes != it.standardField.layoutAttributes }.toSet()
    }

    val customizedPaneHasMoreFields: Boolean by lazy {
        !(customizedPaneFields - standardPaneFields).isEmpty()
    }

    val customizedPaneHasFieldsWithModifiedAttributes: Boolean by lazy {
        !customizedPaneFieldsWithModifiedAttributes.isEmpty()
    }

    val fieldsOnlyInStandardPane: Set<Field> by lazy {
        // Fields inside a standard-pane table column are excluded, so they never count as missing
        // from the customized pane.
        standardPaneFields - customizedPaneFields - fieldsInStandardPaneTable
    }

    val commonStandardFields: Set<Field> by lazy {
        standardPaneFields.intersect(customizedPaneFields)
    }


    val standardPaneFieldsAreSubsetOfCustomPaneStandardFields: Boolean by lazy {
        // True when every standard-pane field also appears among the customized pane's standard
        // fields and the customized pane has extra standard fields as well.
        uniqueStandardPaneFields.isEmpty() and !uniqueCustomizedPaneStandardFields.isEmpty()
    }

    val standardPaneFieldsAreSupersetOfCustomPaneFields: Boolean by lazy {
        uniqueCustomizedPaneStandardFields.isEmpty() and !fieldsOnlyInStandardPane.isEmpty()
    }
    val panesShareManyFieldsButStandardAddsMore: Boolean by lazy {
        !commonStandardFields.isEmpty() &&
            !fieldsOnlyInStandardPane.isEmpty() && (commonStandardFields.size / fieldsOnlyInStandardPane.size) > 1
    }

    val standardFieldsAreTheSameInBothPanes: Boolean by lazy {
        customizedPaneStandardFields == standardPaneFields
    }

    val fieldsInStandardPaneTable: Set<Field> by lazy {
        standardPaneFields.filter { field -> field.containingColumnOrNull() != null }.toSet()
    }

    private val uniqueCustomizedPaneStandardFields: Set<Field> by lazy {
        customizedPaneStandardFields - standardPaneFields
    }

    private val uniqueStandardPaneFields: Set<Field> by lazy {
        standardPaneFields - customizedPaneStandardFields
    }

    private fun createFieldPair(field: Field): FieldPair {
        val customizedField = customizedPaneFields.first { it == field }
        val standardField = standardPaneFields.first { it == field }
        return FieldPair(customizedField, standardField)
    }

    val renamedFields by lazy {
        identifyRenamedFields(customizedPaneStandardFields, fieldsOnlyInStandardPane)
    }

}
