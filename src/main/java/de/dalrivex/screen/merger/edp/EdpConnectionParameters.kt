/*
 * Bundles host, port, password and client directory for createEdpSession.
 */
package de.dalrivex.screen.merger.edp

data class EdpConnectionParameters(
  val host: String,
  val port: Int,
  val password: String,
  val clientDir: String
)
