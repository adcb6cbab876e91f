package com.intellij.clion.embedded.execution.rtos

import com.intellij.clion.embedded.execution.rtos.freertos.Task
import com.jetbrains.cidr.execution.debugger.backend.DebuggerDriver.StopPlace
import com.jetbrains.cidr.execution.debugger.backend.LLFrame
import com.jetbrains.cidr.execution.debugger.backend.LLThread
import com.jetbrains.cidr.execution.debugger.backend.gdb.GDBDriver
import com.jetbrains.cidr.execution.debugger.backend.gdb.GDBTuple
import java.util.concurrent.CompletableFuture
import java.util.concurrent.ConcurrentHashMap
import kotlinx.serialization.Serializable

/**
 * The RTOS's tasks as the session's threads (the RTOS settings' tasks-as-threads): the running task is GDB's current
 * thread, the others take ids after it; a switched-out task's stack is the one frame where it goes on (its saved PC).
 * Where the RTOS scripts find no tasks, GDB's own threads are shown.
 */
internal class RtosThreadsProvider : GDBDriver.ThreadsProvider {
  private val switchedOut = ConcurrentHashMap<Long, Task>()

  override fun getThreads(bridge: GDBDriver.Bridge, gdbThreads: () -> List<LLThread>): List<LLThread> =
    getRtosThreads(bridge) { id, tasks ->
      switchedOut.clear()
      tasks.map { task ->
        val threadId = if (task.state == RUNNING) id else id + task.id
        if (threadId != id) switchedOut[threadId] = task
        RtosLLThread(threadId, task.id, task.state, task.name, task.stackTop, task.programCounter.unsignedLongValue)
      }
    }.ifEmpty(gdbThreads)

  override fun getFrames(bridge: GDBDriver.Bridge, threadId: Long, from: Int, gdbFrames: () -> List<LLFrame>): List<LLFrame> {
    val task = switchedOut[threadId] ?: return gdbFrames()
    if (from > 0) return emptyList()
    val pc = task.programCounter.unsignedLongValue
    val output = bridge.executeCommand(GDBDriver.SuspendedCommand { bridge.sendSilentRequestAndGetOutput("p/r \$rtos_frame(\"0x%x\")".format(pc)) })
    val place = tryDecodeJsonFromConsoleOutput(output, CodePlace.serializer()) ?: CodePlace("0x%08x".format(pc))
    return listOf(LLFrame(0, place.function, place.file, place.fullname, place.line - 1, pc))
  }

  override fun readStopPlaceAsync(bridge: GDBDriver.Bridge,
                                  driver: GDBDriver,
                                  stopTuple: GDBTuple,
                                  gdbStopPlace: () -> CompletableFuture<StopPlace>): CompletableFuture<StopPlace> =
    rtosDoReadStopPlaceAsync(bridge, driver, stopTuple, gdbStopPlace)

  /** Where an address is in the program, as `$rtos_frame` prints it (line 1-based, 0 without a source). */
  @Serializable
  private data class CodePlace(val function: String, val file: String? = null, val fullname: String? = null, val line: Int = 0)

  private companion object {
    const val RUNNING = "Running"
  }
}
