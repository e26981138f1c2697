/*
 * Merges customized screens with their standard counterparts and reports the outcome. Both entry
 * points collect custom screen directories, pair them with standard screens through
 * findScreenDirectoriesToCompare and pass the result to mergeAndReport. mergeAndReport runs the
 * merger over the pairs inside an EDP session and writes into the merged directory. processScreen
 * handles a single screen and rejects it before any session is opened when its directory is
 * missing or it has no standard counterpart.
 */
package de.dalrivex.screen.merger

import de.dalrivex.screen.merger.edp.EdpConnectionParameters
import de.dalrivex.screen.merger.edp.createEdpSession
import java.io.File

/**
 * Merges all customized screens below [customScreensDirectory] with their standard screens below
 * [standardScreensDirectory], writes the merged screens below [mergedScreensDirectory] and reports the result.
 */
fun processScreens(
    customScreensDirectory: File,
    standardScreensDirectory: File,
    edpConnectionParameters: EdpConnectionParameters,
    mergedScreensDirectory: File
) {
    val customScreenDirectories = customScreensDirectory.listAllScreenDirectories()
    // The first count passed on is the number of custom directories found, not the number of
    // matched pairs.
    mergeAndReport(
        customScreenDirectories.size,
        findScreenDirectoriesToCompare(customScreenDirectories, standardScreensDirectory),
        edpConnectionParameters,
        mergedScreensDirectory)
}

/**
 * Merges the one customized screen [screenId] below [customScreensDirectory] like [processScreens]; fails when the
 * screen or its standard screen does not exist.
 */
fun processScreen(
    customScreensDirectory: File,
    standardScreensDirectory: File,
    edpConnectionParameters: EdpConnectionParameters,
    screenId: ScreenId,
    mergedScreensDirectory: File
) {
    val customScreenDirectory = customScreensDirectory.resolveScreenDirectory(screenId)
    require(customScreenDirectory.isDirectory) { "${customScreenDirectory.absolutePath} does not exist." }
    val comparisonResults = findScreenDirectoriesToCompare(listOf(customScreenDirectory), standardScreensDirectory)
    // A custom screen without a standard match shows up as an orphan, and require throws
    // IllegalArgumentException instead of merging nothing.
    require(comparisonResults.orphans.isEmpty()) {
        "There is no matching standard screen for '${customScreenDirectory.absolutePath}'."
    }
    mergeAndReport(1, comparisonResults, edpConnectionParameters, mergedScreensDirectory)
}

private fun mergeAndReport(
    numberOfComparedScreens: Int,
    comparisonResults: ScreenComparisonResults,
    edpConnectionParameters: EdpConnectionParameters,
    mergedScreensDirectory: File
) {
    // use closes the session once the merge ends, also when it throws, so the report is built only
    // after a completed merge.
    val reportMap = createEdpSession(edpConnectionParameters).use {
        comparisonResults.asScreenContainerPairSequence().applyScreenMerger(mergedScreensDirectory)
    }
    val result = ProcessScreensResult(
        numberOfComparedScreens,
        comparisonResults.orphans.size,
        comparisonResults.matchingScreenPairs.size,
        reportMap,
        mergedScreensDirectory)
    reporter.info { result.summary() }
    reporter.debug { result.details() }
}
