/*
 * Merges a customized screen into a standard screen frame by frame, changing the standard screen
 * in place and returning events that describe each step. processAllFrames first prepares both
 * screens, then groups each screen's frames by type and pairs them by index. Each pair is then
 * handled: standard-only frames are reported, customized-only frames are appended to the standard
 * screen, and matched frames have their custom help and top-level notebook layouts merged. The
 * preparation has to come first so that an added empty TABLE_DETAIL frame is already part of the
 * grouping and pairing.
 */
package de.dalrivex.screen.merger

import de.dalrivex.screen.api.xml.ScreenContainer
import de.dalrivex.screen.model.core.CoreFactory
import de.dalrivex.screen.model.core.Frame
import de.dalrivex.screen.model.core.FrameType
import de.dalrivex.screen.model.core.FrameType.MAIN
import de.dalrivex.screen.model.core.FrameType.TABLE_DETAIL
import de.dalrivex.screen.model.core.NotebookLayout
import de.dalrivex.screen.model.core.NotebookPane
import de.dalrivex.screen.model.screen.Screen
import mu.KotlinLogging

/**
 * Processes and merges all frames of the standard and customized screens.
 *
 * This function iterates over the frames of both screens, compares them, and merges their
 * content. It also processes custom help and notebook layouts, and returns a list of
 * processing events.
 *
 * @param standardScreenContainer container with the standard screen
 * @param customizedScreenContainer container with the customized screen
 * @param invalidFields a list of fields that are invalid.
 * @return a list of processing events.
 */
fun processAllFrames(
    standardScreenContainer: ScreenContainer,
    customizedScreenContainer: ScreenContainer,
    invalidFields: List<Field>
): List<ProcessingEvent> {
    val standardScreen = standardScreenContainer.screen
    val customizedScreen = customizedScreenContainer.screen

    // Both preparation steps run before any frame is grouped, so frames they add are seen by the
    // pairing that follows.
    sanitizeCustomizedScreenMessageKeys(standardScreen, customizedScreen)
    sanitizeStandardScreenTableDetails(standardScreen, customizedScreen)

    return processFramesPerType(standardScreen, customizedScreen, invalidFields)
}

private fun processFramesPerType(
    standardScreen: Screen,
    customizedScreen: Screen,
    invalidFields: List<Field>
): List<ProcessingEvent> {
    val processingEvents = mutableListOf<ProcessingEvent>()

    val standardFrames = findFramesGroupedByType(standardScreen)
    val customizedFrames = findFramesGroupedByType(customizedScreen)

    val framePairs = createFramePairsToCompare(standardFrames, customizedFrames)
    // Events follow pair order: MAIN, then TABLE_DETAIL, then SUB; within each type, standard
    // frames come in ascending index order, followed by customized-only frames.
    framePairs.forEach { (standardFrame, customizedFrame) ->
        processingEvents.addAll(
            processFrame(standardFrame, customizedFrame, invalidFields, standardScreen)
        )
    }

    return processingEvents
}

private fun processFrame(
    standardFrame: Frame?,
    customizedFrame: Frame?,
    invalidFields: List<Field>,
    standardScreen: Screen
): List<ProcessingEvent> {
    // Pairs are either (standard, customized-or-null) or (null, customized), so at least one side
    // is non-null here; when both exist, FrameInit reports the standard frame.
    val frame = standardFrame ?: customizedFrame!!
    val processingEvents = mutableListOf<ProcessingEvent>()
    processingEvents.add(FrameInit(frame))

    if (customizedFrame == null) {
        processingEvents.add(FrameStandardOnly(standardFrame!!))
    } else if (standardFrame == null) {
        processingEvents.add(FrameCustomOnly(customizedFrame))
        // The pair list was built before this loop, so adding to the standard screen's frames here
        // does not change which pairs get processed.
        standardScreen.frames.add(customizedFrame)
    } else {
        compareFrames(
            processingEvents,
            invalidFields,
            standardFrame,
            customizedFrame
        )
    }

    return processingEvents
}

