/*
 * Keeps the debugger's breakpoints grouped by kind and pushes them to a Debug Adapter Protocol
 * server. Source breakpoints are kept per debugger path, and the other kinds each have one shared
 * list. Every add and remove takes one mutex, changes a list and then calls that list's sync with
 * the server and the shared id map. Adds made before configure runs are only stored and return
 * null. configure later sends them all at once and opens the way for immediate syncing.
 */
package com.jetbrains.cidr.execution.debugger.backend.dap.breakpoints

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.eclipse.lsp4j.debug.Breakpoint
import org.eclipse.lsp4j.debug.services.IDebugProtocolServer

class BreakpointsManager(private val server: IDebugProtocolServer) {
  private val dapIdToBreakpoint = HashMap<Int, CidrDapBreakpoint>()
  /**
   * One counter per DAP id, created at zero on first request; this map is concurrent, so it is
   * read without the mutex.
   */
  private val dapIdToModificationCount = ConcurrentHashMap<Int, AtomicLong>()
  private val dapUpdateMutex = Mutex()
  /**
   * Null until the first temporary registration; its entries are removed together by
   * removeTempBreakpoints.
   */
  private var temporaryBreakpoints: MutableList<CidrDapBreakpoint>? = null

  /**
   * Set in the finally block after the mutex is released, so volatile makes the write visible to
   * later registrations.
   */
  @Volatile
  private var configurationDone = false

  private val sourceBreakpoints: MutableMap<String, SourceBreakpointList> = HashMap()
  private val dataBreakpoints = DataBreakpointList()
  private val functionBreakpoints = FunctionBreakpointList()
  private val instructionBreakpoints = InstructionBreakpointList()

  suspend fun configure(onSourceBreakpointAdded: (CidrDapSourceBreakpoint, Breakpoint) -> Unit) {
    try {
      dapUpdateMutex.withLock {
        for (sourceBreakpointList in sourceBreakpoints.values) {
          // A null result skips the callback for this path; otherwise result[i] is paired with the
          // breakpoint at index i.
          val result = sourceBreakpointList.sync(server, dapIdToBreakpoint) ?: continue
          sourceBreakpointList.forEachIndexed { i, bp -> onSourceBreakpointAdded(bp, result[i]) }
        }
        dataBreakpoints.sync(server, dapIdToBreakpoint)
        functionBreakpoints.sync(server, dapIdToBreakpoint)
        instructionBreakpoints.sync(server, dapIdToBreakpoint)
      }
    }
    finally {
      // Set even when a sync throws, so later adds sync at once instead of staying queued.
      configurationDone = true
    }
  }

  suspend fun addSourceBreakpoint(sourceBreakpoint: CidrDapSourceBreakpoint, temporary: Boolean = false): Breakpoint? {
    return dapUpdateMutex.withLock {
      registerBreakpoint(
        sourceBreakpoints.getOrPut(sourceBreakpoint.debuggerPath) { SourceBreakpointList(sourceBreakpoint.debuggerPath) }, sourceBreakpoint, temporary
      )
    }
  }

  suspend fun addDataBreakpoint(dataBreakpoint: CidrDapDataBreakpoint): Breakpoint? {
    return dapUpdateMutex.withLock { registerBreakpoint(dataBreakpoints, dataBreakpoint) }
  }

  suspend fun addFunctionBreakpoint(functionBreakpoint: CidrDapFunctionBreakpoint): Breakpoint? {
    return dapUpdateMutex.withLock { registerBreakpoint(functionBreakpoints, functionBreakpoint) }
  }

  suspend fun addInstructionBreakpoint(instructionBreakpoint: CidrDapInstructionBreakpoint, temporary: Boolean = false) : Breakpoint? {
    return dapUpdateMutex.withLock { registerBreakpoint(instructionBreakpoints, instructionBreakpoint, temporary) }
  }

  private suspend inline fun <T : CidrDapBreakpoint> registerBreakpoint(breakpoints: BreakpointList<T>, breakpoint: T, temporary: Boolean = false) : Breakpoint? {
    if (temporary) {
      // Created lazily, so a session with no temporary breakpoints keeps this field null.
      temporaryBreakpoints = temporaryBreakpoints ?: mutableListOf()
      temporaryBreakpoints!!.add(breakpoint)
    }
    breakpoints.add(breakpoint)
    // Before configuration the breakpoint is only stored; configure sends it later.
    if (!configurationDone) {
      return null
    }
    val result = breakpoints.sync(server, dapIdToBreakpoint)
    // Returns the last entry of the synced result, or null when sync returned null.
    return result?.last()
  }

  suspend fun removeBreakpoints(breakpointsToRemove: List<CidrDapBreakpoint>) {
    dapUpdateMutex.withLock {
      val sourceBreakpointsToSync = LinkedHashSet<SourceBreakpointList>()
      for (breakpointInfo in breakpointsToRemove) {
        when (breakpointInfo) {
          is CidrDapSourceBreakpoint -> {
            val sourceBreakpointList = sourceBreakpoints[breakpointInfo.debuggerPath] ?: continue
            sourceBreakpointsToSync.add(sourceBreakpointList)
            sourceBreakpointList.remove(breakpointInfo)
            // An emptied list leaves the map but stays in the sync set, so the server still gets
            // its now-empty breakpoint set for that path.
            if (sourceBreakpointList.isEmpty) {
              sourceBreakpoints.remove(breakpointInfo.debuggerPath)
            }
          }

          is CidrDapDataBreakpoint -> dataBreakpoints.remove(breakpointInfo)

          is CidrDapFunctionBreakpoint -> functionBreakpoints.remove(breakpointInfo)

          is CidrDapInstructionBreakpoint -> instructionBreakpoints.remove(breakpointInfo)
        }
      }
      for (sourceBreakpointList in sourceBreakpointsToSync) {
        sourceBreakpointList.sync(server, dapIdToBreakpoint)
      }
      // The three single lists are synced on every call, even when none of their breakpoints were
      // removed.
      dataBreakpoints.sync(server, dapIdToBreakpoint)
      functionBreakpoints.sync(server, dapIdToBreakpoint)
      instructionBreakpoints.sync(server, dapIdToBreakpoint)
    }
  }

  suspend fun getBreakpointByDapId(dapId: Int): CidrDapBreakpoint? {
    return dapUpdateMutex.withLock {
      dapIdToBreakpoint[dapId]
    }
  }

  suspend fun removeTempBreakpoints() {
    // The field is cleared before removal, so a second call finds null and returns at once.
    val breakpoints = temporaryBreakpoints ?: return
    temporaryBreakpoints = null
    this.removeBreakpoints(breakpoints)
  }

  fun getModificationCounter(dapId: Int): AtomicLong {
    return dapIdToModificationCount.getOrPut(dapId) { AtomicLong() }
  }
}
