/*
 * Event opening a frame's report section, printed as frame type and index indented two spaces.
 */
package de.dalrivex.screen.merger

import de.dalrivex.screen.model.core.Frame

data class FrameInit(val frame: Frame) : ProcessingEvent {

    override fun toString(): String =
            "Frame ${frame.frameType} (${frame.index})".prependIndent("  ")

}