private fun processCustomHelp(
    standardFrame: Frame,
    customizedFrame: Frame
): CustomHelpCopied? {
    // With no customized help there is nothing to merge, no event is returned, and the standard
    // help is left as it is.
    val customizedCustomHelp = customizedFrame.customHelp ?: return null

    val standardCustomHelp = standardFrame.customHelp
    // A blank standard help is replaced by the customized text exactly as it is, without trimming
    // or de-duplication.
    val mergedCustomHelp = if (standardCustomHelp.isNullOrBlank()) {
        customizedCustomHelp
    } else {
        // Example: standard "a, b" and customized "b,c" split into "a", " b", "b", "c"; after
        // trimming, the set keeps first-seen order and joinToString gives "a, b, c".
        val helpTags = standardCustomHelp.split(",") + customizedCustomHelp.split(",")
        val trimmedTags = helpTags.map { it.trim() }
        trimmedTags.toSet().joinToString()
    }
    standardFrame.customHelp = mergedCustomHelp
    return CustomHelpCopied(standardFrame.customHelp)
}

private fun processNotebookLayout(
    standardLayout: NotebookLayout,
    customizedLayout: NotebookLayout,
    invalidFields: List<Field>
): List<ProcessingEvent> {
    // A layout without panes throws IllegalStateException, which aborts the whole merge instead of
    // producing an event.
    val standardScreenPanes =
        standardLayout.notebookPanes
            ?: error("No panes found in standard layout.")
    val customizedScreenPanes =
        customizedLayout.notebookPanes
            ?: error("No panes found in customized layout.")

    // Only customized panes are filtered, so standard panes without fields are kept.
    val strippedCustomizedPanes = removePanesWithoutFields(customizedScreenPanes)

    return standardLayout.mergePanes(standardScreenPanes, strippedCustomizedPanes, invalidFields)
}

private fun sanitizeCustomizedScreenMessageKeys(
    standardScreen: Screen,
    customizedScreen: Screen
) {
    val commonMessageKeys = commonMessageKeys(customizedScreen, standardScreen)
    customizedScreen.createNewMessageKeysFor(commonMessageKeys)
}

/**
 * Builds a TABLE_DETAIL frame holding a grid with one cell, which in turn holds a nested grid with
 * one empty cell; no index is set, so the frame keeps the factory default.
 */
private fun addEmptyTableDetails(screen: Screen) {
    screen.frames.add(
        CoreFactory.eINSTANCE.createFrame().apply {
            frameType = TABLE_DETAIL
            elements.add(
                CoreFactory.eINSTANCE.createGridLayout().apply {
                    addCells(
                        listOf(
                            CoreFactory.eINSTANCE.createCell().apply {
                                elements.add(
                                    CoreFactory.eINSTANCE.createGridLayout().apply {
                                        addCells(listOf(CoreFactory.eINSTANCE.createCell()))
                                    }
                                )
                            }
                        )
                    )
                }
            )
        }
    )
}

private fun sanitizeStandardScreenTableDetails(standardScreen: Screen, customizedScreen: Screen) {
    val standardHasTableDetails = standardScreen.frames.any { it.frameType == TABLE_DETAIL }
    // A frame is added only when the standard screen lacks TABLE_DETAIL and the customized screen
    // has one; if neither has one, nothing changes.
    if (!standardHasTableDetails) {
        val customizedHasTableDetails = customizedScreen.frames.any { it.frameType == TABLE_DETAIL }
        if (customizedHasTableDetails) {
            addEmptyTableDetails(standardScreen)
            logger.debug {
                "An empty TABLE_DETAIL frame was added to the standard screen to enable " +
                    "comparison with the customized screen's table details."
            }
        }
    }
}

/**
 * Sorting before groupBy leaves each type's list in ascending index order, because groupBy keeps
 * element order.
 */
private fun findFramesGroupedByType(screen: Screen) =
    screen.frames.sortedBy { it.index }.groupBy { it.frameType }

private fun mapStandardToCustomFrame(
    standardFrame: Frame,
    customFrameList: List<Frame>
) =
    standardFrame to customFrameList.find { it.index == standardFrame.index }

