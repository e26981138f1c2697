/*
 * Groups the matched screen pairs with the files left without a match.
 */
package de.dalrivex.screen.merger

import java.io.File

data class ScreenComparisonResults(val matchingScreenPairs: List<ScreenPair>, val orphans: List<File>)
