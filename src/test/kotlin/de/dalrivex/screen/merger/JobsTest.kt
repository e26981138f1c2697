/*
 * Runs the command end to end in a fresh temporary installation for each test and checks the exit
 * code, the written screens and the report text for each job. Each test writes customized and
 * standard screens plus ERP data through the fixtures, calls merge or run, and then reads the
 * merged screens back as models. Expected pane labels ending in '+' mark customized panes that
 * were copied into the standard notebook. When a test runs the command twice in one installation,
 * the second run points at another merged-screens directory, because a non-empty one is refused.
 */
package de.dalrivex.screen.merger

import com.github.ajalt.clikt.testing.test
import de.dalrivex.screen.merger.edp.screenCore
import de.dalrivex.screen.model.core.HasMessage
import de.dalrivex.screen.model.core.NotebookLayout
import de.dalrivex.screen.model.core.Table
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.io.File

/** One test for each job of ../shared/JOBS.md, through the command that `main` starts. */
class JobsTest {
    @TempDir
    lateinit var root: File

    /**
     * Lazy, so the Installation is built only after JUnit has injected the temporary root.
     */
    private val installation by lazy { Installation(root) }

    private fun fields(vararg names: String) = names.map { field(it) }.toTypedArray()

    /**
     * A MAIN frame whose grid holds the field nummer and a notebook with one pane labelled Kopf
     * that holds the given fields.
     */
    private fun headPane(vararg names: String) = frame(grid(field("nummer"), notebook(pane("Kopf", *fields(*names)))))

    /** Customized screen 1_b with a custom field, standard screen 1_a, and the ERP data of screen 1. */
    private fun Installation.screen1() {
        // yrabatt exists only in the customized pane, so that pane is copied; the ERP data list
        // every field, so none is dropped.
        customScreens.writeScreen(1, 'b', listOf(headPane("such", "yrabatt")))
        standardScreens.writeScreen(1, 'a', listOf(headPane("such", "name", "plz")))
        erp(1, "nummer,such,name,plz,yrabatt")
    }

    private fun assertContains(text: String, vararg parts: String) =
        parts.forEach { assertTrue(text.contains(it), "'$it' is missing in:\n$text") }

    @Test
    fun `1 prints help and version`() {
        assertContains(ScreenMerger().test("--help").stdout,
            "Merge customized database screens", "--screen-number", "--upgrade-mode", "SCREEN_MERGER_LOG_DIR")
        val version = ScreenMerger().test("--version").stdout.trim()
        // The version must start with three dot-separated numbers, and anything may follow them.
        assertTrue(Regex("screen-merger version \\d+\\.\\d+\\.\\d+.*").matches(version), version)
    }

    @Test
    fun `2 merges all customized database screens and reports them`() = with(installation) {
        screen1()
        customScreens.resolve("screen_1.orig/b").mkdirs() // a copy, not a screen directory
        // With the standard screens moved away, they can only be found through
        // --standard-screens-dir, which the test expects to resolve against the home directory.
        standardScreens.renameTo(home.resolve("standard"))

        val run = merge("--standard-screens-dir", "standard")

        assertEquals(0, run.statusCode)
        // By default the copied customized pane, marked with '+', comes before the standard pane
        // it was compared with.
        assertEquals(listOf("Kopf+", "Kopf"), mergedScreen(1, 'b').paneLabels())
        assertTrue(merged.resolve(MERGE_PERFORMED_MARKER).isFile)
        // The report is expected to count two screens but only one mergeable screen, and to end
        // with the copy command into the mandant's screens directory.
        assertContains(run.report, "The comparison of 2 screens revealed", "1 mergeable screen",
            "Customized screen 1_b <-> standard screen 1_a [Kunde:Kunde (0:1)]", "Next steps:",
            "cp -r screens-merged/* ${mandant.path}/screens/")
    }

