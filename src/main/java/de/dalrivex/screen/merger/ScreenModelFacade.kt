/*
 * These extension functions link a screen model to screen metadata read through a ScreenCore, list
 * the fields the screen refers to, and wrap or unwrap a Frame's content in a NotebookLayout.
 * Retrieval picks a ScreenInformation by priority, sets the screen id and fills screen.variables.
 * hasVariablesInfo, supportedFields, invalidFields and screenTarget rely on that filled table, so
 * they belong after retrieval. createNotebookLayoutAndAddOriginalContent wraps the top GridLayout
 * in a new one-cell grid and moves it into a single pane labelled ORIGINAL_CONTENT_PANE_LABEL.
 * removeNotebookLayoutAndMoveOriginalContent checks for exactly that shape and puts the pane's
 * element back as the Frame's first child.
 */
package de.dalrivex.screen.merger

import de.dalrivex.screen.api.edp.ScreenCore
import de.dalrivex.screen.api.edp.ScreenInformation
import de.dalrivex.screen.api.xml.ScreenContainer
import de.dalrivex.screen.merger.config.ORIGINAL_CONTENT_PANE_LABEL
import de.dalrivex.screen.merger.edp.screenCore
import de.dalrivex.screen.model.core.Cell
import de.dalrivex.screen.model.core.ConnectedElement
import de.dalrivex.screen.model.core.CoreFactory
import de.dalrivex.screen.model.core.Element
import de.dalrivex.screen.model.core.ElementContainer
import de.dalrivex.screen.model.core.Frame
import de.dalrivex.screen.model.core.GridLayout
import de.dalrivex.screen.model.core.NotebookLayout
import de.dalrivex.screen.model.core.NotebookPane
import de.dalrivex.screen.model.core.Table
import de.dalrivex.screen.model.schema.VartabEntry
import de.dalrivex.screen.model.screen.Screen
import de.dalrivex.screen.model.screen.impl.DatabaseIdImpl

import mu.KotlinLogging

import org.eclipse.core.runtime.NullProgressMonitor
import org.eclipse.emf.ecore.EObject

private val logger = KotlinLogging.logger {}

/**
 * Joins screen id and priority with an underscore, so id "12" with priority "a" gives "12_a"; the
 * log messages below use it to name a screen.
 */
fun ScreenContainer.screenNameAndPriority(): String = index.run { "${screenId}_${priority}" }
/**
 * Builds a real target only after retrieval; the cast expects the id set by
 * findAndProcessScreenInformation, and without variables it logs an error and returns a
 * placeholder instead of throwing.
 */
fun ScreenContainer.screenTarget(): String = if (screen.hasVariablesInfo()) {
    val id = screen.id as DatabaseIdImpl
    "${id.numberName}:${id.groupName} (${id.number}:${id.group})"
} else {
    logger.error("Variables have not been retrieved from abas ERP. Returning a meaningless screen target string.")
    "<no screen target info>"
}

/**
 * Call once per container, after screenCore is set; a second call fails the second check because
 * the variables table is no longer empty.
 */
fun ScreenContainer.retrieveAndRegisterVariablesFromErp(): RetrieveVariablesResult {
    check(screenCore != null) { "`screenCore` must have been initialized" }
    check(!screen.hasVariablesInfo()) { "Variables have already been retrieved from abas ERP" }
    // screenCore is read again here because the check does not narrow its type; the throw repeats
    // the first check.
    return findAndProcessScreenInformation(
        screenCore ?: throw IllegalStateException("screenCore must have been initialized")
    )
}

/**
 * An empty variables table is the only sign that nothing was retrieved, so a retrieval that yields
 * no entries still counts as not retrieved.
 */
fun Screen.hasVariablesInfo(): Boolean = variables.entries.isNotEmpty()

/**
 * Yields one Field per ConnectedElement anywhere in the screen tree, in traversal order, so a
 * variable placed twice appears twice.
 */
fun ScreenContainer.referencedFields(): List<Field> =
    allModelObjectsSequence().filterIsInstance<ConnectedElement>().map {
        it.run { Field(variable, scope, Field.LayoutAttributes(accessType, isRequired, dimX, dimY)) }
    }.toList()

/**
 * Menu references come from VartabEntry objects under the popups and go through the
 * single-argument Field constructor, without layout attributes.
 */
fun ScreenContainer.referencedFieldsInMenus(): List<Field> =
    screen.popups.eAllContents().asSequence().filterIsInstance<VartabEntry>().map { Field(it) }.toList()

fun ScreenContainer.supportedFields(): List<Field> {
    check(screen.hasVariablesInfo()) {
        "Variables have not been retrieved from abas ERP"
    }
    return screen.variables.entries.map { Field(it) }
}

/**
 * Combines layout and menu references, then removes those the screen supports; it throws before
 * retrieval because supportedFields checks for variables.
 */
fun ScreenContainer.invalidFields(): List<Field> = (referencedFields() + referencedFieldsInMenus()) - supportedFields()

