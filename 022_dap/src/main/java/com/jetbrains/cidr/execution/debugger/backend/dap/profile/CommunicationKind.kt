/*
 * Transport choices for talking to the debugger process: standard streams or a TCP port.
 */
package com.jetbrains.cidr.execution.debugger.backend.dap.profile

enum class CommunicationKind {
  STDIO,
  TCP,
}
