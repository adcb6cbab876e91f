/*
 * Fills a GDB client state from a debug target's parameters. The shared parameters are copied
 * first, and then the debugger choice is translated into the state's GDB executable and toolchain
 * fields.
 */
@file:JvmName("DebugServerDebugProfileConverterKt")

package com.intellij.clion.embedded.execution.debugtargets

import com.jetbrains.cidr.cpp.execution.debugger.CLionDebuggerKind
import com.jetbrains.cidr.cpp.execution.gdbserver.debugtargets.copyDebugTargetParameters
import com.jetbrains.cidr.cpp.toolchains.CPPDebugger
import com.jetbrains.cidr.cpp.toolchains.CPPToolchains
import org.jetbrains.annotations.ApiStatus

@ApiStatus.Internal
fun convertGdbServerBasedDebugTarget(state: GdbClientState, src: DebugTargetParametersBase, toolchains: List<CPPToolchains.Toolchain>) {
  copyDebugTargetParameters(state.asDebugTargetParameters(), src)
  when(val debuggerKind = src.debuggerData.kind) {
    // The bundled GDB leaves the GDB fields untouched.
    CLionDebuggerKind.Bundled.GDB -> {}
    is CLionDebuggerKind.Custom.AdHocSpecified -> {
      // An ad hoc debugger sets the executable only when it is a custom GDB.
      if (debuggerKind.kind == CPPDebugger.Kind.CUSTOM_GDB) {
        state.gdbState.executable = debuggerKind.path
      }
    }
    is CLionDebuggerKind.Custom.ToolchainOriginated -> {
      // The toolchain name is stored even if no listed toolchain matches it; the executable lookup
      // is then skipped.
      state.gdbState.toolchain = debuggerKind.toolchain.name
      toolchains.firstOrNull { it.name == debuggerKind.toolchain.name }
        ?.let { toolchain ->
          val debugger: CPPDebugger = toolchain.debugger
          if (debugger.kind == CPPDebugger.Kind.CUSTOM_GDB) {
            state.gdbState.executable = debugger.customPath
          }
        }
    }
    else -> {}
  }
}
