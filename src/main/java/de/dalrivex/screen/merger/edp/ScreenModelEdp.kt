/*
 * Holds one process-wide ScreenCore. EdpSession sets it while use runs and clears it on close. The
 * ScreenCore overload installs a given instance directly.
 */
package de.dalrivex.screen.merger.edp

import de.dalrivex.ceks.jedp.EDPSession
import de.dalrivex.screen.api.edp.ScreenCore

var screenCore: ScreenCore? = null

fun registerScreenCore(edpSession: EDPSession) {
  screenCore = ScreenCore(edpSession, false)
}

fun registerScreenCore(screenCoreStub: ScreenCore) {
  screenCore = screenCoreStub
}

fun unregisterScreenCore() {
  screenCore = null
}