private fun filterUniqueFrames(
    frames: List<Frame>,
    otherFrames: List<Frame>
) =
    frames.filterNot { frame -> otherFrames.any { otherFrame -> otherFrame.index == frame.index } }

private fun createFramePairsToCompare(
    standardScreenFrames: Map<FrameType, List<Frame>>,
    customizedScreenFrames: Map<FrameType, List<Frame>>
): List<Pair<Frame?, Frame?>> {
    // Frames whose type is not in this list produce no pair and are left out of the merge.
    val frameTypes = listOf(MAIN, TABLE_DETAIL, FrameType.SUB)
    val framePairs = mutableListOf<Pair<Frame?, Frame?>>()

    for (frameType in frameTypes) {
        val standardScreenFrameList = standardScreenFrames.getOrDefault(frameType, emptyList())
        val customizedScreenFrameList = customizedScreenFrames.getOrDefault(frameType, emptyList())

        standardScreenFrameList.forEach { standardFrame ->
            framePairs.add(mapStandardToCustomFrame(
                standardFrame,
                customizedScreenFrameList
            ))
        }

        // Example: standard MAIN indices [0, 1] and customized [1, 2] give the pairs (0, null),
        // (1, 1) and (null, 2).
        val uniqueFrames = filterUniqueFrames(
            customizedScreenFrameList,
            standardScreenFrameList
        )
        uniqueFrames.forEach { uniqueFrame ->
            framePairs.add(Pair(null, uniqueFrame))
        }
    }

    return framePairs
}

private fun getAllLayouts(
    frame: Frame,
    processingEvents: MutableList<ProcessingEvent>,
    screenType: String
): List<NotebookLayout> {
    val layouts = frame.findAllTopLevelNotebookLayouts()
    // A frame without a top-level notebook layout gets one created around its existing content,
    // and that creation is reported as an event.
    if (layouts.isEmpty()) {
        val createdNotebookLayout = frame.createNotebookLayoutAndAddOriginalContent(screenType)
        processingEvents.add(NotebookLayoutCreate(screenType))
        // listOfNotNull turns a failed creation into an empty list, which compareFrames reports as
        // NotebookLayoutCreateFailed.
        return listOfNotNull(createdNotebookLayout)
    }
    return layouts
}

private fun compareFrames(
    processingEvents: MutableList<ProcessingEvent>,
    invalidFields: List<Field>,
    standardFrame: Frame,
    customizedFrame: Frame
) {
    // Custom help is merged before layouts are looked up or created, so its event comes before any
    // layout events.
    processCustomHelp(standardFrame, customizedFrame)?.let { processingEvents.add(it) }

    val standardScreenLayouts = getAllLayouts(
        standardFrame,
        processingEvents,
        "standard"
    )
    val customizedScreenLayouts = getAllLayouts(
        customizedFrame,
        processingEvents,
        "custom"
    )
    if (standardScreenLayouts.isNotEmpty() && customizedScreenLayouts.isNotEmpty()) {
        // zip stops at the shorter list; for example, with two standard and three customized
        // layouts, the third customized layout is not merged.
        val standardNotebookLayoutAndCustomizedNotebookLayout =
            standardScreenLayouts.zip(customizedScreenLayouts)

        for ((standardLayout, customizedLayout) in standardNotebookLayoutAndCustomizedNotebookLayout) {
            processingEvents.addAll(
                processNotebookLayout(
                    standardLayout,
                    customizedLayout,
                    invalidFields
                )
            )
        }
    } else {
        processingEvents.add(NotebookLayoutCreateFailed)
    }
}

/**
 * Removes panes that have no connected elements from the customized screen's panes.
 */
private fun removePanesWithoutFields(panes: List<NotebookPane>): List<NotebookPane> =
    panes.filter { pane: NotebookPane -> pane.allConnectedElementsSequence().any() }

/**
 * Used only for the debug message written when an empty TABLE_DETAIL frame is added.
 */
private val logger = KotlinLogging.logger {}
