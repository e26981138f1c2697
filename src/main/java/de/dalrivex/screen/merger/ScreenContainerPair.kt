package de.dalrivex.screen.merger

import de.dalrivex.screen.api.xml.ScreenContainer

/** A pair of customized and standard screen containers. */
data class ScreenContainerPair(
  val customScreenContainer: ScreenContainer,
  val standardScreenContainer: ScreenContainer
)
