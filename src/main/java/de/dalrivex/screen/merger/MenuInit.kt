package de.dalrivex.screen.merger

/**
 * Singleton event heading the menu section, printed as 'Menus' indented two spaces.
 */
data object MenuInit : ProcessingEvent {

    override fun toString(): String =
            "Menus".prependIndent("  ")

}
