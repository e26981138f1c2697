/*
 * Opens EDP sessions from connection parameters and logs the target through reporter.
 * openEdpSession is a function value bound to EdpSession's constructor. createEdpSession calls it
 * with a fixed description and no log file, so no EDP log file is written on that path.
 */
package de.dalrivex.screen.merger.edp

import de.dalrivex.screen.merger.reporter
import java.io.File
import mu.KLogger
import mu.KotlinLogging

internal val logger: KLogger = KotlinLogging.logger {}

val openEdpSession: (
  edpHost: String,
  edpPort: Int,
  edpPassword: String,
  clientDir: String,
  description: String,
  logFileLocation: File?
) -> AutoCloseableEdpSession = ::EdpSession

fun createEdpSession(params: EdpConnectionParameters): AutoCloseableEdpSession {
  reporter.info { "Open EDP session to '${params.host}:${params.port}' (${params.clientDir})" }

  return openEdpSession(
    params.host,
    params.port,
    params.password,
    params.clientDir,
    "Screen Merger",
    null
  )
}
