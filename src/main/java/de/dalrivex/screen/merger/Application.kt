/*
 * Entry point: main logs a start message and passes the arguments to the Clikt command
 * ScreenMerger; shared file-name constants and a separate report logger sit alongside it.
 */
package de.dalrivex.screen.merger

import com.github.ajalt.clikt.core.main
import mu.KLogger
import mu.KotlinLogging

private val logger = KotlinLogging.logger { }

val reporter: KLogger = KotlinLogging.logger("reporter.file")

const val MERGE_PERFORMED_MARKER = "screen-merger.lock"
const val MESSAGES_DIR = "Messages"
const val MLD_FILE = "screen-merger.mld"

fun main(args: Array<String>) {
    logger.debug("***** Starting Screen Merger *****")
    ScreenMerger().main(args)
}
