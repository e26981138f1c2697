/*
 * Models a screen field that is identified by its name and table flag, optionally tied to an ERP
 * field entry, a scope and layout attributes. Only name and isTableField are in the primary
 * constructor, so the generated equals and hashCode use only those two; erpField, scope and
 * layoutAttributes do not affect equality. The name, table flag, column label and scope are
 * combined into a debug name. LayoutAttributes are compared to a standard field's attributes to
 * report differences.
 */
package de.dalrivex.screen.merger

import de.dalrivex.screen.model.core.AccessType
import de.dalrivex.screen.model.schema.VartabEntry

/**
 * Represents a field on a screen, initialized by a corresponding ERP field definition.
 * Provides some properties.
 */
data class Field(val name: String, val isTableField: Boolean) {

    /**
     * Copies name and table flag from the entry and then keeps the entry itself, which the column
     * lookup and removal functions need.
     */
    constructor(erpField: VartabEntry) : this(erpField.name, erpField.isTableEntry) {
        this.erpField = erpField
    }

    // The data defined in the ERP system for this field, i.e. from 'vartabf'.
    var erpField: VartabEntry? = null
    // Custom fields are recognized by the name prefix "y".
    val isCustom: Boolean by lazy { name.startsWith("y") }
    /**
     * Set only by the three-argument constructor; when null, augmentedName adds no bracketed
     * suffix.
     */
    private var scope: String? = null
    // Additional name for debugging purposes, marking field as table or inside a column.
    fun augmentedName(): String = buildString {
        if (isTableField) append("table:")
        append(name)
        // The column is found through erpField's containers, so a field without erpField never
        // shows a column label. For example, table field "abc" in column "Qty" with scope "x"
        // gives: table:abc "Qty" [x].
        this@Field.containingColumnOrNull()?.let { column ->
            append(""" "${column.label?.labelValue}"""")
        }
        scope?.let { append(" [$it]") }
    }
    var layoutAttributes: LayoutAttributes? = null


    constructor(erpField: VartabEntry, scope: String?, layoutAttributes: LayoutAttributes) : this(erpField) {
        this.scope = scope
        this.layoutAttributes = layoutAttributes
    }

    data class LayoutAttributes(val accessType: AccessType = AccessType.ANY,
                                    val required: Boolean = false,
                                    val dimX: Int = 0,
                                    val dimY: Int = 0) {
        /**
         * Each differing attribute is reported as "standard -> this". For example, required false
         * in the standard and true here gives "(required: false -> true)". Equal attributes give
         * "()".
         */
        fun reportDifferingAttributesInStandard(standardFieldAttributes: LayoutAttributes): String {
            val attributes = mutableListOf<String>()
            if (accessType != standardFieldAttributes.accessType) attributes.add("accessType: ${standardFieldAttributes.accessType} -> $accessType")
            if (required != standardFieldAttributes.required) attributes.add("required: ${standardFieldAttributes.required} -> $required")
            if (dimX != standardFieldAttributes.dimX) attributes.add("dimX: ${standardFieldAttributes.dimX} -> $dimX")
            if (dimY != standardFieldAttributes.dimY) attributes.add("dimY: ${standardFieldAttributes.dimY} -> $dimY")
            return attributes.joinToString(", ", "(", ")")
        }

        /**
         * Two instances are equal only when all four attributes match, which is the same rule
         * hashCode follows.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (javaClass != other?.javaClass) return false

            other as LayoutAttributes

            if (accessType != other.accessType) return false
            if (required != other.required) return false
            if (dimX != other.dimX) return false
            if (dimY != other.dimY) return false

            return true
        }

        override fun hashCode(): Int {
            var result = accessType.hashCode()
            result = 31 * result + required.hashCode()
            result = 31 * result + dimX
            result = 31 * result + dimY
            return result
        }
    }
}
