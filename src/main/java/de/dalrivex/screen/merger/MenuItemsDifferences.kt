/*
 * Per-menu item comparison result holding added and removed items, plus a helper that derives
 * rename candidates from their fields.
 */
package de.dalrivex.screen.merger

import de.dalrivex.screen.model.screen.MenuItem

data class MenuItemsDifferences(
        val addedMenuItems: List<MenuItem>,
        val removedMenuItems: List<MenuItem>
) {

    fun containsDifferences(): Boolean =
            addedMenuItems.isNotEmpty() || removedMenuItems.isNotEmpty()

    /**
     * Passes the fields of the added and removed items as sets, so duplicate fields collapse
     * before matching.
     */
    fun renamedFields(): Map<Field, Field> =
            identifyRenamedFields(
                    addedMenuItems.map(MenuItem::field).toSet(),
                    removedMenuItems.map(MenuItem::field).toSet()
            )

}
