// Stand-in for the host platform.
package com.jetbrains.thinclient.connection

import com.intellij.platform.frontend.split.connection.ProtocolConnectionData

object ThinClientRdProjectViewSession {
  /** Asks the host for its projects' view; the stand-in shows nothing of the answer. */
  suspend fun viewSolutions(data: ProtocolConnectionData) {
    data.protocol.send("viewSolutions")
  }
}
