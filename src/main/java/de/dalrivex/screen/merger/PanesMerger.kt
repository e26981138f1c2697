/*
 * Merges customized notebook panes into a list of standard panes and builds the processing events
 * and text reports that describe the result. mergePanes pairs each customized pane with the
 * standard panes that share standard fields with it, keeps the panes that isCustomized accepts,
 * and may remove a notebook layout whose first pane carries the original-content label when none
 * are kept. Each kept pane is then copied into the target list, given a marked label, stripped of
 * invalid fields and reported. The same correspondence map drives both the filtering and the
 * per-pane report, and report() turns the correspondences into indented text with counts, modified
 * attributes and merge suggestions.
 */
package de.dalrivex.screen.merger

import de.dalrivex.screen.merger.config.FeatureDecisions
import de.dalrivex.screen.merger.config.ORIGINAL_CONTENT_PANE_LABEL
import de.dalrivex.screen.model.core.NotebookLayout
import de.dalrivex.screen.model.core.NotebookPane
import de.dalrivex.screen.model.screen.Screen
import org.eclipse.emf.ecore.util.EcoreUtil

/**
 * Merge the customized panes of 'customizedScreenPanes' into the 'standardScreenPanes'.
 *
 * A customized pane is copied into the standard panes if it is considered customized, i.e. if it
 * - has unique custom fields,
 * - has no corresponding standard pane,
 * - has exactly one corresponding standard pane with more standard fields or with modified field attributes,
 * - has fields not only from one standard pane, or
 * - has a sub notebook layout different from the one of its single corresponding standard pane.
 *
 * The invalid fields are removed from the copied panes. The returned processing events report the copied panes, their
 * custom and standard fields and their corresponding standard panes.
 */
fun NotebookLayout.mergePanes(
    standardScreenPanes: MutableList<NotebookPane>,
    customizedScreenPanes: List<NotebookPane>,
    invalidFields: List<Field>
): List<ProcessingEvent> {
    // CorrespondingPanesMap maps each customized pane to a list of its corresponding standard panes (pairs of [customized pane -
    // standard pane] sharing standard fields). A customized pane maps to an empty list in case of no corresponding standard pane.
    // In case of multiple corresponding standard panes the list has more than one entry.
    // The map is used in the call of isCustomized().
    val correspondingPanesMap = mapCorrespondingPanes(customizedScreenPanes, standardScreenPanes)
    // The filter keeps the input order, and the loop below relies on that order for its insert
    // positions.
    val customizedPanes = filterCustomizedPanes(customizedScreenPanes, correspondingPanesMap)
    val processingEvents = mutableListOf<ProcessingEvent>()
    // If no customized pane remains, the notebook layout added by the screen merger is removed again.
    removeSuperfluousLayout(customizedPanes, this, processingEvents)
    // The index counts only the kept panes. computeTargetIndex adds it to the pane's position in
    // its source layout, so each copy lands after the copies inserted before it. For example,
    // source position 1 and index 2 give target 3, capped at the list size.
    customizedPanes.forEachIndexed { index, pane ->
        processingEvents.addAll(processCustomizedPane(
            this, pane, index, correspondingPanesMap[pane], standardScreenPanes, invalidFields))
    }
    // The events come in a fixed order: the optional layout-removal suggestion first, then for
    // each pane its copy, sanitize, custom field, standard field and corresponding pane events.
    return processingEvents
}

private fun filterCustomizedPanes(
    customizedScreenPanes: List<NotebookPane>,
    correspondingPanesMap: CorrespondingPanesMap
) = customizedScreenPanes.filter { isCustomized(it, correspondingPanesMap[it]) }

/**
 * Works only on the copy inserted into targetPanes, so the customized pane itself is left as it
 * was.
 */
