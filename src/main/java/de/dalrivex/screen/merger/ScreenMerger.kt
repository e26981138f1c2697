/*
 * Runs a command-line tool that merges customized database screens with standard screens, using
 * options, some of which can come from environment variables. run() resolves the three directories
 * and an optional single-screen id, then sets the two layout flags in the global FeatureRegistry.
 * It then validates the directories, asks for confirmation, and calls processScreens for all
 * screens or processScreen for one. Only after processing succeeds does it write a marker file
 * into the merged directory. Any exception is reported and, in upgrade mode, also written to a
 * message file, and the tool then exits with status 1.
 */
package de.dalrivex.screen.merger

import com.github.ajalt.clikt.core.CliktCommand
import com.github.ajalt.clikt.core.Context
import com.github.ajalt.clikt.core.ProgramResult
import com.github.ajalt.clikt.core.installMordantMarkdown
import com.github.ajalt.clikt.core.terminal
import com.github.ajalt.clikt.parameters.groups.cooccurring
import com.github.ajalt.clikt.parameters.options.default
import com.github.ajalt.clikt.parameters.options.flag
import com.github.ajalt.clikt.parameters.options.option
import com.github.ajalt.clikt.parameters.options.prompt
import com.github.ajalt.clikt.parameters.options.required
import com.github.ajalt.clikt.parameters.options.versionOption
import com.github.ajalt.clikt.parameters.types.int
import com.github.ajalt.mordant.terminal.YesNoPrompt

import de.dalrivex.screen.merger.config.FeatureRegistry
import de.dalrivex.screen.merger.config.Features
import de.dalrivex.screen.merger.edp.EdpConnectionParameters

import java.io.File
import java.nio.file.Paths
import mu.KotlinLogging

private val logger = KotlinLogging.logger {}

class ScreenMerger : CliktCommand() {
    /**
     * Read from a classpath resource using the platform default charset; when the resource is
     * absent, the literal text 'dev' (including its quotes) is shown instead.
     */
    private val version =
        javaClass.getResource("/version.txt")?.readBytes()?.let { String(it) } ?: "'dev'"

    init {
        // Registered in init so that Clikt handles --version and exits before run() is called.
        versionOption(version, names = setOf("--version"), help = "Show the version and exit")
        installMordantMarkdown()
    }

    /**
     * Precedence is the command-line value, then the EDPHOST variable, then "localhost".
     */
    private val edpHost: String by
        option(
                help =
                    "EDP host name (default: environment variable EDPHOST or 'localhost')",
                envvar = "EDPHOST")
            .default("localhost")

    /**
     * A non-numeric value, whether from the option or from EDPPORT, fails Clikt's int conversion
     * before run() starts.
     */
    private val edpPort: Int by
        option(
                help = "EDP port (default: environment variable EDPPORT or 6550)",
                envvar = "EDPPORT")
            .int()
            .default(6550)

    /**
     * If the option is not given, Clikt prompts for it with hidden input, and the answer goes
     * unchanged into EdpConnectionParameters.
     */
    private val edpPassword: String by
        option(
                help =
                    "EDP password (leave empty to use a local EDP session in upgrade mode)")
            .prompt(hideInput = true)

    /**
     * Stays null unless given; run() and parameterInfo() then fall back to mandantDir.
     */
    private val edpClientDir: String? by
        option(help = "Abas client directory for EDP access (default: <mandant-dir>)")

    /**
     * Required with an environment fallback, so a missing option and a missing MANDANTDIR together
     * stop the command with a usage error.
     */
    private val mandantDir: String by
        option(
                help =
                    "Abas client directory (default: environment variable MANDANTDIR)",
                envvar = "MANDANTDIR")
            .required()

    private val customScreensDir: String by
        option(
                help =
                    "Directory containing customized screens (relative to <mandant-dir>, default: 'screens')")
            .default("screens")

    private val homeDir: String by
        option(
                help = "Abas home directory (default: environment variable HOMEDIR)",
                envvar = "HOMEDIR")
            .required()

    private val standardScreensDir: String by
        option(
                help =
                    "Directory containing standard screens (relative to <home-dir>, default: 'screens')")
            .default("screens")

