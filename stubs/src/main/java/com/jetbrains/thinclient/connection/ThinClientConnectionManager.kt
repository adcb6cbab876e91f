// Stand-in for the host platform.
package com.jetbrains.thinclient.connection

import com.intellij.platform.frontend.split.connection.state.ClientConnectionStateService

object ThinClientConnectionManager {
  /** The name of the host the client is connected to; throws when it is not connected. */
  @JvmStatic
  fun getHostName(): String =
    ClientConnectionStateService.getInstance().getState().get().connection?.connectionData?.originalUrl?.host ?: error("Not connected")
}