private fun processCustomizedPane(
    notebookLayout: NotebookLayout,
    customizedPane: NotebookPane,
    numberOfPaneToInsert: Int,
    correspondingStandardPanes: List<CorrespondingPanes>,
    targetPanes: MutableList<NotebookPane>,
    invalidFields: List<Field>
): List<ProcessingEvent> {
    val processingEvents = mutableListOf<ProcessingEvent>()
    // Common requirement in all cases is to copy the pane (into the same screen) and remove all invalid fields:
    val screen = notebookLayout.findContainingScreen()
    val customizedPaneCopy = copyCustomizedPane(
        customizedPane,
        targetPanes,
        processingEvents,
        screen,
        numberOfPaneToInsert
    )
    // Sanitizing runs before both field reports, so those reports are built from the copy after
    // the invalid fields have been removed.
    sanitizeCustomizedPane(invalidFields, processingEvents, customizedPaneCopy)
    reportCustomFields(processingEvents, customizedPaneCopy)
    reportStandardFields(processingEvents, customizedPaneCopy)
    // Report content (pane label, number of contained standard fields) of corresponding standard panes and suggest merging.
    if (correspondingStandardPanes.isNotEmpty()) {
        // A pane without corresponding standard panes gets no such event, so its report ends with
        // the standard field event.
        processingEvents += PaneCorrespondingStandardPanes(correspondingStandardPanes)
    }
    return processingEvents
}

/**
 * Returns the [Field]s of all connected elements of this [NotebookPane].
 */
fun NotebookPane.referencedFields() = allConnectedElementsSequence()
    .map {
        // Each connected element gives one Field, and duplicates stay in the list. Callers that
        // compare or report fields turn the list into a set first.
        Field(
            it.variable, it.scope, Field.LayoutAttributes(
                it.accessType, it.isRequired, it.dimX, it.dimY
            )
        )
    }.toList()

// Maps each customized pane to its corresponding standard panes, the one with the most fields in common first.
private fun mapCorrespondingPanes(
    customizedPanes: List<NotebookPane>,
    standardPanes: List<NotebookPane>
): CorrespondingPanesMap =
    CorrespondingPanesMap(
        customizedPanes.associateWith {
            // Only standard panes with at least one common standard field are kept, so an empty
            // list means that no standard pane matches.
            findCorrespondingStandardPanes(standardPanes, it)
        }
    )


fun List<CorrespondingPanes>.report(): String {
    // The pane reports appear in list order, which for lists from the correspondence map means the
    // most common fields come first.
    return this.joinToString(separator = "\n") { reportPane(it) }.removeAllTrailingBlanks()
}

/**
 * first() throws on a layout without panes. The only caller evaluates this after checking that no
 * customized pane remains.
 */
private fun layoutWasAddedByScreenMerger(notebookLayout: NotebookLayout) =
    notebookLayout.notebookPanes.first().paneLabelText() == ORIGINAL_CONTENT_PANE_LABEL

private fun removeSuperfluousLayout(
    customizedPanes: List<NotebookPane>,
    notebookLayout: NotebookLayout,
    processingEvents: MutableList<ProcessingEvent>
) {
    // The && short-circuits, so the label check is skipped whenever any customized pane was kept.
    if (customizedPanes.isEmpty() && layoutWasAddedByScreenMerger(notebookLayout)) {
        val result = notebookLayout.removeNotebookLayoutAndMoveOriginalContent()
        // A failed removal adds no event and raises no error.
        if (result.isSuccess)
            processingEvents.add(SuggestionNotebookLayoutRemoved)
    }
}

private fun hasCustomField(notebookPane: NotebookPane) =
    notebookPane.referencedFields().any { it.isCustom }

/**
 * A table field that is not placed in a column does not count as a real table field, so it still
 * takes part in the comparison below.
 */
private fun isRealTableField(field: Field) =
    field.isTableField && field.containingColumnOrNull() != null

