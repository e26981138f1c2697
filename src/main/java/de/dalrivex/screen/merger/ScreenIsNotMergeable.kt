package de.dalrivex.screen.merger

/**
 * The retrieve variables screen could be found but is not of type PART1.
 */
data object ScreenIsNotMergeable: RetrieveVariablesResult()