    @Test
    fun `3 merges only the given screen, and fails on a screen that does not exist`() = with(installation) {
        screen1()
        customScreens.writeScreen(2, 'a', listOf(headPane("such", "yrabatt")))
        standardScreens.writeScreen(2, 'a', listOf(headPane("such", "name", "plz")))
        erp(2, "nummer,such,name,plz,yrabatt")

        // Number and priority together select a single pair, so screen 1 must stay unmerged.
        assertEquals(0, merge("--screen-number", "2", "--screen-priority", "a").statusCode)
        assertTrue(merged.resolve("screen_2/a/screen.xml").isFile)
        assertFalse(merged.resolve("screen_1").exists())

        // Screen 1_c was never written; a fresh merged directory keeps the earlier output from
        // being the cause of the failure.
        val missing = merge("--screen-number", "1", "--screen-priority", "c", "--merged-screens-dir", "other")
        assertEquals(1, missing.statusCode)
        assertContains(missing.report, "screen_1/c does not exist")
    }

    @Test
    fun `4 writes the instructions or the failure in upgrade mode`() = with(installation) {
        screen1()
        val mldFile = mandant.resolve("$MESSAGES_DIR/$MLD_FILE")

        // The first run fills the merged directory, so the second run fails on it, and the MLD
        // file then holds the failure with the absolute path.
        assertEquals(0, merge("--upgrade-mode").statusCode)
        assertContains(mldFile.readText(), "All customized database screens have been merged")

        assertEquals(1, merge("--upgrade-mode").statusCode)
        assertContains(mldFile.readText(), "failed: ${merged.absolutePath} may not exist or must be empty.")
    }

    @Test
    fun `5 checks the directories and asks before merging`() = with(installation) {
        // With nothing written yet, the run is expected to exit with 1.
        assertEquals(1, merge().statusCode)
        screen1()
        // Each refusal below is undone right after its check, so the final runs meet a valid
        // installation.
        customScreens.resolve(MERGE_PERFORMED_MARKER).createNewFile()
        assertContains(merge().report, "Screen merge has been performed already")
        customScreens.resolve(MERGE_PERFORMED_MARKER).delete()
        merged.resolve("old").mkdirs()
        assertContains(merge().report, "may not exist or must be empty")
        merged.resolve("old").delete()

        // Without --yes the command asks for confirmation, and the answer n must leave no merged
        // screen behind.
        val aborted = run("--edp-password", "secret", stdin = "n\n")
        assertContains(aborted.output, "Continue?", "Aborted by user.")
        assertFalse(merged.resolve("screen_1").exists())

        // With no password argument, the first stdin line answers the password prompt and the
        // second line confirms.
        val confirmed = run(stdin = "secret\ny\n")
        assertContains(confirmed.output, "Edp password", "Continue?")
        assertTrue(merged.resolve("screen_1/b/screen.xml").isFile)
    }

    @Test
    fun `6 opens the EDP session to the client directory, or locally without a password, and closes it`() =
        with(installation) {
            screen1()
            val clientDir = root.resolve("client")
            // Moving erp below the client directory makes the ERP data reachable only through
            // --edp-client-dir, because the session reads <clientDir>/erp.
            mandant.resolve("erp").renameTo(clientDir.resolve("erp").apply { parentFile.mkdirs() })

            val remote = merge("--edp-client-dir", clientDir.path, "--edp-host", "erp-host", "--edp-port", "7000")
            assertContains(remote.report, "Open EDP session to 'erp-host:7000' (${clientDir.path})", "1 mergeable screen")
            // A null screenCore after the run is taken as the sign that the session was closed.
            assertNull(screenCore)

            // An empty password selects the local session, and m2 avoids the merged directory that
            // the first run filled.
            val local = run("--edp-password", "", "--yes", "--edp-client-dir", clientDir.path, "--merged-screens-dir", "m2")
            assertContains(local.log, "using local session in upgrade mode")
            assertContains(local.report, "1 mergeable screen")

            // The session fails on a missing client directory, and its message is expected in the
            // report together with exit code 1.
            val failed = merge("--edp-client-dir", root.resolve("nowhere").path, "--merged-screens-dir", "m3")
            assertEquals(1, failed.statusCode)
            assertContains(failed.report, "client directory '${root.resolve("nowhere").path}' does not exist")
        }