// Used for finding out if a pane can be copied into the standard screen
private fun hasUniqueCustomFields(
    notebookPane: NotebookPane,
    correspondingPanes: List<CorrespondingPanes>
) =
    hasCustomField(notebookPane) &&
            correspondingPanes.none {
                // The pane has unique custom fields when it has a custom field and its field set
                // equals no standard pane's field set minus real table fields. For example,
                // customized {A, B, C(custom)} against standard {A, B, T(table in column)}
                // compares {A, B, C} with {A, B}, so the result is true.
                notebookPane.referencedFields().toSet() ==
                        // Only table fields that are really part of a column of the standard pane are ignored.
                        it.standardPane.referencedFields()
                            .filterNot { field -> isRealTableField(field) }.toSet()
            }

private fun hasNoCorrespondingStandardPane(correspondingPanes: List<CorrespondingPanes>) = correspondingPanes.isEmpty()

/**
 * Either flag is read only when there is exactly one corresponding pane. With two or more, this
 * criterion is false.
 */
private fun hasExactlyOneStandardPaneWithMoreStandardFieldsOrDifferencesInFieldLayout(correspondingPanes: List<CorrespondingPanes>) =
    correspondingPanes.size == 1 &&
            with(correspondingPanes.first()) {
                fieldLists.standardPaneFieldsAreSupersetOfCustomPaneFields || fieldLists.customizedPaneHasFieldsWithModifiedAttributes
            }

private fun paneHasFieldsNotOnlyFromOneStandardPane(
    notebookPane: NotebookPane,
    correspondingPanes: List<CorrespondingPanes>
): Boolean {
    // Removes the fields of the standard pane with the most common fields, and any field left over
    // makes the result true. Custom {A, B, X} against top standard {A, B, C} leaves {X}. A custom
    // field missing from that pane stays in the set as well, so it alone makes this true.
    val allCustomPaneFields = notebookPane.referencedFields().toMutableSet()
    val correspondingPanesSortedByCommonFields = correspondingPanes.sortedByDescending {
        it.fieldLists.commonStandardFields.size
    }
    // first() throws on an empty list. In isCustomized this is reached only with a non-empty list,
    // because hasNoCorrespondingStandardPane returns true for an empty one.
    allCustomPaneFields.removeAll(correspondingPanesSortedByCommonFields.first().fieldLists.standardPaneFields)
    return allCustomPaneFields.isNotEmpty()
}

private fun exactlyOneMatchingStandardPane(correspondingPanes: List<CorrespondingPanes>) = correspondingPanes.size == 1

private fun paneLabelTextsOfNotebookLayout(notebookLayout: NotebookLayout) = notebookLayout.notebookPanes.map { it.paneLabelText() }

/**
 * Collects the pane labels of every NotebookLayout nested anywhere below this pane, in
 * containment-tree order. A pane without nested layouts gives an empty list.
 */
private fun NotebookPane.getPaneLabelTextsOfSubNotebookPane(): List<String>? =
    this.eAllContents()?.asSequence()
        ?.filterIsInstance<NotebookLayout>()?.flatMap { paneLabelTextsOfNotebookLayout(it) }?.toList()

/**
 * The lists are compared in order, so the same nested labels in a different order count as
 * different.
 */
private fun subNotebookPanesAreNotEqual(correspondingPanes: List<CorrespondingPanes>, singleCorrespondingPane: NotebookPane) =
    correspondingPanes.first().standardPane.getPaneLabelTextsOfSubNotebookPane() != singleCorrespondingPane.getPaneLabelTextsOfSubNotebookPane()

/**
 * The size check runs first and protects the first() call inside subNotebookPanesAreNotEqual.
 */
private fun singleCorrespondingPaneHasDifferentNotebookLayout(
    notebookPane: NotebookPane,
    correspondingPanes: List<CorrespondingPanes>
) =
    exactlyOneMatchingStandardPane(correspondingPanes) && subNotebookPanesAreNotEqual(correspondingPanes, notebookPane)

/**
 * The order of the checks matters. When the list is empty, either hasUniqueCustomFields (through
 * none on an empty list) or hasNoCorrespondingStandardPane is already true, so the criteria that
 * call first() are never reached with an empty list.
 */
