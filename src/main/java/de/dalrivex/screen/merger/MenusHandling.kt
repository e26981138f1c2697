/*
 * Merges menu (popup) differences from a customized screen into a standard screen and reports each
 * step as a processing event. processMenus first compares the two containers: menus are matched by
 * id, and menu items within a shared menu by their field, ignoring items whose field is in the
 * invalid list. The resulting MenuDifferences is applied to the standard container, which is
 * changed in place. Afterwards every menu of the standard container loses its items with invalid
 * fields. Events from both phases are concatenated in that order.
 */
package de.dalrivex.screen.merger

import de.dalrivex.screen.api.xml.ScreenContainer
import de.dalrivex.screen.model.screen.MenuItem
import de.dalrivex.screen.model.screen.Popup

fun processMenus(
    standardScreenContainer: ScreenContainer,
    customizedScreenContainer: ScreenContainer,
    invalidFields: List<Field>
): List<ProcessingEvent> = customizedScreenContainer.computeMenuDifferencesTo(
    standardScreenContainer,
    invalidFields
).let {
    // Applying differences before the purge means menus copied whole from the customized screen,
    // whose items were never filtered, are purged as well.
    standardScreenContainer.applyMenuDifferences(it) +
        standardScreenContainer.removeMenuItemsWithOutdatedFields(invalidFields)
}

fun ScreenContainer.computeMenuDifferencesTo(
    standardScreen: ScreenContainer,
    invalidFields: List<Field>
): MenuDifferences {
    val customizedScreenMenus: List<Popup> = screen.popups.popup
    val standardScreenMenus: List<Popup> = standardScreen.screen.popups.popup
    // Matching is by id only, so a menu present in both screens with different content is not
    // counted as added.
    val addedMenus: List<Popup> = customizedScreenMenus.filterNot {
        standardScreenMenus.containsId(it.id)
    }
    val removedMenus: List<Popup> = standardScreenMenus.filterNot {
        customizedScreenMenus.containsId(it.id)
    }
    // Shared menus are taken from the standard list, so the map keys are the standard screen's own
    // Popup objects, which later receive the appended items.
    val standardScreenMenusThatAreAlsoInCustomizedScreen: List<Popup> = standardScreenMenus.filter {
        customizedScreenMenus.containsId(it.id)
    }

    val menusToMenuItemDifferencesMap: Map<Popup, MenuItemsDifferences> = menusToMenuItemsDifferencesMap(
        standardScreenMenusThatAreAlsoInCustomizedScreen,
        customizedScreenMenus,
        invalidFields
    )

    return MenuDifferences(addedMenus, removedMenus, menusToMenuItemDifferencesMap)
}

/**
 * Drops invalid-field items from both menus before comparing by field, so an invalid item is
 * neither added nor reported as removed. Example: standard fields a, b, x and customized b, c, x
 * with x invalid give add c and remove a.
 */
private fun computeMenuItemDifferencesTo(
    standardScreenMenu: Popup,
    customizedScreenMenu: Popup,
    invalidFields: List<Field>
): MenuItemsDifferences {
    val customizedScreenMenuMenuItems: List<MenuItem> = customizedScreenMenu.menuItems.filterNot {
        it.field in invalidFields
    }
    val thisScreenMenuMenuItems: List<MenuItem> = standardScreenMenu.menuItems.filterNot { it.field in invalidFields }
    val menuItemsToAdd: List<MenuItem> = customizedScreenMenuMenuItems.filterNot {
        thisScreenMenuMenuItems.containsField(it.field)
    }
    val menuItemsToRemove: List<MenuItem> = thisScreenMenuMenuItems.filterNot {
        customizedScreenMenuMenuItems.containsField(it.field)
    }

    return MenuItemsDifferences(menuItemsToAdd, menuItemsToRemove)
}

/**
 * MenuInit is emitted once, first, and only when any difference exists; removed menus, added menus
 * and per-menu item changes follow in that order.
 */
fun ScreenContainer.applyMenuDifferences(menuDifferences: MenuDifferences): List<ProcessingEvent> {
    val processingEvents: MutableList<ProcessingEvent> = mutableListOf()
    if (menuDifferences.containsDifferences()) {
        processingEvents.add(MenuInit)
    }
    if (menuDifferences.removedMenus.isNotEmpty()) {
        processRemovedMenus(processingEvents, menuDifferences.removedMenus)
    }
    if (menuDifferences.addedMenus.isNotEmpty()) {
        processAddedMenus(this, processingEvents, menuDifferences.addedMenus)
    }
    // Entries exist only for shared menus with item changes, so unchanged menus contribute no
    // events here.
    for ((menu, menuItemDifferences) in menuDifferences.menusToMenuItemDifferencesMap) {
        processingEvents.addAll(applyMenuItemDifferencesToStandardScreen(menu, menuItemDifferences))
    }
    return processingEvents
}

