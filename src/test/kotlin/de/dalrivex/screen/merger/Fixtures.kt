/*
 * Builds small screen XML documents from string helpers, writes them into the
 * screen_<number>/<priority> directory layout and reads merged results back as EMF models. The
 * element helpers nest by plain string concatenation: field and column make elements, pane,
 * notebook, grid and table wrap them, frame and popup make a screen's parts, and screenXml wraps
 * everything in one document. Installation lays out the mandant and home trees and writes ERP
 * property files. It also runs the command through Clikt's test harness and captures what the run
 * appends to the log and report files. paneLabels and fieldNames flatten a model in document order
 * for assertions.
 */
package de.dalrivex.screen.merger

import com.github.ajalt.clikt.testing.CliktCommandTestResult
import com.github.ajalt.clikt.testing.test
import de.dalrivex.screen.api.xml.XmlFileManager
import de.dalrivex.screen.model.core.NotebookPane
import de.dalrivex.screen.model.schema.SchemaFactory
import de.dalrivex.screen.model.screen.Screen
import org.eclipse.emf.ecore.EObject
import java.io.File

// Small screen files in the stand-in's format (see README), built from their parts.

fun field(name: String, attributes: String = "") =
    """<elements xsi:type="screen:TextAreaInput" $attributes><variable name="$name"/></elements>"""

/**
 * The key defaults to the visible text, so two labels share a key only when a test passes one on
 * purpose.
 */
fun label(text: String, key: String = text) = """<label key="$key" labelValue="$text"/>"""

fun pane(label: String, vararg content: String, key: String = label) =
    "<notebookPanes>${label(label, key)}${content.joinToString("")}</notebookPanes>"

fun notebook(vararg panes: String) =
    """<elements xsi:type="screen:NotebookLayout">${panes.joinToString("")}</elements>"""

fun grid(vararg content: String) =
    """<elements xsi:type="screen:GridLayout"><cells>${content.joinToString("")}</cells></elements>"""

fun table(vararg columns: String) = """<elements xsi:type="screen:Table">${columns.joinToString("")}</elements>"""

fun column(name: String, attributes: String = "") =
    """<elements xsi:type="screen:Column">${label(name)}""" +
        """<elements xsi:type="screen:TextAreaInput" $attributes><variable name="$name" tableEntry="true"/></elements>""" +
        "</elements>"

/**
 * The customHelp attribute is written only when a value is given, while frameType and index are
 * always written.
 */
fun frame(vararg content: String, type: String = "MAIN", index: Int = 0, customHelp: String? = null) =
    """<frames frameType="$type" index="$index"${customHelp?.let { " customHelp=\"$it\"" } ?: ""}>""" +
        content.joinToString("") + "</frames>"

fun popup(id: String, vararg fields: String) =
    """<popup id="$id">${fields.joinToString("") { "<menuItems><variable name=\"$it\"/></menuItems>" }}</popup>"""

/**
 * A null popups list writes no popups element at all, while an empty list writes an empty one.
 */
fun screenXml(number: Int, priority: Char, frames: List<String>, popups: List<String>?) =
    """<?xml version="1.0" encoding="UTF-8"?><screen:Screen xmi:version="2.0" xmlns:xmi="http://www.omg.org/XMI" """ +
        """xmlns:xsi="http://www.w3.org/2001/XMLSchema-instance" xmlns:screen="http://www.dalrivex.de/screen/model">""" +
        frames.joinToString("") + popups?.let { "<popups>${it.joinToString("")}</popups>" }.orEmpty() +
        """<id screenNumber="$number" priority="$priority"/></screen:Screen>"""

/**
 * Returns the screen directory, not the file: writeScreen(1, 'b', …) on screens gives
 * screens/screen_1/b, with screen.xml inside it.
 */
fun File.writeScreen(number: Int, priority: Char, frames: List<String>, popups: List<String>? = emptyList()): File =
    resolve("screen_$number/$priority").apply {
        mkdirs()
        resolve("screen.xml").writeText(screenXml(number, priority, frames, popups))
    }

fun readScreen(directory: File): Screen =
    XmlFileManager().readScreenContainer(SchemaFactory.eINSTANCE.createVariables(), directory.path).screen

fun EObject.paneLabels() = eAllContents().asSequence().filterIsInstance<NotebookPane>().map { it.paneLabelText() }.toList()

fun Screen.fieldNames() = eAllContents().asSequence()
    .filterIsInstance<de.dalrivex.screen.model.core.ConnectedElement>().map { it.variable.name }.toList()

class Run(val statusCode: Int, val output: String, val report: String, val log: String)

// What a run appends to one of the files that logback writes, named by a system property.
private fun appended(property: String, run: () -> Unit): String {
    // As the receiver of let, reporter is evaluated before the property is read.
    val file = File(reporter.let { System.getProperty(property) })
    // Only the bytes beyond this offset count as the run's output, which holds as long as the run
    // appends to the file and never rewrites it.
    val before = file.length().toInt()
    run()
    return file.readBytes().let { String(it, before, it.size - before) }
}

/** A mandant directory with customized screens and ERP data, and a home directory with standard screens. */
class Installation(root: File) {
    val mandant: File = root.resolve("mandant")
    val home: File = root.resolve("home")
    val customScreens: File = mandant.resolve("screens")
    val standardScreens: File = home.resolve("screens")
    val merged: File = mandant.resolve("screens-merged")

    /**
     * Writes <dir>/erp/screen_<number>.properties, the shape that EDPSession.readData loads from
     * <clientDir>/erp; fields and tableFields are comma-separated lists.
     */
    fun erp(number: Int, fields: String, tableFields: String = "", priorities: String = "a,b,c", dir: File = mandant) =
        dir.resolve("erp/screen_$number.properties").apply {
            parentFile.mkdirs()
            writeText("database=0:1\nnames=Kunde:Kunde\npriorities=$priorities\nfields=$fields\ntableFields=$tableFields\n")
        }

    fun mergedScreen(number: Int, priority: Char) = readScreen(merged.resolve("screen_$number/$priority"))

    /** Starts the program with these arguments and returns its exit code, output and what it wrote to the report. */
    fun run(vararg args: String, stdin: String = ""): Run {
        lateinit var result: CliktCommandTestResult
        lateinit var report: String
        // The log capture wraps the report capture, so both cover the same single command run;
        // lateinit lets the lambdas assign the results.
        val log = appended("logFile") {
            report = appended("reportFile") {
                result = ScreenMerger().test(
                    listOf("--mandant-dir", mandant.path, "--home-dir", home.path) + args, stdin = stdin)
            }
        }
        return Run(result.statusCode, result.stdout, report, log)
    }

    /**
     * The password and --yes are given up front, so no prompt waits on standard input.
     */
    fun merge(vararg args: String) = run("--edp-password", "secret", "--yes", *args)
}
