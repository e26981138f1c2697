/*
 * Lets callers run a block against a session that is closed afterwards.
 */
package de.dalrivex.screen.merger.edp

interface AutoCloseableEdpSession : AutoCloseable {

    fun <T> use(block: (AutoClosingEdpSession) -> T): T
}
