/*
 * Wraps a library EDP session whose connection starts during construction. It connects either
 * locally or with a password, then attaches logging listeners and sets fixed modes. use registers
 * a ScreenCore for the session and runs the caller's block. close clears that registration and
 * ends the session only if it is still connected.
 */
package de.dalrivex.screen.merger.edp

import de.dalrivex.ceks.jedp.DefaultEDPCredentialsProvider
import de.dalrivex.ceks.jedp.EDPConnectionProperties
import de.dalrivex.ceks.jedp.EDPFTextMode
import de.dalrivex.ceks.jedp.EDPFactory
import de.dalrivex.ceks.jedp.EDPSession
import de.dalrivex.ceks.jedp.EDPVariableLanguage
import java.io.File

internal class EdpSession(
  edpHost: String,
  edpPort: Int,
  edpPassword: String,
  clientDir: String,
  description: String,
  logFileLocation: File?,
) : AutoCloseableEdpSession, AutoClosingEdpSession {

  override val proxiedSession: EDPSession = EDPFactory.createEDPSession()
  /**
   * Field initialisers run in declaration order, so proxiedSession already exists when the session
   * begins here. An empty password selects the local path, which also receives that empty
   * password.
   */
  val sessionName: String =
    if (edpPassword.isEmpty())
      beginLocalSessionInUpgradeMode(edpPort, clientDir, description, edpPassword)
    else
      beginSessionWithPassword(edpHost, edpPort, clientDir, description, edpPassword)

  /**
   * Runs after sessionName is set, so the session has already begun when logging and modes are
   * applied.
   */
  init {
    // Only runs when a log file is given. For /tmp/run.log, the EDP log goes to
    // /tmp/run.log-edp.log.
    logFileLocation?.let { activateLogging(it.parent, it.name) }

    with(proxiedSession) {
      setErrorMessageListener { message -> logger.error { message.toString() } }
      setStatusMessageListener { message -> logger.debug(message.toString()) }

      setBoolMode(1)
      setDateMode(0)
      setDecimalPoint(1)
      setEnumMode(0)
      setNumberMode(0)
      setVerwMode(0)
      setFTMode(EDPFTextMode(0))

      setEKSLanguage(EDPVariableLanguage.GERMAN.langCode)
      setVariableLanguage(EDPVariableLanguage.GERMAN)
    }
  }

  // The cast selects the standard library's AutoCloseable.use instead of this member
  override fun <T> use(block: (AutoClosingEdpSession) -> T) = (this as AutoCloseable).use {
      // Registration happens inside the closing scope, so close unregisters the ScreenCore even if
      // block throws.
      registerScreenCore(proxiedSession)
      block(this)
    }

  /**
   * Always clears the global ScreenCore, whatever the connection state. endSession is only called
   * while the library reports the session as connected.
   */
  override fun close() {
    logger.debug { "  Closing EDP connection $sessionName" }
    unregisterScreenCore()

    with(proxiedSession) {
      if (isConnected) {
        loggingOff()
        endSession()
      }
    }
  }

  private fun activateLogging(logFileLocation: String, logFileBasename: String) {
    val logFile = File(logFileLocation, "$logFileBasename-edp.log")
    // Creates the given directory if it is missing, so loggingOn receives a path whose folder
    // exists.
    logFile.parentFile.mkdirs()

    proxiedSession.loggingOn(logFile.absolutePath)
  }

  private fun beginLocalSessionInUpgradeMode(edpPort: Int, clientDir: String, description: String, edpPassword: String): String {
    // The name shows <local> in place of a host, because edpHost is not used on this path. The
    // name appears in the open and close log messages.
    val sessionName = "[host: '<local>:$edpPort', clientDir: '$clientDir', description: '$description']"

    logger.debug { "  Opening EDP connection $sessionName (using local session in upgrade mode because no password was provided)" }
    // Sets a JVM-wide system property before beginSessionLocal runs. It stays set for any later
    // session opened in this process.
    System.setProperty("de.dalrivex.ceks.jedp.epiprog", "epid -u ")

    proxiedSession.beginSessionLocal(clientDir, edpPassword, description)

    return sessionName
  }

  private fun beginSessionWithPassword(
    edpHost: String,
    edpPort: Int,
    clientDir: String,
    description: String,
    edpPassword: String
  ): String {
    val sessionName = "[host: '$edpHost:$edpPort', clientDir: '$clientDir', description: '$description']"

    logger.debug { "  Opening EDP connection $sessionName" }

    // Host, port, client directory and description go through the connection properties. Only the
    // password goes through the credentials provider.
    val edpConnectionProperties = EDPConnectionProperties(edpHost, edpPort, clientDir, description)
    val edpCredentialsProvider = DefaultEDPCredentialsProvider(edpPassword)

    proxiedSession.beginSession(edpConnectionProperties, edpCredentialsProvider)

    return sessionName
  }
}
