/*
 * Event listing the fields of a menu's items that were dropped because they reference standard
 * fields that do not exist.
 */
package de.dalrivex.screen.merger

import de.dalrivex.screen.model.screen.Popup

data class MenuItemsInvalid(
        val menu: Popup,
        val fields: List<Field>
) : ProcessingEvent {
    /**
     * Header indented six spaces, then each field name on its own line indented eight spaces.
     */
    override fun toString(): String {
        return "- In menu '${menu.id}', items referencing non-existing standard fields have been removed:"
                .prependIndent("      ") + "\n" + fields.joinToString(separator = "\n") { it.augmentedName().prependIndent("        ") }
    }

}