private fun isCustomized(notebookPane: NotebookPane, correspondingPanes: List<CorrespondingPanes>) =
    hasUniqueCustomFields(notebookPane, correspondingPanes) ||
            hasNoCorrespondingStandardPane(correspondingPanes) ||
            hasExactlyOneStandardPaneWithMoreStandardFieldsOrDifferencesInFieldLayout(correspondingPanes) ||
            paneHasFieldsNotOnlyFromOneStandardPane(notebookPane, correspondingPanes) ||
            singleCorrespondingPaneHasDifferentNotebookLayout(notebookPane, correspondingPanes)

// Replaces the label of the pane by a copy with an added marker.
private fun addMarkerToPaneLabel(screen: Screen, pane: NotebookPane) {
    // Called only on the copy, so the customized pane keeps its own label.
    pane.label = copyMessageEntryWithAddedMarker(pane.label, pane, screen)
}

private fun computeTargetIndex(
    customizedPane: NotebookPane,
    numberOfPaneToInsert: Int,
    targetPanes: List<NotebookPane>
): Int {
    // The customized pane must sit directly in a NotebookLayout, or this cast throws
    // ClassCastException.
    val sourceNotebookLayout = customizedPane.eContainer() as NotebookLayout
    // Position in the source plus the count of earlier kept panes, capped at the target size so
    // the insert stays in bounds.
    val indexOfCustomPane = minOf(sourceNotebookLayout.notebookPanes.indexOf(customizedPane) + numberOfPaneToInsert, targetPanes.size)
    // A target pane with the same label text takes priority. Inserting at its index places the
    // copy just before it and shifts it right.
    val indexOfCorrespondingStandardPane = targetPanes.indexOfFirst { it.paneLabelText() == customizedPane.paneLabelText() }
    return if (indexOfCorrespondingStandardPane == -1)
        indexOfCustomPane
    else indexOfCorrespondingStandardPane
}

private fun copyCustomizedPane(
    customizedPane: NotebookPane,
    targetPanes: MutableList<NotebookPane>,
    processingEvents: MutableList<ProcessingEvent>,
    screen: Screen,
    numberOfPaneToInsert: Int
): NotebookPane {
    // EcoreUtil.copy makes a deep copy of the pane and its contents. A null result is turned into
    // an exception.
    val copiedPane = EcoreUtil.copy(customizedPane) ?: throw IllegalStateException("Copying of pane failed.")
    addMarkerToPaneLabel(screen, copiedPane)
    // When the feature decision is on, copies are appended in kept order and computeTargetIndex is
    // not used.
    if (FeatureDecisions.placeCustomPanesBehindStandardPanes())
        targetPanes += copiedPane
    else
        targetPanes.add(computeTargetIndex(customizedPane, numberOfPaneToInsert, targetPanes), copiedPane)
    // The event is added only after the copy has been inserted.
    processingEvents += PaneCopied(copiedPane)
    return copiedPane
}

private fun sanitizeCustomizedPane(
    invalidFields: List<Field>,
    processingEvents: MutableList<ProcessingEvent>,
    customizedPaneCopy: NotebookPane
) {
    val paneFields = customizedPaneCopy.referencedFields()
    // An event is added only when the removal returns one.
    paneFields.removeAllUnsupportedFields(invalidFields)?.let { processingEvents += it }
}

private fun reportCustomFields(
    processingEvents: MutableList<ProcessingEvent>,
    customizedPaneCopy: NotebookPane
) {
    // toSet removes fields referenced more than once. Together with the filter at the standard
    // field report, each distinct field falls into exactly one of the two events.
    processingEvents += PaneCustomFields(customizedPaneCopy.referencedFields().toSet().filter { it.isCustom })
}

private fun reportStandardFields(
    processingEvents: MutableList<ProcessingEvent>,
    customizedPaneCopy: NotebookPane
) {
    processingEvents += PaneStandardFields(customizedPaneCopy.referencedFields().toSet().filter { !it.isCustom })
}

