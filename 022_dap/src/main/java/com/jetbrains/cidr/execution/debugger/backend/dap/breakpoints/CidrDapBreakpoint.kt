package com.jetbrains.cidr.execution.debugger.backend.dap.breakpoints

import org.eclipse.lsp4j.debug.DataBreakpoint
import org.eclipse.lsp4j.debug.DataBreakpointAccessType
import org.eclipse.lsp4j.debug.FunctionBreakpoint
import org.eclipse.lsp4j.debug.InstructionBreakpoint
import org.eclipse.lsp4j.debug.SourceBreakpoint

/**
 * A breakpoint of a debug session as the debug adapter is told of it; each instance is one breakpoint.
 */
sealed class CidrDapBreakpoint(val condition: String?)

/** A line breakpoint in a source file, by the file's path as the debugger sees it; lines start at 1. */
class CidrDapSourceBreakpoint(val debuggerPath: String, val line: Int, condition: String? = null, val logMessage: String? = null) :
  CidrDapBreakpoint(condition) {
  internal fun toDap(): SourceBreakpoint = SourceBreakpoint().also {
    it.line = line
    it.condition = condition
    it.logMessage = logMessage
  }
}

/** A breakpoint on entry to a function, by its name. */
class CidrDapFunctionBreakpoint(val name: String, condition: String? = null) : CidrDapBreakpoint(condition) {
  internal fun toDap(): FunctionBreakpoint = FunctionBreakpoint().also {
    it.name = name
    it.condition = condition
  }
}

/** A breakpoint on a machine instruction, by the adapter's memory reference and an offset from it. */
class CidrDapInstructionBreakpoint(val instructionReference: String, val offset: Int = 0, condition: String? = null) :
  CidrDapBreakpoint(condition) {
  internal fun toDap(): InstructionBreakpoint = InstructionBreakpoint().also {
    it.instructionReference = instructionReference
    it.offset = offset
    it.condition = condition
  }
}

/** A watchpoint on data, by the id the adapter gave for it, stopping on the given access. */
class CidrDapDataBreakpoint(val dataId: String, val accessType: DataBreakpointAccessType = DataBreakpointAccessType.WRITE, condition: String? = null) :
  CidrDapBreakpoint(condition) {
  internal fun toDap(): DataBreakpoint = DataBreakpoint().also {
    it.dataId = dataId
    it.accessType = accessType
    it.condition = condition
  }
}
