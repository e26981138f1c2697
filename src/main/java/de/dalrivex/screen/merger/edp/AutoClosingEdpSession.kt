/*
 * Exposes the underlying EDP session to blocks run through use.
 */
package de.dalrivex.screen.merger.edp

import de.dalrivex.ceks.jedp.EDPSession

interface AutoClosingEdpSession {

    val proxiedSession: EDPSession
}
