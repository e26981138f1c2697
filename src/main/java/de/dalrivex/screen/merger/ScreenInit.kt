/*
 * Processing event that pairs a customized screen with its standard screen; its text names both
 * with their priorities and adds the customized screen's target.
 */
package de.dalrivex.screen.merger

import de.dalrivex.screen.api.xml.ScreenContainer

data class ScreenInit(
        val standardScreenContainer: ScreenContainer,
        val customizedScreenContainer: ScreenContainer
) : ProcessingEvent {

    override fun toString(): String =
            "Customized screen ${customizedScreenContainer.screenNameAndPriority()} " +
                    "<-> standard screen ${standardScreenContainer.screenNameAndPriority()} " +
                    "[${customizedScreenContainer.screenTarget()}]"
}
