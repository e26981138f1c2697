/*
 * Event for a frame found only in the customized screen.
 */
package de.dalrivex.screen.merger

import de.dalrivex.screen.model.core.Frame

data class FrameCustomOnly(val customFrame: Frame) : ProcessingEvent {
    override fun toString() =
        "This frame exists only in the customized screen. It is copied unchanged to the standard screen.".prependIndent("    ")
}
