package de.dalrivex.screen.merger

import java.io.File

/** A customized screen directory and the standard screen directory it is merged with. */
data class ScreenPair(val customScreen: File, val standardScreen: File)