private fun applyMenuItemDifferencesToStandardScreen(
    menu: Popup,
    menuItemsDifferences: MenuItemsDifferences
): List<ProcessingEvent> {
    val processingEvents = mutableListOf<ProcessingEvent>()
    if (menuItemsDifferences.addedMenuItems.isNotEmpty()) {
        // The renamed-field map is computed from the differences and only passed on to the
        // MenuItemsAdded event.
        processAddedMenuItems(processingEvents, menu, menuItemsDifferences.addedMenuItems,
            menuItemsDifferences.renamedFields())
    }
    if (menuItemsDifferences.removedMenuItems.isNotEmpty()) {
        processRemovedMenuItems(processingEvents, menu, menuItemsDifferences.removedMenuItems)
    }
    return processingEvents
}

/**
 * Covers every popup of this container, including any just appended, and flattens the at most one
 * event per menu.
 */
fun ScreenContainer.removeMenuItemsWithOutdatedFields(invalidFields: List<Field>): List<ProcessingEvent> {
    val menus = screen.popups.popup
    return menus.map { removeMenuItemsWithOutdatedFieldsFromMenu(invalidFields, it) }.flatten()
}

/**
 * The lambda argument resolves to the standard library find, returning the first menu with this id
 * or null.
 */
fun List<Popup>.find(id: String) : Popup? = find { id == it.id }
private fun List<Popup>.containsId(id: String) : Boolean = find(id) != null
private fun List<MenuItem>.containsField(field: Field) : Boolean = find { field == it.field } != null

/**
 * A new Field is built from the variable on each access, so all matching relies on Field equality.
 */
val MenuItem.field: Field get() = Field(this.variable)

private fun menusToMenuItemsDifferencesMap(
    standardScreenMenusThatAreAlsoInCustomizedScreen: List<Popup>,
    customizedScreenMenus: List<Popup>,
    invalidFields: List<Field>
): Map<Popup, MenuItemsDifferences> {
    val menusToMenuItemDifferencesMap: MutableMap<Popup, MenuItemsDifferences> = mutableMapOf()
    for (standardScreenMenu in standardScreenMenusThatAreAlsoInCustomizedScreen) {
        val id: String = standardScreenMenu.id
        val customizedScreenMenu: Popup? = customizedScreenMenus.find(id)
        // Every menu here was selected because its id exists in the customized list, so this check
        // only narrows the nullable type.
        if (customizedScreenMenu != null) {
            val menuItemDifferences: MenuItemsDifferences = computeMenuItemDifferencesTo(
                standardScreenMenu,
                customizedScreenMenu,
                invalidFields
            )
            // Menus without item changes are left out, so applyMenuDifferences emits nothing for
            // them.
            if (menuItemDifferences.containsDifferences()) {
                menusToMenuItemDifferencesMap.put(standardScreenMenu, menuItemDifferences)
            }
        }
    }
    return menusToMenuItemDifferencesMap
}

private fun processRemovedMenus(processingEvents: MutableList<ProcessingEvent>, menus: List<Popup>) {
    processingEvents.add(MenusRemoved(menus))
}

private fun processAddedMenus(screen: ScreenContainer, processingEvents: MutableList<ProcessingEvent>, menus: List<Popup>) {
    // The customized screen's menus are appended to the end of the standard screen's popup list.
    screen.screen.popups.popup.addAll(menus)
    processingEvents.add(MenusAdded(menus))
}

private fun processAddedMenuItems(
    processingEvents: MutableList<ProcessingEvent>,
    menu: Popup,
    menuItemsToAdd: List<MenuItem>,
    renamedFields: Map<Field, Field>
) {
    // Items are appended after the existing ones, in the order they appear in the customized menu.
    menuItemsToAdd.forEach { menu.menuItems.add(it) }
    processingEvents.add(MenuItemsAdded(menu, menuItemsToAdd, renamedFields))
}

private fun processRemovedMenuItems(
    processingEvents: MutableList<ProcessingEvent>,
    menu: Popup,
    removedMenuItems: List<MenuItem>
) {
    processingEvents.add(MenuItemsRemoved(menu, removedMenuItems))
}

private fun findFieldsToRemove(invalidFields: List<Field>, menu: Popup): List<Field> {
    // A field is listed once per matching item, so duplicates can occur; removeIf below handles
    // them the same.
    return menu.menuItems.map { it.field }.filter { invalidFields.contains(it) }
}

private fun removeMenuItems(menu: Popup, fieldsToRemove: List<Field>) {
    menu.menuItems.removeIf{ fieldsToRemove.contains(it.field) }
}

private fun removeMenuItemsWithOutdatedFieldsFromMenu(invalidFields: List<Field>, menu: Popup): List<MenuItemsInvalid> {
    val fieldsToRemove = findFieldsToRemove(invalidFields, menu)
    // A menu without invalid items yields no event, keeping the flattened list free of empty
    // entries.
    return if (fieldsToRemove.isNotEmpty()) {
        removeMenuItems(menu, fieldsToRemove)
        listOf(MenuItemsInvalid(menu, fieldsToRemove))
    } else emptyList()
}
