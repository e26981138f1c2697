/*
 * Event whose text reports the copied customHelp value as one line indented by four spaces.
 */
package de.dalrivex.screen.merger

data class CustomHelpCopied(val customHelp: String) : ProcessingEvent {
    override fun toString(): String {
        return StringBuilder().apply {
            append("'customHelp' was set to '$customHelp'.")
        }.toString().prependIndent("    ")
    }

}
