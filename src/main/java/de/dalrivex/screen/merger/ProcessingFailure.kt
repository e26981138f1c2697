/*
 * Builds the report text for a failed merge of a customized screen with its standard screen.
 */
package de.dalrivex.screen.merger

import de.dalrivex.screen.api.xml.ScreenContainer

data class ProcessingFailure(
  val standardScreenContainer: ScreenContainer,
  val customizedScreenContainer: ScreenContainer,
  val message: String
) : ProcessingEvent {
  override fun toString(): String {
    return "!!! Merging customized screen ${customizedScreenContainer.screenNameAndPriority()}" +
      " <-> standard screen ${standardScreenContainer.screenNameAndPriority()}" +
      " [${customizedScreenContainer.screenTarget()}] failed!\n" +
      "Message: $message\n".prependIndent("  ") + "See log file for details."
  }
}
