package de.dalrivex.screen.merger

import de.dalrivex.screen.api.xml.ScreenContainer
import de.dalrivex.screen.api.xml.ScreenIndex
import de.dalrivex.screen.merger.config.FeatureRegistry
import de.dalrivex.screen.model.core.Element
import mu.KotlinLogging
import java.io.File
import java.util.SortedMap

private val logger = KotlinLogging.logger {}

/**
 * Extension function which applies a chosen screen merger to sequence of screen containers.
 *
 * @param outputDirectory Result merged screens will be written into that directory (defaults
 * to null - no output)
 * @see writeScreenToDirectory
 * @return map with key 'screen descriptor' and value 'merge report data of the screen'
 */
fun Sequence<ScreenContainerPair>.applyScreenMerger(outputDirectory: File? = null): SortedMap<String, MergeReportData> {
    // The sequences are lazy, so merging and writing happen one screen at a time only while
    // createResultMap consumes them.
    return mergeScreens().optionallyWriteMergedScreenToDirectory(outputDirectory).createResultMap()
}

/**
 * A screen counts as having unsupported fields when any FieldsRemoved event was recorded. If two
 * results share a descriptor, the later one replaces the earlier.
 */
private fun Sequence<MergeResult>.createResultMap() = this.associate {
    it.screenDescriptor to MergeReportData(it.events.report(), it.events.any{ event -> event is FieldsRemoved })
}.toSortedMap()

/**
 * Name and priority are left-padded to at least six characters so descriptors line up and sort
 * consistently in the sorted map.
 */
private fun screenDescriptor(customScreenContainer: ScreenContainer) = customScreenContainer.screenNameAndPriority().padStart(6, ' ') + " [" + customScreenContainer.screenTarget() + "]"

/**
 * Core merge functionality for the screen defined as Part 1 (standard) with the screen defined
 * as Part 2 (customized).
 *
 * In its core it orchestrates all steps of the merge process and collects all
 * [processing events][ProcessingEvent].
 * The detailed processing is done in separate functions.
 */
fun ScreenContainer.mergeWith(customizedScreen: ScreenContainer, invalidFields: List<Field>): MergeResult {
    reporter.info { "Processing customized screen ${customizedScreen.screenNameAndPriority().padStart(6, ' ')} [${customizedScreen.screenTarget()}]" }
    logger.debug { "Feature toggles: ${FeatureRegistry.features()}" }

    // ScreenInit always comes first in the event list. Cleanup runs last so it sees tables and
    // fields left over after tables, frames and menus have been merged.
    val eventsToReport = mutableListOf<ProcessingEvent>(
        ScreenInit(this, customizedScreen)
    ).apply {
        addAll(processTables(this@mergeWith, customizedScreen, invalidFields))
        addAll(processAllFrames(this@mergeWith, customizedScreen, invalidFields))
        addAll(processMenus(this@mergeWith, customizedScreen, invalidFields))

        addAll(this@mergeWith.cleanUpAfterMerge(invalidFields))
    }
    return MergeResult(createMergedScreen(this, customizedScreen), screenDescriptor(customizedScreen), eventsToReport)
}

private fun ScreenContainer.cleanUpAfterMerge(invalidFields: List<Field>): List<ProcessingEvent> {
    // listOfNotNull drops a null result when no unsupported fields were removed. CleanUpEvent is
    // added only if there is at least one cleanup event.
    val events = listOfNotNull(referencedFields().removeAllUnsupportedFields(invalidFields)) + this.removeEmptyTables()
    return if(events.isEmpty())
        events
    else
        listOf(CleanUpEvent).plus(events)
}

private val fieldsOfAMinimalStandardScreen = setOf(
        Field("nummer", false),
        Field("such", false),
        Field("name", false),
        Field("namebspr", false)
)

private fun createMergedScreen(standardScreenContainer: ScreenContainer, customScreenContainer: ScreenContainer): ScreenContainer {
    val screen = mergedScreen(standardScreenContainer, customScreenContainer)
    return ScreenContainer(
            screen,
            ScreenIndex(screen)
    )
}

