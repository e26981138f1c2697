/*
 * Singleton result of retrieving variables, signalling that the screen can be merged.
 */
package de.dalrivex.screen.merger

data object ScreenIsMergeable : RetrieveVariablesResult() {
    override fun toString() = "ScreenIsMergeable"
}
