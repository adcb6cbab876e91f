package com.jetbrains.cidr.execution.debugger

import com.intellij.openapi.diagnostic.Logger

/**
 * The log of the debuggers' drivers and sessions.
 */
object CidrDebuggerLog {
  @JvmField
  val LOG: Logger = Logger.getInstance(CidrDebuggerLog::class.java)
}