    private val mergedScreensDir: String by
        option(
                help =
                    "Directory to which the merged screens are written (relative to <mandant-dir>, default: 'screens-merged')")
            .default("screens-merged")

    /**
     * Clikt's cooccurring group yields null when none of its options is given; null selects the
     * all-screens mode in run().
     */
    private val screenIdOptions: ScreenIdOptions? by ScreenIdOptions().cooccurring()

    /**
     * The secondary name --no sets the flag back to false.
     */
    private val skipConfirmation: Boolean by
        option("--yes", "-y", help = "Skip confirmation (default: no)").flag("--no", default = false)

    private val erpUpgradeMode: Boolean by
        option(
                "--upgrade-mode",
                help = "Run in Abas ERP upgrade mode (default: standalone-mode)")
            .flag("--standalone-mode", default = false)

    private val standardPanesFirst: Boolean by
        option(
                "--standard-panes-first",
                help =
                    "Place customized panes behind all standard panes instead of next to " +
                        "the corresponding standard pane (default: false)")
            .flag(default = false)

    private val omitCustomizedMarker: Boolean by
        option(
                "--omit-customized-marker",
                help =
                    "Omit the marker added to labels of customized elements (default: false)")
            .flag(default = false)

    override fun help(context: Context) =
        """
        Merge customized database screens with updated standard screens.
        """.trimIndent()

    override fun helpEpilog(context: Context) =
        """
        Additional settings:
        - Log and report files will be written to MANDANTDIR/Messages/screen-merger. This location can be overridden in the environment variable SCREEN_MERGER_LOG_DIR.
        """.trimIndent()

    override fun run() {
        echo("A log is created in '${System.getProperty("logFile")}'.")
        reporter.info { "Screen Merger $version was called with following parameters:\n${parameterInfo()}" }
        reporter.debug { "Environment:\n${environmentInfo()}" }
        val customScreensDirectory = Paths.get(mandantDir, customScreensDir).toFile()
        val standardScreensDirectory = Paths.get(homeDir, standardScreensDir).toFile()
        val mergedScreensDirectory = Paths.get(mandantDir, mergedScreensDir).toFile()
        // Only the first element of screenPriority is used. This conversion runs before the try
        // block, so a failing toInt() is not handled by the catch below.
        val screenId =
            screenIdOptions?.let {
                ScreenId(
                    it.screenNumber.toInt(),
                    it.screenPriority.first())
            }
        // Set before validation, so the registry holds these values even when the user aborts.
        // Merge code that reads the registry therefore sees them during processing.
        FeatureRegistry.setFeatureStatus(Features.STANDARD_PANES_FIRST, standardPanesFirst)
        FeatureRegistry.setFeatureStatus(Features.OMIT_CUSTOMIZED_MARKER, omitCustomizedMarker)
        try {
            // Validation failures are require() exceptions; they land in the catch below and end
            // with exit status 1.
            if (validateAndConfirm(
                customScreensDirectory,
                standardScreensDirectory,
                mergedScreensDirectory,
                screenId)) {
                logger.debug { "[User confirmed to continue]\n" }
                echo("Processing...")
                // The all-screens run prints the report location and next steps, or writes upgrade
                // instructions. The single-screen run prints neither.
                if (screenId == null) {
                    val clientDir = edpClientDir ?: mandantDir
                    processScreens(
                        customScreensDirectory,
                        standardScreensDirectory,
                        EdpConnectionParameters(edpHost, edpPort, edpPassword, clientDir),
                        mergedScreensDirectory)
                    if (erpUpgradeMode) {
                        instructionsAfterUpgrade()
                    } else {
                        reporter.info {
                            "Please see the execution report for details: ${System.getProperty("reportFile")}"
                        }
                        reporter.info { nextSteps(customScreensDir, mergedScreensDir) }
                    }
                } else {
                    val clientDir = edpClientDir ?: mandantDir
                    processScreen(
                        customScreensDirectory,
                        standardScreensDirectory,
                        EdpConnectionParameters(edpHost, edpPort, edpPassword, clientDir),
                        screenId,
                        mergedScreensDirectory)
                }

                // Reached in both modes only after processing returns normally. validateAndConfirm
                // looks for a file of the same name in the custom screens directory to refuse a
                // repeated merge.
                createMarkerFile(mergedScreensDirectory)
            } else {
                logger.debug { "Aborted by user." }
                echo("Aborted by user.")
            }
        } catch (e: Exception) {
            // e.message may be null for exceptions created without a message.
            reporter.error(e.message)
            logger.debug(e.message, e)
            if (erpUpgradeMode) {
                // If writing this file fails, writeMldFile rethrows, and that exception leaves
                // run() instead of ProgramResult.
                writeMldFile(
                    "Merging of customize database screens failed: ${e.message}\n" +
                        "Please see '${System.getProperty("logFile")}' for details.")
            }
            // ProgramResult makes Clikt exit with status 1 without printing its own error text.
            throw ProgramResult(1)
        }
    }

