/*
 * Finds the Visual Studio install directory for a debug process, and only when it runs with a
 * CLion LLDB driver configuration. It prefers the configuration's own toolchain when that
 * toolchain is MSVC. It returns the home of the chosen MSVC tool set, or null.
 */
package com.jetbrains.cidr.cpp.execution.debugger

import com.jetbrains.cidr.cpp.execution.debugger.backend.CLionLLDBDriverConfiguration
import com.jetbrains.cidr.cpp.toolchains.CPPToolchains
import com.jetbrains.cidr.cpp.toolchains.MSVC
import com.jetbrains.cidr.execution.debugger.CidrDebugProcess
import com.jetbrains.cidr.execution.debugger.CidrLocalAttachedDebugProcess
import com.jetbrains.cidr.execution.debugger.CidrVisualStudioLocator
import java.nio.file.Path

class CLionVisualStudioLocator : CidrVisualStudioLocator {
  override fun getVisualStudioRoot(debugProcess: CidrDebugProcess): Path? = Impl.getVisualStudioRoot(debugProcess)

  private object Impl {
    fun getVisualStudioRoot(debugProcess: CidrDebugProcess): Path? {
      val debuggerDriverConfiguration = debugProcess.runParameters.debuggerDriverConfiguration
      // Any other driver configuration yields null straight away.
      val configuration = debuggerDriverConfiguration as? CLionLLDBDriverConfiguration ?: return null

      // Attached processes fall back to the default toolchain, then to any MSVC toolchain
      val msvcToolset = configuration.toolchain
        .takeIf { it.toolSet.isMSVC }?.toolSet as? MSVC ?: when {
        // For example, an attached process whose configuration uses a MinGW toolchain still finds
        // a Visual Studio root if the default or any listed toolchain is MSVC.
        debugProcess is CidrLocalAttachedDebugProcess -> {
          val defaultLocalToolchain = CPPToolchains.getInstance().defaultToolchain?.toolSet as? MSVC
          defaultLocalToolchain ?: CPPToolchains.getInstance().toolchains.asSequence().map { it.toolSet }.filterIsInstance<MSVC>().firstOrNull()
        }
        else -> null
      }

      // Null when no MSVC tool set was found or it has no home.
      return msvcToolset?.home?.toPath()
    }
  }
}
