/*
 * Checks the merge rules directly through top-level functions, without starting the command. It
 * covers pane copying, the pairing of customized with standard screens, the summary counts and the
 * filtering of report events. Screens are written with the fixtures into separate subdirectories
 * of a temporary root and loaded with createScreenContainerFromDirectory.
 */
package de.dalrivex.screen.merger

import de.dalrivex.screen.model.core.CoreFactory
import de.dalrivex.screen.model.core.FrameType
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.io.File

/** The rules that the jobs rest on. */
class RulesTest {
    @TempDir
    lateinit var root: File

    /**
     * Each call writes into a new subdirectory named by how many entries root already has (0, then
     * 1), so a second screen never overwrites the first.
     */
    private fun notebookScreen(vararg panes: String) =
        createScreenContainerFromDirectory(root.resolve("${root.list()!!.size}").writeScreen(1, 'a', listOf(frame(notebook(*panes)))))

    @Test
    fun `a customized pane is copied unless a standard pane has just its fields`() {
        val standard = notebookScreen(
            pane("Kopf", field("such"), field("name"), field("plz")),
            pane("Adresse", field("strasse"), field("ort")),
            pane("Kontakt", field("tel"), notebook(pane("Mobil", field("handy")))))
        val customized = notebookScreen(
            pane("Eigen", field("such"), field("yrabatt")), // unique custom fields
            pane("Neu", field("fax")), // no corresponding standard pane
            pane("Kopf", field("such"), field("name")), // its standard pane has more fields
            pane("Attribute", field("such", "dimX=\"5\""), field("name"), field("plz")), // modified attributes
            pane("Mix", field("such"), field("strasse")), // fields of two standard panes
            pane("Kontakt", field("tel"), notebook(pane("Handy", field("handy")))), // another sub notebook
            pane("Adresse", field("strasse"), field("ort"))) // the same fields as a standard pane
        val standardLayout = standard.screen.frames.first().findAllTopLevelNotebookLayouts().single()
        val customizedLayout = customized.screen.frames.first().findAllTopLevelNotebookLayouts().single()

        // The merge works on the standard layout in place, so the copies are read back from that
        // layout's pane list.
        standardLayout.mergePanes(standardLayout.notebookPanes, customizedLayout.notebookPanes, emptyList())

        // Only Adresse, whose fields match a standard pane exactly, is not copied; a changed
        // attribute, a subset of fields, fields from two panes or another sub notebook each lead
        // to a copy.
        assertEquals(setOf("Eigen+", "Neu+", "Kopf+", "Attribute+", "Mix+", "Kontakt+"),
            standardLayout.notebookPanes.map { it.paneLabelText() }.filter { it.endsWith("+") }.toSet())
    }

    @Test
    fun `a customized screen is paired with the standard screen of the same or next lower priority`() {
        val custom = root.resolve("custom")
        val standard = root.resolve("standard").apply {
            for (directory in listOf("screen_1/a", "screen_1/c", "screen_2/b", "screen_10000/a")) resolve(directory).mkdirs()
        }
        // 1_b has no standard 1_b and falls back to 1_a, 1_d falls back to 1_c, and 2_a stays
        // unpaired because standard screen 2 exists only with the higher priority b.
        val directories = listOf("screen_1/b", "screen_1/c", "screen_1/d", "screen_2/a", "screen_10000/a").map { custom.resolve(it) }

        val results = findScreenDirectoriesToCompare(directories, standard)

        assertEquals(listOf("screen_1/b" to "screen_1/a", "screen_1/c" to "screen_1/c", "screen_1/d" to "screen_1/c"),
            results.matchingScreenPairs.map { it.customScreen.relativeTo(custom).path to it.standardScreen.relativeTo(standard).path })
        // screen_10000/a appears in neither list, even though a standard 10000/a exists.
        assertEquals(listOf(custom.resolve("screen_2/a")), results.orphans)
    }

    @Test
    fun `the summary counts the skipped, merged and invalid screens`() {
        val reports = sortedMapOf("1" to MergeReportData("", true), "2" to MergeReportData("", false))

        // 12 screens, 1 orphan and 4 with a match, of which 2 have reports, give 12 − 1 − 4 = 7
        // infosystem screens and 4 − 2 = 2 skipped; the counts are padded to the two digits of 12.
        assertEquals(
            """
            The comparison of 12 screens revealed
            -  7 infosystem screens (skipped);
            -  1 custom database screen without a matching standard screen (skipped);
            -  4 custom database screens with a matching standard screen, divided in
            -  2 screens for additional databases or similar (skipped), and
            -  2 mergeable screens, of which
               1 screen could not have been opened without prior editing.

            """.trimIndent(),
            ProcessScreensResult(12, 1, 4, reports, null).summary())
    }

    @Test
    fun `the report drops superfluous frame and layout events`() {
        fun frameInit(type: FrameType) = FrameInit(CoreFactory.eINSTANCE.createFrame().apply { frameType = type })
        val screen = createScreenContainerFromDirectory(root.writeScreen(1, 'a', emptyList()))

        // Frames with nothing after them, the notebook creations and the suggestion that follows
        // them are dropped, while the TABLE_DETAIL help event and the Menus heading stay.
        assertEquals("  Frame TABLE_DETAIL (0)\n    'customHelp' was set to 'x'.\n  Menus\n", listOf(
            frameInit(FrameType.MAIN), frameInit(FrameType.SUB),
            NotebookLayoutCreate("standard"), NotebookLayoutCreate("custom"), SuggestionNotebookLayoutRemoved,
            frameInit(FrameType.TABLE_DETAIL), CustomHelpCopied("x"), MenuInit, frameInit(FrameType.MAIN)).report())
        // On its own the suggestion is kept, so whether it is dropped depends on the events around
        // it.
        assertEquals("$SuggestionNotebookLayoutRemoved\n", listOf(SuggestionNotebookLayoutRemoved).report())
        // A screen without further events ends with the no-events line, and an empty list yields
        // an empty string.
        assertTrue(listOf(ScreenInit(screen, screen)).report().endsWith("\n$NoEventsEvent\n"))
        assertEquals("", emptyList<ProcessingEvent>().report())
    }
}