    @Test
    fun `7 names the log file at the start and the report file at the end`() = with(installation) {
        screen1()

        val run = merge()

        val logFile = File(System.getProperty("logFile"))
        // The log file lies in the directory named by SCREEN_MERGER_LOG_DIR, so the test
        // environment must set both that variable and the logFile property.
        assertEquals(File(System.getenv("SCREEN_MERGER_LOG_DIR")), logFile.parentFile)
        assertContains(run.output, "A log is created in '$logFile'.")
        assertContains(run.report, "Please see the execution report for details: ${System.getProperty("reportFile")}")
        assertContains(run.log, "Processing customized screen")
    }

    @Test
    fun `8 feature switches place copied panes last and omit the marker`() = with(installation) {
        customScreens.writeScreen(1, 'b', listOf(headPane("such", "yrabatt")))
        // The standard notebook has two panes, and only Kopf shares a field with the customized
        // pane.
        standardScreens.writeScreen(1, 'a',
            listOf(frame(notebook(pane("Kopf", *fields("such", "name")), pane("Adresse", *fields("strasse"))))))
        erp(1, "such,name,strasse,yrabatt")

        merge()
        merge("--standard-panes-first", "--omit-customized-marker", "--merged-screens-dir", "m2")

        // By default the copy comes first and carries '+'; with both switches it follows the
        // standard panes and keeps its plain label.
        assertEquals(listOf("Kopf+", "Kopf", "Adresse"), mergedScreen(1, 'b').paneLabels())
        assertEquals(listOf("Kopf", "Adresse", "Kopf"), readScreen(mandant.resolve("m2/screen_1/b")).paneLabels())
    }

    @Test
    fun `9 copies customized panes without the fields the ERP no longer has, and reports them`() = with(installation) {
        customScreens.writeScreen(1, 'b', listOf(headPane("such", "yrabatt", "altfeld")))
        standardScreens.writeScreen(1, 'a', listOf(headPane("such", "name", "plz")))
        erp(1, "nummer,such,name,plz,yrabatt")
        customScreens.writeScreen(2, 'b', listOf(frame(notebook("<notebookPanes>${field("yrabatt")}</notebookPanes>"))))
        standardScreens.writeScreen(2, 'a', listOf(headPane("such")))
        erp(2, "nummer,such,yrabatt")

        val report = merge().report

        // First nummer from the grid, then the copied pane without altfeld, which the ERP lacks,
        // then the standard Kopf pane.
        assertEquals(listOf("nummer", "such", "yrabatt", "such", "name", "plz"), mergedScreen(1, 'b').fieldNames())
        assertEquals(listOf("+", "Kopf"), mergedScreen(2, 'b').paneLabels()) // a pane without a label
        // One shared field (such) and two more standard fields (name, plz) in the standard Kopf
        // pane produce the last expected line.
        assertContains(report, "Pane [Kopf+] was copied", "had to be removed because they no longer exist:\n        altfeld",
            "It contains 1 custom field:\n          yrabatt", "It contains 1 standard fields.",
            "shared with following standard panes:\n          [Kopf]\n            1 field is shared, and the pane contains 2 more standard fields.")
    }

