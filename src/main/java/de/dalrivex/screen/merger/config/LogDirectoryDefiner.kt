/*
 * Supplies logback with a log directory property, chosen by a fixed order of fallbacks.
 */
package de.dalrivex.screen.merger.config

import ch.qos.logback.core.PropertyDefinerBase
import de.dalrivex.screen.merger.MESSAGES_DIR

class LogDirectoryDefiner : PropertyDefinerBase() {

  override fun getPropertyValue() = logDirectory()

  companion object {
    // SCREEN_MERGER_LOG_DIR wins if set. Otherwise MANDANTDIR=/x gives
    // /x/$MESSAGES_DIR/screen-merger. With neither set, the path is relative to the working
    // directory.
    fun logDirectory() =
      System.getenv("SCREEN_MERGER_LOG_DIR") ?:
      System.getenv("MANDANTDIR")?.let { "${System.getenv("MANDANTDIR")}/$MESSAGES_DIR/screen-merger" } ?:
      "./$MESSAGES_DIR/screen-merger"
  }
}
