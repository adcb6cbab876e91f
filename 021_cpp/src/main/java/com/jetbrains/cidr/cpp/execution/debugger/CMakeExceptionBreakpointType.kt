package com.jetbrains.cidr.cpp.execution.debugger

import com.intellij.openapi.project.Project
import com.intellij.xdebugger.XDebuggerManager
import com.intellij.xdebugger.breakpoints.XBreakpoint
import com.intellij.xdebugger.breakpoints.XBreakpointProperties
import com.intellij.xdebugger.breakpoints.XBreakpointType
import com.jetbrains.cidr.cpp.CMakeBundle

/** The breakpoint that stops the CMake script debugger where CMake reports an error. */
class CMakeExceptionBreakpointType : XBreakpointType<XBreakpoint<CMakeExceptionBreakpointType.Properties>, CMakeExceptionBreakpointType.Properties>(
  "CMakeExceptionBreakpoint", CMakeBundle.message("cmake.dbg.exception.breakpoint.title")) {

  /** The error breakpoint keeps no settings. */
  class Properties : XBreakpointProperties<Properties>() {
    override fun getState(): Properties = this

    override fun loadState(state: Properties) {}
  }

  companion object {
    /** The project's breakpoint on CMake errors, or null when it has none. */
    fun findDefaultErrorBreakpoint(project: Project): XBreakpoint<*>? =
      XDebuggerManager.getInstance(project).breakpointManager.allBreakpoints.firstOrNull { it.type is CMakeExceptionBreakpointType }
  }
}
