package com.jetbrains.cidr.cpp.execution.debugger

import com.intellij.xdebugger.breakpoints.XBreakpointProperties

/** A CMake line breakpoint keeps no settings besides its file and line. */
class CMakeLineBreakpointProperties : XBreakpointProperties<CMakeLineBreakpointProperties>() {
  override fun getState(): CMakeLineBreakpointProperties = this

  override fun loadState(state: CMakeLineBreakpointProperties) {}
}
