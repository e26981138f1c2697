/*
 * Event listing items that a menu has in the customized screen but not in the standard one; an
 * item's line gets an extra note when the renamed-field map holds an entry for its field.
 */
package de.dalrivex.screen.merger

import de.dalrivex.screen.model.screen.MenuItem
import de.dalrivex.screen.model.screen.Popup

data class MenuItemsAdded(val menu: Popup, val menuItemsList: List<MenuItem>, val renamedFields: Map<Field, Field>) : ProcessingEvent {

    /**
     * Looks up the field as a key; a hit yields a note naming the mapped previous field, and a
     * miss yields an empty string.
     */
    private fun reportPotentialRenaming(newField: Field, renamedFieldsMap: Map<Field, Field>): String {
        return renamedFieldsMap[newField]?.let { prevField ->
            " (may have been renamed from '${prevField.augmentedName()}')"
        } ?: ""
    }

    /**
     * Header indented six spaces, then one eight-space line per item; an empty list leaves only a
     * trailing newline.
     */
    override fun toString(): String =
            "- In menu '${menu.id}', items that exist in the customized screen but not in the standard screen are added:"
                    .prependIndent("      ") + "\n" + menuItemsList.joinToString(separator = "\n") { menuItem ->
                (menuItem.field.augmentedName() + reportPotentialRenaming(menuItem.field, renamedFields)).prependIndent("        ")
            }

}