    /**
     * Lists the resolved client directory rather than the raw option, and never includes the
     * password. trimMargin strips everything up to each leading '|'.
     */
    private fun parameterInfo(): String {
        val clientDir = edpClientDir ?: mandantDir
        return """
           |  edp-host:             $edpHost
           |  edp-port:             $edpPort
           |  edp-password:         <hidden>
           |  edp-client-dir:       $clientDir
           |  mandant-dir:          $mandantDir
           |  custom-screens-dir:   $customScreensDir
           |  home-dir:             $homeDir
           |  standard-screens-dir: $standardScreensDir
           |  merged-screens-dir:   $mergedScreensDir
           |  screen-number:        ${screenIdOptions?.screenNumber}
           |  screen-priority:      ${screenIdOptions?.screenPriority}
           |  standard-panes-first: $standardPanesFirst
        """
            .trimMargin()
    }

    /**
     * Unset environment variables appear as the text "null" through string interpolation.
     */
    private fun environmentInfo(): String {
        val javaVersion = System.getProperty("java.version")
        return """
           |  MANDANTDIR:                ${System.getenv("MANDANTDIR")}
           |  HOMEDIR:                   ${System.getenv("HOMEDIR")}
           |  EDPHOST:                   ${System.getenv("EDPHOST")}
           |  EDPPORT:                   ${System.getenv("EDPPORT")}
           |  JAVA_HOME:                 ${System.getenv("JAVA_HOME")}
           |  Java version:              $javaVersion
           |  OS user:                   ${System.getProperty("user.name")}
           |  OS user home:              ${System.getProperty("user.home")}
           |  OS user working directory: ${System.getProperty("user.dir")}
           |  OS system architecture:    ${System.getProperty("os.arch")}
           |  OS system name:            ${System.getProperty("os.name")}
           |  OS system version:         ${System.getProperty("os.version")}
        """
            .trimMargin()
    }