    @Test
    fun `10 packs frames without a notebook layout into one, and removes it again when nothing is copied`() =
        with(installation) {
            // Neither screen has a notebook; screen 1 adds yrabatt, and screen 2 has exactly the
            // standard fields.
            customScreens.writeScreen(1, 'a', listOf(frame(grid(*fields("nummer", "such", "yrabatt")))))
            customScreens.writeScreen(2, 'a', listOf(frame(grid(*fields("nummer", "such", "name", "plz")))))
            for (number in 1..2) {
                standardScreens.writeScreen(number, 'a', listOf(frame(grid(*fields("nummer", "such", "name", "plz")))))
                erp(number, "nummer,such,name,plz,yrabatt")
            }

            val report = merge().report

            // Frame content without a notebook becomes a pane labelled <original content>, and the
            // customized content is copied beside it.
            assertEquals(listOf("<original content>+", "<original content>"), mergedScreen(1, 'a').paneLabels())
            assertContains(report, "The standard screen does not have a NotebookLayout",
                "Customized screen 2_a <-> standard screen 2_a [Kunde:Kunde (0:1)]\n" +
                    "  There are no events to report.")
            // Nothing differs for screen 2, so no pane is copied, and the notebook built for the
            // comparison must be gone again.
            val screen2 = mergedScreen(2, 'a')
            assertFalse(screen2.eAllContents().asSequence().any { it is NotebookLayout })
            assertEquals(listOf("nummer", "such", "name", "plz"), screen2.fieldNames())
        }

    @Test
    fun `11 copies and keeps frames, adds table details and merges the custom help`() = with(installation) {
        // The customized screen adds SUB 2, a TABLE_DETAIL frame and a second help entry, and the
        // standard screen has SUB 1; popups = null writes no popups element.
        customScreens.writeScreen(1, 'b', listOf(
            frame(notebook(pane("Kopf", *fields("such", "name", "plz"))), customHelp = "hilfe2,hilfe1"),
            frame(grid(field("yfeld")), type = "SUB", index = 2),
            frame(grid(field("ydetail")), type = "TABLE_DETAIL")), popups = null)
        standardScreens.writeScreen(1, 'a', listOf(
            frame(notebook(pane("Kopf", *fields("such", "name", "plz"))), customHelp = "hilfe1"),
            frame(grid(field("bem")), type = "SUB", index = 1)), popups = null)
        erp(1, "such,name,plz,bem,yfeld,ydetail")

        val report = merge().report

        val frames = mergedScreen(1, 'b').frames
        // The frames of both screens survive; sorting makes the check independent of their order
        // in the model.
        assertEquals(listOf("MAIN 0", "SUB 1", "SUB 2", "TABLE_DETAIL 0"),
            frames.map { "${it.frameType} ${it.index}" }.sorted())
        // hilfe1 from both screens appears once, and hilfe2 from the customized screen is added,
        // joined with a comma and a space.
        assertEquals("hilfe1, hilfe2", frames.first().customHelp)
        assertContains(report, "Frame SUB (1)\n    This frame exists only in the standard screen.",
            "Frame SUB (2)\n    This frame exists only in the customized screen.")
        // The TABLE_DETAIL frame exists only in the customized screen and is still packed into a
        // notebook, as in test 10.
        assertEquals(listOf("<original content>+", "<original content>"),
            frames.single { it.frameType.name == "TABLE_DETAIL" }.paneLabels())
    }