// Returns the standard panes sharing standard fields with the customized pane, the one with the most common fields first.
private fun findCorrespondingStandardPanes(standardPanes: List<NotebookPane>, customizedPane: NotebookPane) =
    standardPanes
        .map { CorrespondingPanes(customizedPane, it) }
        .filter { it.fieldLists.commonStandardFields.isNotEmpty() }
        .sortedByDescending { it.fieldLists.commonStandardFields.size }

/**
 * Returns an empty string when the customized pane has no individual fields. Otherwise it writes
 * the option line, an optional hint about modified attributes and then each individual field
 * indented by two spaces on its own line.
 */
private fun reportIndividualFieldsToAddToStandardPane(fieldLists: CorrespondingFieldLists, optionString: String): String {
    return if (fieldLists.customizedPaneHasIndividualFields) {
        buildString {
            append("\n" + optionString + "Copy following individual fields to the standard pane")
            if (fieldLists.customizedPaneHasFieldsWithModifiedAttributes)
                append(" and check the modified attributes listed above")
            append(".")
            append(" Then remove the obsolete customized pane.").append('\n')
            append(fieldLists.customizedPaneIndividualFields.joinToString(separator = "\n") {
                it.augmentedName()
                    .prependIndent("  ")
            })
        }
    } else ""
}

private fun reportPotentialRenaming(newField: Field, renamedFieldsMap: Map<Field, Field>): String {
    // This is a reverse lookup: it finds the keys whose value is newField. Several keys may match
    // and are all listed, so old fields x and y give " (may have been renamed from 'x', 'y')".
    val renamedFields = renamedFieldsMap.filterValues { it == newField }.keys
    return if (renamedFields.isNotEmpty())
        renamedFields.joinToString(
            prefix = " (may have been renamed from ", postfix = ")"
        ) { "'${it.augmentedName()}'" }
    else
        ""
}

private fun reportFieldsToAddToCustomizedPane(fieldLists: CorrespondingFieldLists, optionString: String): String {
    // Returns an empty string when the standard pane has no fields of its own.
    return if (fieldLists.fieldsOnlyInStandardPane.isNotEmpty()) {
        buildString {
            append("\n" + optionString + "Copy following fields to the customized pane, ")
            append("and then remove the obsolete standard pane.\n")

            if (fieldLists.fieldsInStandardPaneTable.isNotEmpty())
                // The table hint is indented by the length of optionString, which is 10 spaces for
                // "Option 2: ", so it lines up with the option text.
                append("Also don't forget to copy the table to the customized pane.".prependIndent(" ".repeat(optionString.length)))
                    .append('\n')

            append(fieldLists.fieldsOnlyInStandardPane.joinToString(separator = "\n") {
                it.augmentedName().prependIndent("  ") +
                        reportPotentialRenaming(it, fieldLists.renamedFields)
            })
        }
    } else ""
}

