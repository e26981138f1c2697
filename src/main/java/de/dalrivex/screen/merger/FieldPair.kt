/*
 * Pairs a customized field with its standard counterpart. The init checks ensure both have layout
 * attributes, so toString's non-null assertions hold.
 */
package de.dalrivex.screen.merger

data class FieldPair(val customizedField: Field, val standardField: Field) {
    init {
        requireNotNull(customizedField.layoutAttributes)
        requireNotNull(standardField.layoutAttributes)
    }

    override fun toString() = buildString {
        append(customizedField.augmentedName() + " ")
        append(
            customizedField.layoutAttributes!!
                .reportDifferingAttributesInStandard(standardField.layoutAttributes!!)
        )
    }
}
