/*
 * A run profile with readable debugger data and writable toolchain data, which the profile
 * converter rewrites for toolchain-originated debuggers.
 */
package com.jetbrains.cidr.cpp.execution

import com.intellij.execution.configurations.RunProfile
import com.jetbrains.cidr.cpp.execution.remote.DebuggerData
import com.jetbrains.cidr.cpp.execution.remote.ToolchainData
import org.jetbrains.annotations.ApiStatus

@ApiStatus.Internal
interface CLionRunConfigurationWithDebugger: RunProfile {
  val debuggerData: DebuggerData
  var toolchainData: ToolchainData
}
