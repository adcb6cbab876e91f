/*
 * Persisted settings of a DAP debug profile. Every field is a nullable string, including the port,
 * except communication, which defaults to STDIO.
 */
package com.jetbrains.cidr.execution.debugger.backend.dap.profile

import com.intellij.openapi.components.BaseState

class DapDebugProfileState : BaseState() {
  var debuggerExecutable by string()
  var debuggerArguments by string()
  var launchParameters by string()
  var attachParameters by string()
  var communication by enum(CommunicationKind.STDIO)
  var port by string()
  var toolchainDebuggerId by string()
}
