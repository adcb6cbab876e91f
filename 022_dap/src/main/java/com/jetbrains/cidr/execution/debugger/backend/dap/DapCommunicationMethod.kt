package com.jetbrains.cidr.execution.debugger.backend.dap

/**
 * How the driver talks to the debug adapter: through the adapter's standard input and output, or a TCP port it listens on.
 */
sealed class DapCommunicationMethod {
  object Stdio : DapCommunicationMethod()

  data class Tcp(val port: Int) : DapCommunicationMethod()
}
