/*
 * Pairs a screen number with a priority; a negative number or blank priority is invalid.
 */
package de.dalrivex.screen.merger

data class ScreenId(val number: Int, val priority: Char) {
    fun isValid() = number >= 0 && priority != ' '

    fun isDatabaseScreen() = number < FIRST_IS_SCREEN_NUMBER
}
