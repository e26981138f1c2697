/*
 * Holds the counts and per-screen reports of one screen comparison run and formats them as text.
 * summary derives the remaining counts from the three given counts and the map size, and aligns
 * every number to the width of the compared-screens total. details concatenates each entry's
 * processingReport in the map's sorted key order, separated by dashed lines.
 */
package de.dalrivex.screen.merger

import java.io.File
import java.util.SortedMap

data class ProcessScreensResult(
    val numberOfComparedScreens: Int,
    val numberOfOrphanScreens: Int,
    val numberOfMatchingScreenPairs: Int,
    val screenDescriptorToProcessingReportMap: SortedMap<String, MergeReportData>,
    val outputDirectory: File?
) {
    fun summary(): String {
        val sb = StringBuilder()
        fun screens(count: Int): String {
            // Only exactly 1 is singular, so 0 also reads "screens".
            return if (count == 1) "screen" else "screens"
        }
        // Screens that are neither orphans nor in matching pairs; e.g. 10 compared, 2 orphans and
        // 5 pairs leave 3.
        val numberOfInfosystemScreens: Int =
            numberOfComparedScreens - numberOfOrphanScreens - numberOfMatchingScreenPairs
        val numberOfMergedScreens: Int = screenDescriptorToProcessingReportMap.size
        // Matching pairs without a report entry; e.g. 5 pairs and 4 map entries give 1.
        val numberOfAdditionalDatabaseScreens: Int = numberOfMatchingScreenPairs - numberOfMergedScreens
        val numberOfInvalidScreens: Int = screenDescriptorToProcessingReportMap.invalidScreensCount()
        // how many characters to use to align the numbers:
        val pad = numberOfComparedScreens.toString().length
        sb.append(
            "The comparison of $numberOfComparedScreens ${screens(numberOfComparedScreens)} revealed\n",
            "- ${numberOfInfosystemScreens.toString().padStart(pad)} infosystem ${screens(numberOfInfosystemScreens)} (skipped);\n",
            "- ${numberOfOrphanScreens.toString().padStart(pad)} custom database ${screens(numberOfOrphanScreens)} without a matching standard screen (skipped);\n",
            "- ${numberOfMatchingScreenPairs.toString().padStart(pad)} custom database ${screens(numberOfMatchingScreenPairs)} with a matching standard screen, divided in\n",
            "- ${numberOfAdditionalDatabaseScreens.toString().padStart(pad)} ${screens(numberOfAdditionalDatabaseScreens)} for additional databases or similar (skipped), and\n",
            "- ${numberOfMergedScreens.toString().padStart(pad)} mergeable ${screens(numberOfMergedScreens)}, of which\n",
            "  ${numberOfInvalidScreens.toString().padStart(pad)} ${screens(numberOfInvalidScreens)} could not have been opened without prior editing.\n"
        )
        return sb.toString()
    }

    fun details(): String {
        val sb = StringBuilder()
        sb.append("Details per processed screen:\n")
        for ((_, value) in screenDescriptorToProcessingReportMap) {
            sb.append("\n-----\n", value.processingReport)
        }
        sb.append("----- end of report -----\n")
        return sb.toString()
    }
}
