package com.jetbrains.cidr.execution.debugger.breakpoints

import com.intellij.xdebugger.breakpoints.XBreakpoint
import com.intellij.xdebugger.breakpoints.XBreakpointProperties
import com.intellij.xdebugger.breakpoints.XBreakpointType

/** Breakpoints on entry to a C/C++ function, by the function's name. */
class CidrFunctionBreakpointType :
  XBreakpointType<XBreakpoint<CidrFunctionBreakpointProperties>, CidrFunctionBreakpointProperties>(ID, "C/C++ Function Breakpoints") {
  override fun createProperties(text: String): CidrFunctionBreakpointProperties? =
    text.trim().takeIf { it.isNotEmpty() && it.none(Char::isWhitespace) }?.let(::CidrFunctionBreakpointProperties)

  override fun getDisplayText(breakpoint: XBreakpoint<CidrFunctionBreakpointProperties>): String = breakpoint.properties.functionName

  companion object {
    const val ID: String = "com.jetbrains.cidr.execution.debugger.FunctionBreakpointType"
  }
}

class CidrFunctionBreakpointProperties(var functionName: String) : XBreakpointProperties<CidrFunctionBreakpointProperties>() {
  override fun getState(): CidrFunctionBreakpointProperties = this

  override fun loadState(state: CidrFunctionBreakpointProperties) {
    functionName = state.functionName
  }
}