    /**
     * Each require() throws IllegalArgumentException with the given message. The function returns
     * false only when the confirmation is declined or unanswered.
     */
    private fun validateAndConfirm(
        customScreensDir: File,
        standardScreensDir: File,
        mergedScreensDir: File,
        screenId: ScreenId?
    ): Boolean {
        require(customScreensDir.exists()) { "${customScreensDir.absolutePath} does not exist." }
        require(customScreensDir.isDirectory) {
            "${customScreensDir.absolutePath} must be a directory."
        }
        // The file filter matches the exact name, so the count is 0 or 1. listFiles returns null
        // on I/O error, and null != 1 lets the check pass.
        require(
            customScreensDir.listFiles { _, name -> name == MERGE_PERFORMED_MARKER }?.size != 1) {
                "Screen merge has been performed already. If not, please remove the lock file " +
                    "'${customScreensDir.absolutePath}/$MERGE_PERFORMED_MARKER' and try again."
            }
        require(standardScreensDir.exists()) { "${standardScreensDir.absolutePath} does not exist." }
        require(standardScreensDir.isDirectory) {
            "${standardScreensDir.absolutePath} must be a directory."
        }
        // list() returns null when the path does not exist, so a missing merged directory passes
        // here and is created later, at the latest by createMarkerFile.
        require(mergedScreensDir.list().isNullOrEmpty()) {
            "${mergedScreensDir.absolutePath} may not exist or must be empty."
        }
        // Only the wording differs between the modes; the single-screen text shows the id as
        // number_priority, e.g. 123_a.
        if (screenId == null) {
            echo(
                """
                |
                |This will merge customized screens in
                |  ${customScreensDir.absolutePath}
                |with the corresponding standard screens in
                |  ${standardScreensDir.absolutePath}
                |Merged screens will be written into
                |  ${mergedScreensDir.absolutePath}
            """
                    .trimMargin())
        } else {
            echo(
                """
                |
                |This will merge the customized screen ${screenId.number}_${screenId.priority} in
                |  ${customScreensDir.absolutePath}
                |with the corresponding standard screen in
                |  ${standardScreensDir.absolutePath}
                |The merged screen will be written into
                |  ${mergedScreensDir.absolutePath}
            """
                    .trimMargin())
        }
        if (!skipConfirmation) {
            // The prompt uses the terminal Clikt attaches to this command.
            val confirmed = YesNoPrompt("Continue?", terminal).ask()
            // A null answer is treated the same as "no".
            if (!(confirmed ?: false)) {
                return false
            }
        }
        return true
    }

    private fun createMarkerFile(mergedScreensDirectory: File) {
        // mkdirs ensures the directory exists even if processing wrote nothing into it.
        // createNewFile returns false without error when the marker already exists.
        mergedScreensDirectory.mkdirs()
        mergedScreensDirectory.resolve(MERGE_PERFORMED_MARKER).createNewFile()
    }

    private fun nextSteps(
        customScreensDirectory: String,
        mergedScreensDirectory: String
    ): String =
        """
            |Next steps:
            |- If not done so already, save a copy of the original screens directory, e.g.
            |    cp -r $customScreensDirectory $mandantDir/screens-orig
            |- Copy the merged screens into the screens directory, e.g.
            |    cp -r $mergedScreensDirectory/* $mandantDir/$customScreensDirectory/
            |- Generate the screens, e.g. call
            |    cd $mandantDir; guimaskengen.sh
            |  or use the Abas GUI (Servicearbeiten -> Variablentabelle -> Masken generieren)
            |- Open the generated screens in the Abas GUI or in the Screen-Designer.
            |  The report in ${System.getProperty("reportFile")} describes for each screen
            |  what changes were made and any recommendations for further customizations.
        """
            .trimMargin()

    /**
     * Used only after a successful all-screens run in upgrade mode, where the instructions go to
     * the message file instead of the console. The text starts at column zero, so trimIndent only
     * drops the blank first and last lines and keeps the two-space indent before the report path.
     */
    private fun instructionsAfterUpgrade() {
        val mldContent =
            """
Screen Merger
=============

All customized database screens have been merged with the corresponding standard screens of the new Abas ERP version.
The merged screens can be operated in the Abas ERP GUI. However, most screens will have to be revised manually using
the Screen-Designer tool.
The report in
  ${System.getProperty("reportFile")}
describes for each screen what changes were made and lists recommendations for further actions.
More information can be found in the section "Hinweise zu Maskenanpassungen" in the Abas ERP "Upgradeanleitung".
"""
                .trimIndent()
        writeMldFile(mldContent)
    }

    /**
     * Creates the messages directory under mandantDir when it is missing and overwrites any
     * existing file of that name. Failures are logged with their stack trace and rethrown to the
     * caller.
     */
    private fun writeMldFile(content: String) {
        try {
            // The return value of mkdirs is not checked; if the directory cannot be created,
            // writeText below throws and the catch handles it.
            val messagesDir = File("$mandantDir/$MESSAGES_DIR").also { if (!it.exists()) it.mkdirs() }
            val mldFile = File(messagesDir, MLD_FILE)
            mldFile.writeText(content)
        } catch (e: Exception) {
            logger.error(e) { "Exception while writing '$MLD_FILE' file: ${e.message}" }
            throw e
        }
    }
}
