/*
 * Persisted GDB server launch settings under the server tag. The server is enabled by default,
 * with no executable, arguments or working directory set. env keeps insertion order, and the
 * system environment is passed by default.
 */
package com.intellij.clion.embedded.execution.debugtargets.generic

import com.intellij.openapi.components.BaseState
import com.intellij.util.xmlb.annotations.Tag

@Tag("server")
class GdbServerState : BaseState() {
  var isEnabled by property(true)
  var executable by string()
  var arguments by string()
  var workingDir by string()
  var env by linkedMap<String, String>()
  var passSystemEnv by property(true)
}
