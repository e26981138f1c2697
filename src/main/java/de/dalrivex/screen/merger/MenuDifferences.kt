/*
 * Holds the menu-level result of comparing two screens: added menus, removed menus, and item
 * differences for each menu.
 */
package de.dalrivex.screen.merger

import de.dalrivex.screen.model.screen.Popup

data class MenuDifferences(
        val addedMenus: List<Popup>,
        val removedMenus: List<Popup>,
        val menusToMenuItemDifferencesMap: Map<Popup, MenuItemsDifferences>) {

    /**
     * True if any of the three collections is non-empty; a map entry counts even when its own item
     * differences are empty.
     */
    fun containsDifferences() = addedMenus.isNotEmpty()
            || removedMenus.isNotEmpty()
            || menusToMenuItemDifferencesMap.isNotEmpty()

}
