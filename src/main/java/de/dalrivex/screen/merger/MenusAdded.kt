/*
 * Processing event naming the added menus by id, its text indented four spaces per line.
 */
package de.dalrivex.screen.merger

import de.dalrivex.screen.model.screen.Popup

data class MenusAdded(val menus: List<Popup>) : ProcessingEvent {
    override fun toString(): String = ("Menus that exist in the customized screen but not in the standard screen are added: " + menus.joinToString {"[${it.id}]"}).prependIndent("    ")
}
