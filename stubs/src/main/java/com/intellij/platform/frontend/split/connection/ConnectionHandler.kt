// Stand-in for the host platform.
package com.intellij.platform.frontend.split.connection

import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.remoteDev.connection.JetBrainsClientDownloadInfo
import java.net.Socket
import java.net.URI

/** Makes connections to remote hosts for the join links it accepts. */
interface ConnectionHandler {
  fun isApplicable(url: URI): Boolean

  fun createConnector(url: URI): Connector

  /** The way to one host. */
  interface Connector {
    /** The host's build and where its client comes from, or null when the host does not say. */
    val jetBrainsClientDownloadInfo: JetBrainsClientDownloadInfo?

    fun openSocket(): Socket
  }

  companion object {
    @JvmField
    val EP: ExtensionPointName<ConnectionHandler> = ExtensionPointName.create("com.intellij.platform.frontend.split.connectionHandler")
  }
}