fun ScreenContainer.allModelObjectsSequence(): Sequence<EObject> = screen.eAllContents().asSequence()

fun ScreenContainer.findTables(): List<Table> = allModelObjectsSequence().filterIsInstance<Table>().toList()

/**
 * A NotebookLayout is skipped if any ancestor is a NotebookPane, however deep, so only notebooks
 * outside every pane are returned.
 */
fun Frame.findAllTopLevelNotebookLayouts(): List<NotebookLayout> {
    return eAllContents()?.asSequence()
        ?.filterIsInstance<NotebookLayout>()
        ?.filterNot { it.isNestedNotebookLayout() }
        ?.toList()
        ?: emptyList()
}

/**
 * eAllContents walks the tree top-down, so this returns the first GridLayout met in that order,
 * which need not be a direct child.
 */
fun Frame.findTopGridLayout(): GridLayout? {
    return eAllContents()?.asSequence()
        ?.firstOrNull { it is GridLayout } as? GridLayout
}

/**
 * Packs the contents of the given [Frame] into a newly created [NotebookLayout] with a single [NotebookPane] that
 * contains the top most [GridLayout] of the original [Frame] which typically is the only child of the [Frame].
 *
 * This method returns the newly created [NotebookLayout], or `null` if it could not be created.
 */
fun Frame.createNotebookLayoutAndAddOriginalContent(screenType: String): NotebookLayout? {
    // This call already changes the Frame: on success the top grid sits alone in the cell of a new
    // wrapper grid.
    val layoutToMoveFromFrameToNewNotebookLayout = gridLayoutForNewNotebookPane(screenType)
    val theFirstCell = layoutToMoveFromFrameToNewNotebookLayout?.firstCellOrNull()
    // The cell's first element, the original grid, becomes the content of the new pane, and the
    // new notebook is then added to that same cell.
    val createdNotebook = theFirstCell?.moveContentToNotebookLayout(this.findContainingScreen())
    if (createdNotebook != null) {
        logger.debug {
            "Contents of Frame of type $frameType of $screenType " +
                    "screen without a NotebookLayout have been moved to a newly created NotebookLayout."
        }
    } else {
        logger.error {
            "Failed to create a new NotebookLayout for Frame of type $frameType of $screenType screen."
        }
    }
    return createdNotebook
}

/**
 * Removes the previously created NotebookPane including the NotebookLayout again if it contains exactly one pane
 * labelled `<original content>`. Moves the NotebookPanes elements i.e. the content of the contained element to the
 * Frame level as top level children.
 *
 * This represents an invariant and this methods serves as internal assertion! It is expected that there can only be one
 * pane and it has to be `<original content>` otherwise we assume that there is a bug.
 */
fun NotebookLayout.removeNotebookLayoutAndMoveOriginalContent(): Result<Unit> =
    runCatching {
        // All shape checks run before anything is removed, so a failed check leaves the layout as
        // it was and becomes a failed Result that is logged as a warning.
        moveContentBackToFrameLevelAndRemoveGridWithNotebookLayout(getContentToMove())
        logger.debug {
            "The NotebookLayout created above is removed again because no customized panes have been found."
        }
    }.onFailure { e->
        logger.warn { "Could not remove NotebookLayout: ${e.message}" }
    }

/**
 * Named like the type so call sites read like constructors; it builds a notebook whose only pane
 * holds the given element.
 */
@Suppress("FunctionNaming")
private fun NotebookLayout(element: Element, screen: Screen): NotebookLayout =
    checkNotNull(CoreFactory.eINSTANCE.createNotebookLayout()
            ?.also { it.notebookPanes.add(NotebookPane(element, ORIGINAL_CONTENT_PANE_LABEL, screen)) }) { "Failed to create a new NotebookLayout." }

@Suppress("FunctionNaming")
private fun NotebookPane(element: Element, labelText: String, screen: Screen): NotebookPane =
    CoreFactory.eINSTANCE.createNotebookPane().apply {
        // The label is a new message entry for labelText, created with this pane as its owner.
        label = createNewMessageEntry(labelText, this, screen)
        elements.add(element)
    }

/**
 * A missing label or labelValue gives the text "null", so a label check fails instead of throwing.
 */
fun NotebookPane.paneLabelText(): String = label?.labelValue.toString()

fun GridLayout.firstCellOrNull(): Cell? = cells?.firstOrNull()

fun Cell.moveContentToNotebookLayout(screen: Screen): NotebookLayout? =
    elements?.firstOrNull()?.let { NotebookLayout(it, screen) }?.also { this.elements.add(it) }

/**
 * The search starts at the container, not at the receiver itself, and throws IllegalStateException
 * when no ancestor is a Screen.
 */
fun EObject.findContainingScreen(): Screen = generateSequence(eContainer()) { it.eContainer() }
    .firstOrNull { it is Screen }.let { checkNotNull(it as? Screen) { "No containing Screen found for $this." } }

fun EObject.findContainingFrame(): Frame = generateSequence(eContainer()) { it.eContainer() }
    .firstOrNull { it is Frame }.let { checkNotNull(it as? Frame) { "No containing Frame found for $this." } }

