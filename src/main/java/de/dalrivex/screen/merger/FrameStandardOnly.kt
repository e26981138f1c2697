/*
 * Event for a frame found only in the standard screen, printed four spaces deep, one level below
 * the two-space frame line.
 */
package de.dalrivex.screen.merger

import de.dalrivex.screen.model.core.Frame

data class FrameStandardOnly(val standardFrame: Frame) : ProcessingEvent {

    override fun toString(): String =
            "This frame exists only in the standard screen. It is not processed any further.".prependIndent("    ")

}
