/*
 * Event reporting popups that only the standard screen has and that are kept; the text is indented
 * four spaces.
 */
package de.dalrivex.screen.merger

import de.dalrivex.screen.model.screen.Popup

data class MenusRemoved(val menus: List<Popup>) : ProcessingEvent {
    /**
     * With menus a and b, the text ends in "[a], [b]"; an empty list leaves nothing after the
     * colon.
     */
    override fun toString(): String =
        (
            "Menus that exist in the standard screen but not in the customized screen are retained: "
                + menus.joinToString { "[${it.id}]" }
            ).prependIndent("    ")
}