fun EObject.allConnectedElementsSequence(): Sequence<ConnectedElement> =
    eAllContents().asSequence().filterIsInstance<ConnectedElement>()

/**
 * Priorities are compared in lower case, so "A" matches "a".
 */
private fun ScreenInformation.matchesThisScreen(container: ScreenContainer): Boolean =
    this.screenId.priority.lowercase() == container.index.priority.lowercase()

private fun ScreenContainer.screenInformationOrNull(screenCore: ScreenCore): ScreenInformation? {
    val screenId = index.screenId
    // The numeric screen id is parsed with toInt, and a non-numeric id throws
    // NumberFormatException; the progress monitor ignores progress.
    val infosList = screenCore.readInformations(screenId.toInt(), NullProgressMonitor())
    // A matching priority wins; otherwise the first entry is used with a warning, and an empty
    // list gives null.
    return infosList.firstOrNull { it.matchesThisScreen(this) }
        ?: infosList.firstOrNull()?.also {
            logger.warn {
                "Screen information with matching priority was not found for screen ${this.screenNameAndPriority()}. " +
                        "Falling back to screen information for priority ${it.screenId.priority}"
            }
        }
}

/**
 * Updates the screen of the receiver with the screen id and the variables retrieved via [screenCore] and returns
 * [ScreenIsMergeable], or returns [ScreenIsNotMergeable] if no screen information could be found.
 */
private fun ScreenContainer.findAndProcessScreenInformation(screenCore: ScreenCore): RetrieveVariablesResult {
    val screenInfo = screenInformationOrNull(screenCore)
    if (screenInfo != null) {
        // fill `screen` with the meta data retrieved from the abas target system
        screen.id = screenInfo.screenId
        // Fills the screen's own variables table in place, which is what hasVariablesInfo later
        // tests.
        screenCore.readVariables(
            screen.variables,
            screenInfo.language,
            screenInfo.screenId,
            null,
        )
        return ScreenIsMergeable
    }
    logger.error {
        "Could not retrieve screen information for screen ${screenNameAndPriority()}. This screen will not be merged!"
    }
    return ScreenIsNotMergeable
}

/**
 * Climbs the containers up to the root and stops at the first NotebookPane found.
 */
private fun NotebookLayout.isNestedNotebookLayout(): Boolean {
    var parent = eContainer()
    while (null != parent) {
        if (parent is NotebookPane) {
            // This NotebookLayout is nested within a pane of another NotebookLayout.
            return true
        }
        parent = parent.eContainer()
    }
    return false
}

private fun Frame.gridLayoutForNewNotebookPane(screenType: String): GridLayout? {
    val topGridLayout = findTopGridLayout()
    // A grid whose cells list is null counts as no grid, and the Frame is left unchanged.
    return if (topGridLayout == null || topGridLayout.cells == null) {
        logger.error {
            "Frame of type $frameType of $screenType screen has no " +
                    "GridLayout, or the layout has no cells. This is not supported. " +
                    "Please report this case and include the affected screen files."
        }
        null
    } else {
        logger.debug {
            "Top most GridLayout in Frame of type $frameType of $screenType screen is packed " +
                    "into a new GridLayout with one cell to facilitate " +
                    "creation of a NotebookLayout containing all content."
        }
        // The top grid is detached from its container first, and the wrapper grid is then appended
        // to the end of that container's elements.
        val parent = topGridLayout.eContainer() as ElementContainer
        parent.elements.remove(topGridLayout)
        CoreFactory.eINSTANCE.createGridLayout().also { newGridLayout ->
            CoreFactory.eINSTANCE.createCell().also { newCell ->
                newCell.elements.add(topGridLayout)
                newGridLayout.addCells(listOf(newCell))
            }
            parent.elements.add(newGridLayout)
        }
    }
}

private fun NotebookLayout.getContentToMove(): Element {
    // These three checks enforce the shape built by createNotebookLayoutAndAddOriginalContent: one
    // pane, the original-content label and a single element.
    check(notebookPanes.size == 1) { "The NotebookLayout must contain exactly one pane." }
    val pane = notebookPanes.first()
    check(pane.paneLabelText() == ORIGINAL_CONTENT_PANE_LABEL) { "Pane label must be '$ORIGINAL_CONTENT_PANE_LABEL'" }
    check(pane.elements.size == 1) { "The pane must have exactly one top level element." }
    return pane.elements.first()
}

private fun NotebookLayout.moveContentBackToFrameLevelAndRemoveGridWithNotebookLayout(contentToMove: Element) {
    // Expects the Frame to hold only the wrapper grid; that grid and the notebook inside it are
    // removed, and the saved content is inserted at index 0.
    this.findContainingFrame().also { frame ->
        check(frame.elements.size == 1) { "The frames top most grid must contain exactly one cell." }
        // removes the grid layout that contains the NotebookLayout
        frame.remove(frame.elements.first())
        frame.elements.add(0, contentToMove)
    }
}
