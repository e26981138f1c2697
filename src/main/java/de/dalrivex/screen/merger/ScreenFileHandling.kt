package de.dalrivex.screen.merger

import de.dalrivex.screen.api.xml.ScreenContainer
import de.dalrivex.screen.api.xml.XmlFileManager
import de.dalrivex.screen.model.schema.SchemaFactory
import java.io.File
import kotlin.io.path.name
import mu.KotlinLogging

/**
 * Threshold for screen numbers below which we are processing a database screen.
 */
const val FIRST_IS_SCREEN_NUMBER = 10000

private val logger = KotlinLogging.logger {}

/**
 * All screen priorities, from the highest ('j') down to the lowest ('a').
 */
val screenPriorities = ('j').downTo('a').map(Char::toString)

fun createScreenContainerFromDirectory(directory: File): ScreenContainer {
    // Precondition: the path must be an existing directory.
    if (!directory.isDirectory) {
        throw IllegalArgumentException("'${directory.path}' is not a directory.")
    }
    return XmlFileManager()
                    .readScreenContainer(
                            SchemaFactory.eINSTANCE.createVariables(),
                            directory.absolutePath
                    )
}

fun ScreenContainer.writeScreenToDirectory(baseDirectory: File) {
    logger.debug {
        "Writing screen ${screenNameAndPriority()} to ${baseDirectory.path} ..."
    }
    XmlFileManager().writeScreenContainer(this, baseDirectory.path, true, false)
}

/**
 * Scan <screen-root> for all screen priority directories and return them sorted by screen
 * number.
 */
fun File.listAllScreenDirectories(): List<File> {
    if (!isDirectory) throw IllegalArgumentException("'$path' is not a directory.")
    // Searches every depth, so any directory named after a single priority letter is included,
    // wherever it sits.
    return walkTopDown().filter { it.isDirectory }
            .filter { screenPriorities.contains(it.name) }
            .toList()
            .sortedBy { it.screenNumber() }
}

/**
 * Takes the number after the last underscore of the parent directory, e.g. "screen_42" gives 42. A
 * name without a numeric suffix gives -1, so it sorts first.
 */
private fun File.screenNumber(): Int = parent.split("_").last().toIntOrNull() ?: -1

/**
 * Match the given customized database screen directories with their standard screen
 * directories. Customized screens without a matching standard screen are returned as orphans.
 */
fun findScreenDirectoriesToCompare(
        customScreenDirectories: List<File>,
        standardScreensBase: File
): ScreenComparisonResults {

    val screenDirectoryPairs = mutableListOf<ScreenPair>()
    val orphanDirectories = mutableListOf<File>()

    // Invalid or non-database screens are dropped here without being counted as orphans. Only
    // invalid ones have already been logged, by getScreenId.
    customScreenDirectories
            .map { it to it.getScreenId() }
            .filter { (_, screenId) -> screenId.isADatabaseScreenDirectory() }
            .forEach { (customScreenDirectory, screenId) ->
                // Find matching standard screen
                val standardScreenDirectory =
                        findCompareDirectory(standardScreensBase, screenId)
                if (standardScreenDirectory != null) {
                    screenDirectoryPairs += ScreenPair(
                            customScreenDirectory,
                            standardScreenDirectory
                    )
                } else {
                    reporter.warn {
                        "There is no matching standard screen for " +
                                "'${customScreenDirectory.absolutePath}'. " +
                                "This screen will be skipped."
                    }
                    orphanDirectories += customScreenDirectory
                }
            }

    return ScreenComparisonResults(screenDirectoryPairs, orphanDirectories)
}

/**
 * Returns the screen ID ([ScreenId]) for the current directory, logging an error if the ID
 * is invalid.
 */
private fun File.getScreenId(): ScreenId {
    val path = toPath()
    val name = path.name
    // Any name longer than one character gets ' ', which makes the ScreenId invalid.
    val priority = if (name.length == 1) name.first() else ' '
    // Gives -1 when there is no parent or its suffix is not numeric, which also makes the ScreenId
    // invalid.
    val number = path.parent?.name?.split("_")?.last()?.toIntOrNull() ?: -1
    return ScreenId(number, priority).also {
        if (!it.isValid()) {
            logger.error { "'${absolutePath}' is not a valid screen directory." }
        }
    }
}

private fun ScreenId.isADatabaseScreenDirectory(): Boolean =
        isValid() && isDatabaseScreen()

fun findCompareDirectory(standardScreenBase: File, screenId: ScreenId): File? {
    // This resolves to "<base>/screen_<number>/<priority>". The lookup may then fall back to a
    // lower priority.
    val compareDirectory = standardScreenBase.resolveScreenDirectory(screenId)
    return findDirectoryWithSameOrLowerPriorityOrNull(compareDirectory.absolutePath)
}

fun File.resolveScreenDirectory(screenId: ScreenId): File =
        resolve("screen_${screenId.number}/${screenId.priority}")

/**
 * Searches for the same screen directory, but with the same or lower priority.
 */
fun findDirectoryWithSameOrLowerPriorityOrNull(screenDirectoryPath: String): File? {
    // The path must end in a single priority letter, e.g. ".../screen_42/c" splits into base
    // ".../screen_42/" and "c". An empty path yields no candidate and returns null.
    val base = screenDirectoryPath.dropLast(1)
    val requestedPrio = screenDirectoryPath.takeLast(1)

    // The priorities run from 'j' down to 'a', so the requested priority is tried first. For "c"
    // the order is "c", "b", "a", and the first one that exists wins.
    return screenPriorities
            .asSequence()
            .filter { it <= requestedPrio }
            .map { File(base + it) }
            .firstOrNull { it.exists() }
}

/**
 * Returns a sequence of [ScreenContainerPair]s. Pairs whose screen files cannot be read are
 * reported and logged, and then skipped.
 */
fun ScreenComparisonResults.asScreenContainerPairSequence(): Sequence<ScreenContainerPair> {
    // Each pair is read only when it is consumed, so errors are reported at that point. Iterating
    // the sequence again reads the files again.
    return matchingScreenPairs.asSequence() // resolved lazily
            .map {
                // Catches any failure, including the IllegalArgumentException for a path that is
                // not a directory, so one bad pair does not stop the rest.
                runCatching {
                    ScreenContainerPair(
                            createScreenContainerFromDirectory(it.customScreen),
                            createScreenContainerFromDirectory(it.standardScreen)
                    )
                }.onFailure { e ->
                    reporter.error {
                        "!!! Error while parsing screen files: ${e.message}\n" +
                                "  This screen will not be merged. See log file for details."
                    }
                    logger.error(e) { "Error while reading or parsing screen files: ${e.message}" }
                }
            }
            .filter { it.isSuccess }
            .map { it.getOrThrow() }
}