    @Test
    fun `12 merges the customized table into the standard table`() = with(installation) {
        // In screen 1 the customized table has tmenge (new), tartikel with dimX 20 (shared) and
        // talt, which the ERP's table fields lack.
        customScreens.writeScreen(1, 'b', listOf(frame(field("nummer"),
            notebook(pane("Positionen", table(column("tmenge"), column("tartikel", "dimX=\"20\""), column("talt")))))))
        standardScreens.writeScreen(1, 'a', listOf(frame(field("nummer"),
            notebook(pane("Positionen", table(column("tartikel"), column("tpreis")))))))
        erp(1, "nummer", tableFields = "tartikel,tpreis,tmenge")
        customScreens.writeScreen(2, 'b', listOf(frame(field("nummer"),
            table(column("tpos").replace(label("tpos"), ""), column("tmenge"))))) // a column without a label
        standardScreens.writeScreen(2, 'a', listOf(frame(field("nummer"), table(column("tartikel")))))
        erp(2, "nummer", tableFields = "tpos,tmenge,tartikel")

        val report = merge().report

        assertEquals(listOf("nummer", "tpos", "tmenge", "tartikel"), mergedScreen(2, 'b').fieldNames())
        // One table remains: tmenge is copied to the front, talt is dropped and tpreis stays from
        // the standard table.
        val screen = mergedScreen(1, 'b')
        assertEquals(1, screen.eAllContents().asSequence().count { it is Table })
        assertEquals(listOf("nummer", "tmenge", "tartikel", "tpreis"), screen.fieldNames())
        assertContains(report, "Both screens contained a table that was merged into one table (in pane [Positionen]).",
            "- 1 field of the customized table was copied to the front of the standard table:\n          table:tmenge \"tmenge+\"",
            "- 1 field was removed from the customized table because it no longer exists:\n          table:talt \"talt\"",
            "- 1 field exists only in the standard table:\n          table:tpreis \"tpreis\"",
            "- 1 field is shared between the standard and the customized table.\n" +
                "          table:tartikel \"tartikel\" (to use customized attributes: dimX: 0 -> 20)")
    }

    @Test
    fun `13 merges the menus`() = with(installation) {
        // Extras is in both screens, Eigene only in the customized one and Hilfe only in the
        // standard one; baltitem and bveraltet are missing from the ERP data.
        customScreens.writeScreen(1, 'b', listOf(headPane("such", "name", "plz")),
            listOf(popup("Extras", "bdruck", "ymail", "baltitem", "bveraltet"), popup("Eigene", "yaktion")))
        standardScreens.writeScreen(1, 'a', listOf(headPane("such", "name", "plz")),
            listOf(popup("Extras", "bdruck", "bexport", "bveraltet"), popup("Hilfe", "bhilfe")))
        erp(1, "nummer,such,name,plz,bdruck,bexport,bhilfe,ymail,yaktion")

        val report = merge().report

        // Standard menus keep their order and items, new customized items follow them and the
        // customized-only menu comes last; the custom item baltitem, unknown to the ERP, is absent
        // too.
        assertEquals(listOf("Extras: bdruck bexport ymail", "Hilfe: bhilfe", "Eigene: yaktion"),
            mergedScreen(1, 'b').popups.popup.map { menu -> "${menu.id}: " + menu.menuItems.joinToString(" ") { it.variable.name } })
        assertContains(report, "retained: [Hilfe]", "are added: [Eigene]",
            "In menu 'Extras', items that exist in the customized screen but not in the standard screen are added:\n        ymail",
            "In menu 'Extras', items that exist in the standard screen but not in the customized screen are retained:\n        bexport",
            "In menu 'Extras', items referencing non-existing standard fields have been removed:\n        bveraltet")
    }

    @Test
    fun `14 removes the fields the ERP no longer has and the tables left empty`() = with(installation) {
        // The customized and standard screens are identical, so only the ERP data decide: altfeld
        // and the table field talt are missing from them.
        val screen = listOf(frame(field("nummer"),
            notebook(pane("Kopf", *fields("such", "name", "altfeld")), pane("Positionen", table(column("talt"))))))
        customScreens.writeScreen(1, 'b', screen)
        standardScreens.writeScreen(1, 'a', screen)
        erp(1, "nummer,such,name")

        val report = merge().report

        assertEquals(listOf("nummer", "such", "name"), mergedScreen(1, 'b').fieldNames())
        // Losing its only column leaves the table empty, and the empty table is removed.
        assertFalse(mergedScreen(1, 'b').eAllContents().asSequence().any { it is Table })
        assertContains(report, "Clean up actions:\n      - Some standard fields had to be removed because they no longer exist:\n" +
            "        altfeld\n        table:talt\n    - Removed the table because it has no fields anymore.")
    }

