package com.jetbrains.cidr.execution.debugger.backend.dap.breakpoints

import kotlinx.coroutines.future.await
import org.eclipse.lsp4j.debug.Breakpoint
import org.eclipse.lsp4j.debug.SetBreakpointsArguments
import org.eclipse.lsp4j.debug.SetDataBreakpointsArguments
import org.eclipse.lsp4j.debug.SetFunctionBreakpointsArguments
import org.eclipse.lsp4j.debug.SetInstructionBreakpointsArguments
import org.eclipse.lsp4j.debug.Source
import org.eclipse.lsp4j.debug.services.IDebugProtocolServer

/**
 * The breakpoints of one kind (of one file, for source breakpoints). The protocol replaces all breakpoints of a kind at
 * once, so [sync] sends the whole list and the adapter answers with one breakpoint per entry, in the same order.
 */
sealed class BreakpointList<T : CidrDapBreakpoint> : Iterable<T> {
  private val breakpoints = ArrayList<T>()

  /** Whether the adapter holds breakpoints of this list: an empty list is sent only to clear them. */
  private var sentAny = false

  val isEmpty: Boolean get() = breakpoints.isEmpty()

  fun add(breakpoint: T) {
    breakpoints.add(breakpoint)
  }

  fun remove(breakpoint: CidrDapBreakpoint) {
    breakpoints.remove(breakpoint)
  }

  override fun iterator(): Iterator<T> = breakpoints.iterator()

  protected abstract suspend fun send(server: IDebugProtocolServer, breakpoints: List<T>): Array<Breakpoint>?

  /**
   * Sends the list to the adapter and records each answered breakpoint's id in [dapIdToBreakpoint]. Returns the
   * adapter's breakpoints, or null when it answered without any. A kind never set is not sent, so an adapter that
   * lacks it (lldb-vscode-16 has no instruction or data breakpoints) is not asked.
   */
  suspend fun sync(server: IDebugProtocolServer, dapIdToBreakpoint: MutableMap<Int, CidrDapBreakpoint>): List<Breakpoint>? {
    val sent = breakpoints.toList()
    if (sent.isEmpty() && !sentAny) return emptyList()
    sentAny = sent.isNotEmpty()
    val result = send(server, sent) ?: return null
    for ((i, dapBreakpoint) in result.withIndex()) {
      val id = dapBreakpoint.id ?: continue
      if (i < sent.size) dapIdToBreakpoint[id] = sent[i]
    }
    return result.toList()
  }
}

class SourceBreakpointList(val debuggerPath: String) : BreakpointList<CidrDapSourceBreakpoint>() {
  override suspend fun send(server: IDebugProtocolServer, breakpoints: List<CidrDapSourceBreakpoint>): Array<Breakpoint>? =
    server.setBreakpoints(SetBreakpointsArguments().also {
      it.source = Source().also { source -> source.path = debuggerPath }
      it.breakpoints = breakpoints.map { bp -> bp.toDap() }.toTypedArray()
    }).await()?.breakpoints
}

class FunctionBreakpointList : BreakpointList<CidrDapFunctionBreakpoint>() {
  override suspend fun send(server: IDebugProtocolServer, breakpoints: List<CidrDapFunctionBreakpoint>): Array<Breakpoint>? =
    server.setFunctionBreakpoints(SetFunctionBreakpointsArguments().also {
      it.breakpoints = breakpoints.map { bp -> bp.toDap() }.toTypedArray()
    }).await()?.breakpoints
}

class InstructionBreakpointList : BreakpointList<CidrDapInstructionBreakpoint>() {
  override suspend fun send(server: IDebugProtocolServer, breakpoints: List<CidrDapInstructionBreakpoint>): Array<Breakpoint>? =
    server.setInstructionBreakpoints(SetInstructionBreakpointsArguments().also {
      it.breakpoints = breakpoints.map { bp -> bp.toDap() }.toTypedArray()
    }).await()?.breakpoints
}

class DataBreakpointList : BreakpointList<CidrDapDataBreakpoint>() {
  override suspend fun send(server: IDebugProtocolServer, breakpoints: List<CidrDapDataBreakpoint>): Array<Breakpoint>? =
    server.setDataBreakpoints(SetDataBreakpointsArguments().also {
      it.breakpoints = breakpoints.map { bp -> bp.toDap() }.toTypedArray()
    }).await()?.breakpoints
}