private fun reportSuggestions(fieldLists: CorrespondingFieldLists): String {
    // The first matching condition wins, so equal standard fields are checked before the subset,
    // superset and many-shared cases. When none matches, the report gets no suggestion.
    return when {
        // prependIndent applies only to the parenthesized advice, so the arrow line stays
        // unindented. The same holds for the branches below.
        fieldLists.standardFieldsAreTheSameInBothPanes ->
            "\n-> Customized and standard pane include the same standard fields.\n" +
                    (if (fieldLists.customizedPaneHasIndividualFields)
                        "As the customized pane adds some individual fields, consider to remove the standard pane."
                    else
                        "As the customized pane does not add more fields, consider to remove it." +
                                if (fieldLists.customizedPaneHasFieldsWithModifiedAttributes)
                                    " Before, you should check the modified attributes listed above." else "")
                        .prependIndent(" ".repeat(3))

        fieldLists.standardPaneFieldsAreSubsetOfCustomPaneStandardFields ->
            "\n-> All fields of this standard pane are contained in the customized pane.\n" +
            (if (fieldLists.customizedPaneHasMoreFields)
                "As the customized pane adds some more fields, consider to remove the standard pane."
            else
                "As the customized pane does not add more fields, consider to remove it." +
                if (fieldLists.customizedPaneHasFieldsWithModifiedAttributes)
                    " Before, you should check the modified attributes listed above." else "")
                .prependIndent(" ".repeat(3))

        // With individual fields, both merge directions are offered: copying the individual fields
        // into the standard pane, or copying the standard-only fields into the customized pane.
        fieldLists.standardPaneFieldsAreSupersetOfCustomPaneFields ->
            "\n-> This standard pane contains the same standard fields as the customized pane and some more.\n" +
                (if (fieldLists.customizedPaneHasIndividualFields)
                    "As the customized pane adds some individual fields, consider to merge the panes." +
                            reportIndividualFieldsToAddToStandardPane(fieldLists, "Option 1: ") +
                            reportFieldsToAddToCustomizedPane(fieldLists, "Option 2: ")
                else
                    "As the customized pane does not add more fields, consider to remove it." +
                            if (fieldLists.customizedPaneHasFieldsWithModifiedAttributes)
                                " Before, you should check the modified attributes listed above." else "")
                    .prependIndent(" ".repeat(3))

        // Only the option text is indented. The arrow line ends without a newline, and the option
        // text supplies its own leading one.
        fieldLists.panesShareManyFieldsButStandardAddsMore ->
            "\n-> This standard pane contains most standard fields of the customized pane and some more. Consider to merge the panes." +
                    reportFieldsToAddToCustomizedPane(fieldLists, "Option: ").prependIndent(" ".repeat(3))

        else -> ""
    }
}

private fun reportPane(correspondingPanes: CorrespondingPanes): String {
    val indent = 2
    return buildString {
        // The standard pane's label text in brackets opens each pane's block.
        append("[${correspondingPanes.standardPane.paneLabelText()}]")
            .append('\n')
        val commonStandardFieldsCount = correspondingPanes.fieldLists.commonStandardFields.size
        val fieldsOnlyInStandardPaneCount = correspondingPanes.fieldLists.fieldsOnlyInStandardPane.size
        append(
            commonStandardFieldsCount.toString()
                .prependIndent(" ".repeat(indent))
        )
        // Singular or plural is chosen from the count, so 1 gives "1 field is shared" and 3 gives
        // "3 fields are shared".
        if (commonStandardFieldsCount == 1)
            append(" field is shared, and the pane contains")
        else
            append(" fields are shared, and the pane contains")
        if (fieldsOnlyInStandardPaneCount == 1)
            append(" $fieldsOnlyInStandardPaneCount more standard field.")
        else
            append(" $fieldsOnlyInStandardPaneCount more standard fields.")
        if (correspondingPanes.fieldLists.customizedPaneHasFieldsWithModifiedAttributes) {
            val customizedPaneFieldsWithModifiedAttributes = correspondingPanes.fieldLists.customizedPaneFieldsWithModifiedAttributes
            val customizedPaneFieldsWithModifiedAttributesCount = customizedPaneFieldsWithModifiedAttributes.size
            // The outer indent puts the count line at two spaces and, together with the inner
            // indent, each modified field at four spaces.
            append(
                (
                        "\n" + customizedPaneFieldsWithModifiedAttributesCount +
                                " of the shared standard fields " +
                                (
                                        if (customizedPaneFieldsWithModifiedAttributesCount == 1)
                                            "has"
                                        else "have"
                                        ) + " modified attributes (standard -> customized):\n" +
                                customizedPaneFieldsWithModifiedAttributes
                                    .joinToString(separator = "\n")
                                    .prependIndent(" ".repeat(indent))
                        )
                    .prependIndent(" ".repeat(indent))
            )
        }
        // The suggestion text gets two more spaces on every line, so its advice lines end up at
        // five spaces.
        append(
            reportSuggestions(correspondingPanes.fieldLists)
                .prependIndent(" ".repeat(indent))
        )
    }
}
