/*
 * Bundles the merged screen container, its descriptor string and the processing events.
 */
package de.dalrivex.screen.merger

import de.dalrivex.screen.api.xml.ScreenContainer

data class MergeResult(
    val screenContainer: ScreenContainer,
    val screenDescriptor: String,
    val events: List<ProcessingEvent>
)
