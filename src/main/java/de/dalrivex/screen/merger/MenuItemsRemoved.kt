/*
 * Event listing menu items that exist in the standard screen but not in the customized screen,
 * which are kept anyway.
 */
package de.dalrivex.screen.merger

import de.dalrivex.screen.model.screen.MenuItem
import de.dalrivex.screen.model.screen.Popup

data class MenuItemsRemoved(val menu: Popup, val menuItemsList: List<MenuItem>) : ProcessingEvent {

    /**
     * Same layout as the added and invalid events: a six-space header, then one eight-space field
     * name per item, with no rename notes.
     */
    override fun toString(): String =
            "- In menu '${menu.id}', items that exist in the standard screen but not in the customized screen are retained:"
                    .prependIndent("      ") +
                    "\n" + menuItemsList.joinToString(separator = "\n") { it.field.augmentedName().prependIndent("        ") }

}