    @Test
    fun `15 skips and reports the screens that cannot be merged, and goes on with the others`() = with(installation) {
        // writeScreen returns the directory, so the broken XML overwrites the screen.xml that was
        // just written there.
        customScreens.writeScreen(1, 'a', emptyList()).resolve("screen.xml").writeText("<broken")
        customScreens.writeScreen(2, 'a', listOf(headPane("such")))
        customScreens.writeScreen(3, 'b', listOf(headPane("such", "yrabatt")))
        customScreens.writeScreen(4, 'a', listOf(headPane("such", "yrabatt")))
        customScreens.writeScreen(5, 'a', listOf(headPane("such", "yrabatt")))
        // Two customized tables meet one standard table; the report expects this merge to fail
        // while the run as a whole still exits with 0.
        customScreens.writeScreen(6, 'a', listOf(frame(field("nummer"), table(column("ta")), table(column("tb")))))
        // The summary expects one infosystem screen among the seven, and 10000 is the number that
        // RulesTest leaves out of both the pairs and the orphans.
        customScreens.writeScreen(10000, 'a', listOf(headPane("such")))
        standardScreens.writeScreen(1, 'a', listOf(headPane("such", "name", "plz")))
        standardScreens.writeScreen(3, 'a', listOf(headPane("such", "name")))
        for (number in listOf(4, 5, 10000)) standardScreens.writeScreen(number, 'a', listOf(headPane("such", "name", "plz")))
        standardScreens.writeScreen(6, 'a', listOf(frame(field("nummer"), table(column("ta")))))
        // Screen 4 gets no ERP data, and screen 2 has no standard screen at all.
        for (number in listOf(1, 3, 5, 6)) erp(number, "nummer,such,name,plz,yrabatt", "ta,tb")

        val run = merge()

        // A failed or skipped screen does not stop the others: 5_a is written and the exit code
        // stays 0.
        assertEquals(0, run.statusCode)
        assertTrue(merged.resolve("screen_5/a/screen.xml").isFile)
        assertContains(run.report, "Error while parsing screen files: Cannot read screen file '${customScreens.resolve("screen_1/a/screen.xml").absolutePath}'",
            "There is no matching standard screen for '${customScreens.resolve("screen_2/a").absolutePath}'",
            "Skipping customized screen    3_b because", "!!! Merging customized screen 6_a <-> standard screen 6_a [Kunde:Kunde (0:1)] failed!",
            "The comparison of 7 screens revealed\n- 1 infosystem screen (skipped);\n" +
                "- 1 custom database screen without a matching standard screen (skipped);\n" +
                "- 5 custom database screens with a matching standard screen, divided in\n" +
                "- 3 screens for additional databases or similar (skipped), and\n- 2 mergeable screens, of which")
    }

    @Test
    fun `16 gives the customized screen new keys for the message keys it shares with the standard screen`() =
        with(installation) {
            // The SUB frame's pane shows Zusatz but reuses the key Kopf, which the MAIN frame's
            // pane has in the standard screen.
            customScreens.writeScreen(1, 'b', listOf(headPane("such", "name", "plz"),
                frame(notebook(pane("Zusatz", field("yfeld"), key = "Kopf")), type = "SUB", index = 1)))
            standardScreens.writeScreen(1, 'a', listOf(headPane("such", "name", "plz")))
            erp(1, "nummer,such,name,plz,yfeld")

            merge()

            // Maps each label text to its key; a later label with the same text would overwrite an
            // earlier one.
            val labels = mergedScreen(1, 'b').eAllContents().asSequence().filterIsInstance<HasMessage>()
                .associate { it.label.labelValue to it.label.key }
            assertEquals("Kopf", labels["Kopf"])
            // Kopf keeps its key, while Zusatz must get a key of its own that is neither absent
            // nor Kopf.
            assertFalse(labels["Zusatz"] in setOf(null, "Kopf"))
        }
}
