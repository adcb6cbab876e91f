package com.jetbrains.cidr.execution.debugger

import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.openapi.extensions.ExtensionPointName
import com.jetbrains.cidr.execution.debugger.backend.DebuggerDriverConfiguration

/**
 * Gives the debugger of an execution in place of the toolchain's one (registered as
 * `cidr.debugger.customDebuggerProvider`).
 */
interface CidrCustomDebuggerProvider {
  /** Whether this provider gives the debugger of the execution. */
  fun isAvailable(environment: ExecutionEnvironment): Boolean

  fun getDebuggerConfigurations(isElevated: Boolean, isEmulateTerminal: Boolean): List<DebuggerDriverConfiguration>

  companion object {
    @JvmField
    val EP_NAME: ExtensionPointName<CidrCustomDebuggerProvider> = ExtensionPointName.create("cidr.debugger.customDebuggerProvider")

    /** The first provider for the execution, or null. */
    @JvmStatic
    fun getInstance(environment: ExecutionEnvironment): CidrCustomDebuggerProvider? =
      EP_NAME.extensionList.firstOrNull { it.isAvailable(environment) }
  }
}
