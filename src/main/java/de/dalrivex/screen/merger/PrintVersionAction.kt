/*
 * Acts as an eager-option action that halts command-line parsing by throwing Clikt's PrintMessage
 * with the command name and version.
 */
package de.dalrivex.screen.merger

import com.github.ajalt.clikt.core.BaseCliktCommand
import com.github.ajalt.clikt.core.PrintMessage
import com.github.ajalt.clikt.parameters.options.OptionTransformContext

/**
 * Prints the version of the given command.
 */
class PrintVersionAction(private val version: String,private val command: BaseCliktCommand<*>):

        (OptionTransformContext) -> Unit {

    /**
     * The option context goes unused; only the constructor values shape the message.
     */
    override fun invoke(eagerOption: OptionTransformContext) {
        val message = "${command.commandName} version $version"
        throw PrintMessage(message)
    }
}
