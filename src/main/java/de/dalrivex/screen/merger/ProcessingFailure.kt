package de.dalrivex.screen.merger

import de.dalrivex.screen.api.xml.ScreenContainer

data class ProcessingFailure(
  val standardScreenContainer: ScreenContainer,
  val customizedScreenContainer: ScreenContainer,
  val message: String
) : ProcessingEvent {
  override fun toString(): String {
    return "!!! Merging customized screen ${screenNameAndPriority(customizedScreenContainer)}" +
      " <-> standard screen ${screenNameAndPriority(standardScreenContainer)}" +
      " [${screenTarget(customizedScreenContainer)}] failed!\n" +
      "Message: $message\n".prependIndent("  ") + "See log file for details."
  }
}
