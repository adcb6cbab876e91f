package com.jetbrains.cidr.cpp.execution.debugger

import com.intellij.xdebugger.XSourcePosition
import com.intellij.xdebugger.breakpoints.XLineBreakpoint
import org.eclipse.lsp4j.debug.Breakpoint
import org.eclipse.lsp4j.debug.SourceBreakpoint
import org.eclipse.lsp4j.debug.StackFrame

/** A line number counted from 0, as the editor and the breakpoints count lines. */
@JvmInline
value class Line0(val value: Int) {
  override fun toString(): String = value.toString()
}

/** A line number counted from 1, as CMake's debug adapter counts lines (the client asks for nothing else). */
@JvmInline
value class Line1(val value: Int) {
  override fun toString(): String = value.toString()
}

fun XSourcePosition.getLine0(): Line0 = Line0(line)

fun XSourcePosition.getLine1(): Line1 = Line1(line + 1)

fun XLineBreakpoint<*>.getLine0(): Line0 = Line0(line)

fun XLineBreakpoint<*>.getLine1(): Line1 = Line1(line + 1)

fun StackFrame.getLine0(): Line0 = Line0(line - 1)

fun StackFrame.getLine1(): Line1 = Line1(line)

fun Breakpoint.getLine0(): Line0 = Line0((line ?: 0) - 1)

fun Breakpoint.getLine1(): Line1 = Line1(line ?: 0)

fun SourceBreakpoint.setLine1(line1: Line1) {
  line = line1.value
}
