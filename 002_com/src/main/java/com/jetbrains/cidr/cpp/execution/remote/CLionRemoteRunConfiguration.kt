package com.jetbrains.cidr.cpp.execution.remote

import com.intellij.execution.configurations.RuntimeConfigurationError
import com.intellij.openapi.options.ShowSettingsUtil
import com.intellij.openapi.project.Project
import com.jetbrains.cidr.cpp.CLionExecutionBundle
import com.jetbrains.cidr.cpp.toolchains.CPPToolSet
import com.jetbrains.cidr.cpp.toolchains.CPPToolchains
import com.jetbrains.cidr.cpp.toolchains.CPPToolchains.Toolchain
import com.jetbrains.cidr.cpp.toolchains.CPPToolchainsConfigurable
import com.jetbrains.cidr.cpp.toolchains.TrivialNativeToolchain
import com.jetbrains.cidr.cpp.toolchains.getCustomGdbProblemString

/**
 * Fails validation only when the toolchain reports a debugger problem for remote debugging;
 * otherwise returns without effect.
 */
fun checkDebuggerToolchain(toolchain: Toolchain, project: Project) {
  toolchain.getToolchainDebuggerProblemString(true)?.let {
    throw RuntimeConfigurationError(
      it,
      if (toolchain is TrivialNativeToolchain) null
      else Runnable {
        // The action may run after the project is closed, so a disposed project is replaced by
        // null for the settings dialog.
        val project = if (project.isDisposed()) null else project
        ShowSettingsUtil.getInstance().showSettingsDialog(project, CPPToolchainsConfigurable::class.java) {
          // Preselects this toolchain by its index in the global list; indexOf gives -1 if it has
          // been removed meanwhile.
          configurable -> configurable.setPreselectedToolchain(CPPToolchains.getInstance().toolchains.indexOf(toolchain))
        }
      }
    )
  }
}

fun Toolchain.isToolsetSupportedForRemote(): Boolean {
  return toolSetKind != CPPToolSet.Kind.MSVC
}

fun Toolchain.getToolchainDebuggerProblemString(isRemoteDebug: Boolean, brief: Boolean = false): String? {
  // MSVC toolsets are refused for remote debugging before the debugger itself is checked; brief
  // mode returns just the toolset name.
  if (isRemoteDebug && !isToolsetSupportedForRemote()) {
    return if (brief) toolSetKind.displayName
    else CLionExecutionBundle.message("gdbRemote.toolchain.incompatibleToolset", toolSetKind.displayName)
  }

  return getCustomGdbProblemString(debugger, !toolSetKind.isRemoteLike, brief, name)
}
