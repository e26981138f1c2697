/*
 * Command-line option group that limits merging to a single screen, which needs both an unsigned
 * screen number and a priority letter.
 */
package de.dalrivex.screen.merger

import com.github.ajalt.clikt.parameters.groups.OptionGroup
import com.github.ajalt.clikt.parameters.options.option
import com.github.ajalt.clikt.parameters.options.required
import com.github.ajalt.clikt.parameters.types.choice
import com.github.ajalt.clikt.parameters.types.uint

class ScreenIdOptions :
        OptionGroup(
                "Single screen merge",
                "Default is to merge all customized database screens. If the following " +
                        "parameters are provided, only the specified screen will be processed:"
        ) {

    val screenNumber by option(help = "The number of the screen to process").uint().required()

    /**
     * The choices run from 'a' up to 'j', because screenPriorities lists the highest priority
     * first and is reversed here.
     */
    val screenPriority by option(help = "The priority of the screen to process")
            .choice(*screenPriorities.reversed().toTypedArray())
            .required()
}