fun Sequence<ScreenContainerPair>.mergeScreens(): Sequence<MergeResult> =
        onEach { pair ->
            logger.debug { "Merging custom screen ${pair.customScreenContainer.screenNameAndPriority()} with standard screen ${pair.standardScreenContainer.screenNameAndPriority()}." }
        }.filterNot {
            // The minimal check runs before prepareAndCheckScreen, so skipped screens never
            // trigger the ERP variable retrieval.
            pair -> pair.standardScreenContainer.isMinimalDbScreen(pair.customScreenContainer)
        }.filter {
            pair ->  pair.customScreenContainer.prepareAndCheckScreen()
        }.map {
            pair -> pair.mergeScreenPair()
        }


fun Sequence<MergeResult>.optionallyWriteMergedScreenToDirectory(outputDirectory: File?): Sequence<MergeResult> =
        onEach {
            try {
                // A failed write is reported but does not stop the sequence, and the result still
                // goes into the report map.
                if (outputDirectory != null) {
                    it.screenContainer.writeScreenToDirectory(outputDirectory)
                }
            } catch (e: Exception) {
                "Writing merged screen ${it.screenContainer.screenNameAndPriority()} to file failed: ${e.message}".let { message ->
                    reporter.error { "!!! $message\n    See log file for details." }
                    logger.error(e) { message }
                }
            }
        }

private fun ScreenContainer.isMinimalDbScreen(customizedScreen: ScreenContainer): Boolean {
    val fields = referencedFields()
    // A screen is minimal only with exactly three referenced fields, all taken from the four-field
    // set above.
    return (fields.size == 3 && fieldsOfAMinimalStandardScreen.containsAll(fields)).also {
        if(it){
            reporter.info { "  Skipping customized screen ${customizedScreen.screenNameAndPriority().padStart(6, ' ')} because it is a default db screen with minimal fields." }
        }
    }
}

/**
 * On failure the unmerged customized screen is returned, so it is still written out and reported
 * with a ProcessingFailure. A null exception message becomes an empty string.
 */
private fun ScreenContainerPair.mergeScreenPair() = try {
    standardScreenContainer.mergeWith(customScreenContainer, customScreenContainer.invalidFields())
} catch (e: Exception) {
    logger.error(e) { "Processing customized screen ${customScreenContainer.screenNameAndPriority()} failed: ${e.message}" }
    MergeResult(
        customScreenContainer,
        screenDescriptor(customScreenContainer),
        listOf(
        ProcessingFailure(
                standardScreenContainer, customScreenContainer, e.message ?: "" )
    ))
}

/**
 * Retrieves and registers the variables of the screen from ERP and checks whether the screen is mergeable.
 */
private fun ScreenContainer.prepareAndCheckScreen(): Boolean {
    logger.debug { "Retrieve variables for ${this.screenNameAndPriority()}" }
    return try {
        retrieveAndRegisterVariablesFromErp().run {
            logger.debug { "Retrieve variables for ${this@prepareAndCheckScreen.screenNameAndPriority()} done" }
            this is ScreenIsMergeable
        }
    } catch (e: Exception) {
        reporter.error { "Screen ${this.screenNameAndPriority()} will not be merged because screen information retrieval from ERP failed: ${e.message}" }
        false
    }
}

/**
 * Removes all tables with no connected elements.
 */
private fun ScreenContainer.removeEmptyTables(): List<ProcessingEvent> {
    return mutableListOf<ProcessingEvent>().apply {
        this@removeEmptyTables.findTables().forEach { table ->
            if (!table.allConnectedElementsSequence().any()) {
                (table.eContainer() as Element).remove(table)
                add(RemovedEmptyTable)
            }
        }
    }
}

/**
 * No copy is made: the standard container's own screen is changed in place and becomes the merged
 * screen.
 */
private fun mergedScreen(standardScreen: ScreenContainer, customScreen: ScreenContainer) =
        standardScreen.screen.also {
            it.id.isStandard = false
            it.id.priority = customScreen.index.priority
        }

/**
 * Returns count of all screens which had unsupported fields during the screen merge.
 */
fun SortedMap<String, MergeReportData>.invalidScreensCount(): Int {
    return count { it.value.hadUnsupportedFields }
}
