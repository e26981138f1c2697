/*
 * Merges the only table of a customized screen into the only table of a standard screen and
 * reports the result as processing events. processTables first drops columns bound to invalid
 * fields from the customized table. It then compares the fields that remain with the standard
 * table's fields and records the results. Next it puts each customized column at the front of the
 * standard table, reusing a standard column whose variable name matches. Finally it detaches the
 * customized table from its parent.
 */
package de.dalrivex.screen.merger

import de.dalrivex.screen.api.xml.ScreenContainer
import de.dalrivex.screen.model.core.Column
import de.dalrivex.screen.model.core.CoreFactory
import de.dalrivex.screen.model.core.ElementContainer
import de.dalrivex.screen.model.core.SplitPane
import de.dalrivex.screen.model.core.Table
import de.dalrivex.screen.model.core.impl.TextAreaInputImpl
import de.dalrivex.screen.model.schema.VartabEntry

fun processTables(
    standardScreenContainer: ScreenContainer,
    customizedScreenContainer: ScreenContainer,
    invalidFields: List<Field>,
): List<ProcessingEvent> {
    // If either screen has no table, nothing changes and no events are returned. findTables throws
    // if either screen has more than one table.
    val (standardScreenTable, customizedScreenTable) = findTables(standardScreenContainer, customizedScreenContainer) ?: return emptyList()
    // The constructor arguments run in order, so invalid fields are removed before the shared,
    // standard-only and copied sets are computed.
    val processingEvents = ProcessingEvents(
        standardScreenTable,
        TableFieldsRemoved(customizedScreenTable.removeInvalidFields(invalidFields)),
        TableFieldsShared(intersect(standardScreenTable, customizedScreenTable)),
        TableFieldsOnlyInStandard(fieldsNotIn(standardScreenTable, customizedScreenTable)),
        TableFieldsCopied(fieldsNotIn(customizedScreenTable, standardScreenTable)),
    )
    // Columns move only after every field comparison is done, so those comparisons see the
    // standard table before the merge.
    moveAllCustomizedColumnsToFront(standardScreenTable, customizedScreenTable)
    removeFromContainingObject(customizedScreenTable)
    return processingEvents.listEvents()
}

private fun findTables(standardScreenContainer: ScreenContainer, customizedScreenContainer: ScreenContainer): Pair<Table, Table>? {
    val standardScreenTables = standardScreenContainer.findTables()
    val customizedScreenTables = customizedScreenContainer.findTables()

    // A failed check throws IllegalStateException, which names both table counts.
    check(standardScreenTables.size <= 1 && customizedScreenTables.size <= 1) {
        "The standard or customized screen has more than one table: ${standardScreenTables.size} | ${customizedScreenTables.size}"
    }
    return if (standardScreenTables.isNotEmpty() && customizedScreenTables.isNotEmpty()) {
        standardScreenTables.first() to customizedScreenTables.first()
    } else null
}

/**
 * For example, customized columns A, B, C are handled as C, B, A, which leaves the standard table
 * starting A, B, C.
 */
private fun moveAllCustomizedColumnsToFront(
    standardScreenTable: Table,
    customizedScreenTable: Table,
) {
    // Reversed so that the customized column order is kept after each one is put first
    getColumns(customizedScreenTable).reversed().forEach { column: Column ->
        insertOrMoveInFirstPosition(standardScreenTable, column)
    }
}

/**
 * Every matching field is returned, even one with no containing column, in which case nothing is
 * removed for it.
 */
fun Table.removeInvalidFields(invalidFields: List<Field>): List<Field> {
    val fieldsToRemove = referencedFields()
        .filter { invalidFields.contains(it) }
    fieldsToRemove.mapNotNull { it.containingColumnOrNull() }.forEach { remove(it) }
    return fieldsToRemove
}

private fun fieldsNotIn(table: Table, otherTable: Table): List<Field> {
    val selectFields = table.referencedFields()
    val disjunctSetOfFields = otherTable.referencedFields().toSet()
    // minus compares whole Field values, layout attributes included, while intersect matches only
    // by name. So a field can appear as both shared and standard-only.
    return selectFields.minus(disjunctSetOfFields)
}

private fun intersect(table: Table, customizedScreenTable: Table): Set<FieldPair> {
    // associateBy keeps the last field for a repeated name.
    val standardScreenFieldsMap = table.referencedFields().associateBy { it.name }
    val customizedScreenFieldsMap = customizedScreenTable.referencedFields().associateBy { it.name }
    val intersectingFieldNames = standardScreenFieldsMap.keys.intersect(customizedScreenFieldsMap.keys)
    // Both lookups succeed because each name is in both key sets. The customized field comes first
    // in each pair.
    return intersectingFieldNames.map { FieldPair(customizedScreenFieldsMap[it]!!, standardScreenFieldsMap[it]!!) }.toSet()
}

private fun Table.referencedFields() =
    allConnectedElementsSequence().map {
        it.run {
            Field(
                variable,
                scope,
                Field.LayoutAttributes(accessType, isRequired, dimX, dimY),
            )
        }
    }.toList()

private fun removeFromContainingObject(table: Table) {
    val parent = table.eContainer() as ElementContainer
    val result = parent.remove(table)
    // The check treats a return value of 0 as success.
    check(result == 0) { "Removal of table in customized screen failed" }
    if (parent is SplitPane) {
        parent.addDummyContent()
    }
}

private fun getColumns(table: Table): List<Column> =
    table.elements.filterIsInstance<Column>()

private fun getVariable(column: Column): VartabEntry? =
    (column.elements.firstOrNull() as? TextAreaInputImpl)?.variable

private fun findColumnByVariableNameOrNull(table: Table, name: String?): Column? =
    getColumns(table).find { column -> getVariable(column)?.name == name }

private fun moveToFirstPosition(table: Table, column: Column) {
    table.elements.move(0, column)
}

private fun insertInFirstPosition(table: Table, column: Column) {
    table.elements.add(0, column)
}

private fun insertOrMoveInFirstPosition(standardScreenTable: Table, column: Column) {
    // If the customized column's first element is not a text area input, the name is null. It then
    // matches the first standard column that also has no variable.
    val matchingColumn = findColumnByVariableNameOrNull(standardScreenTable, getVariable(column)?.name)
    if (matchingColumn != null) {
        // On a match only the standard column moves, and the customized column is not added.
        moveToFirstPosition(standardScreenTable, matchingColumn)
    } else {
        val standardScreen = standardScreenTable.findContainingScreen()
        // The label is replaced by a marked copy before the column joins the standard table.
        column.label = copyMessageEntryWithAddedMarker(column.label, column, standardScreen)
        insertInFirstPosition(standardScreenTable, column)
    }
}

// Adds a grid layout with a single empty cell to the pane
private fun SplitPane.addDummyContent() {
    val gridLayout = CoreFactory.eINSTANCE.createGridLayout().apply {
        addCells(
            listOf(
                CoreFactory.eINSTANCE.createCell(),
            ),
        )
    }
    elements.add(gridLayout)
}
