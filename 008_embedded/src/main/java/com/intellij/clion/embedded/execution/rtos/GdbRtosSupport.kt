/*
 * Connects gdb to bundled Python RTOS scripts. generateRtosImportScript builds the command that
 * loads them, and the other functions call gdb convenience functions whose console output is a
 * quoted JSON string. getRtosThreads and rtosReadStopPlace both lift gdb's element print limit,
 * print the raw output, reset the limit to 256, then decode through tryDecodeJsonFromConsoleOutput
 * and extractQuotedString. rtosDoReadStopPlaceAsync runs the stop-place read asynchronously and
 * uses the caller's reader when that read fails or decodes nothing.
 */
package com.intellij.clion.embedded.execution.rtos

import com.intellij.clion.embedded.execution.rtos.freertos.Task
import com.intellij.execution.ExecutionException
import com.intellij.openapi.diagnostic.rethrowControlFlowException
import com.intellij.openapi.util.io.FileUtil
import com.intellij.util.ExceptionUtil
import com.jetbrains.cidr.CidrPathManager
import com.jetbrains.cidr.execution.debugger.CidrDebuggerLog
import com.jetbrains.cidr.execution.debugger.CidrDebuggerPathManager
import com.jetbrains.cidr.execution.debugger.backend.DebuggerDriver
import com.jetbrains.cidr.execution.debugger.backend.DebuggerDriver.StopPlace
import com.jetbrains.cidr.execution.debugger.backend.DebuggerDriverConfiguration
import com.jetbrains.cidr.execution.debugger.backend.LLThread
import com.jetbrains.cidr.execution.debugger.backend.gdb.GDBBundle
import com.jetbrains.cidr.execution.debugger.backend.gdb.GDBDriver
import com.jetbrains.cidr.execution.debugger.backend.gdb.GDBTuple
import java.util.EnumSet
import java.util.concurrent.CompletableFuture
import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json

/**
 * Reads the RTOS task list from gdb and returns the threads built from it by [taskProcessor].
 */
internal fun getRtosThreads(bridge: GDBDriver.Bridge, taskProcessor: (id: Long, tasks: List<Task>) -> List<LLThread>): List<LLThread> {
  // Runs while the target is suspended; the print limit is lifted first so the JSON string printed
  // by the later p/r is not cut off, which would break decoding.
  return bridge.executeCommand(GDBDriver.SuspendedCommand {
    bridge.sendSilentRequestAndGetOutput("set print elements unlimited")
    // $_gthread is gdb's global number of the selected thread; it is passed to taskProcessor along
    // with the decoded tasks.
    val id = bridge.doEvaluateAndLoad(-1, -1, "\$_gthread", null).toInt().toLong()
    bridge.sendSilentRequestAndGetOutput("p/s 1")
    val rawOutput = bridge.sendSilentRequestAndGetOutput("p/r \$rtos_tasks()")
    bridge.sendSilentRequestAndGetOutput(String.format("set print elements %s", *arrayOf<Any>(256)))
    // Output that cannot be decoded gives an empty thread list rather than an error, and
    // taskProcessor is then not called.
    val tasks = tryDecodeJsonFromConsoleOutput(rawOutput, ListSerializer(Task.serializer()))?: return@SuspendedCommand emptyList()
    taskProcessor(id, tasks)
  })
}

fun rtosDoReadStopPlaceAsync(bridge: GDBDriver.Bridge,
                             driver: GDBDriver,
                             stopTuple: GDBTuple,
                             fallbackReadStopPlace: () -> CompletableFuture<StopPlace>): CompletableFuture<StopPlace> {
  // A failure in the async read is only logged; handle then yields a null result, which sends
  // control to the fallback below.
  val rtosReadStopPlaceFuture: CompletableFuture<StopPlace?> =
    bridge.executeAsyncCommand { rtosReadStopPlace(bridge, stopTuple) }.handle { res, th ->
      th?.let { CidrDebuggerLog.LOG.warn(it.message) }
      // Driver errors are checked after every attempt; control-flow exceptions are rethrown, and a
      // driver error is logged only when its cause differs from the read failure's, so one problem
      // is not logged twice.
      val driverError = ExceptionUtil.runAndCatch { driver.checkErrors() }
      rethrowControlFlowException(driverError)
      if (driverError?.cause != null && driverError.cause != th?.cause) CidrDebuggerLog.LOG.warn(driverError.message)
      res
    }

  // Null means no current RTOS task could be read, so the plain stop-place reader is used instead.
  return rtosReadStopPlaceFuture.thenCompose {
    if (it == null) {
      fallbackReadStopPlace()
    }
    else {
      CompletableFuture.completedFuture(it)
    }
  }
}

private fun rtosReadStopPlace(
  bridge: GDBDriver.Bridge,
  stopTuple: GDBTuple,
): StopPlace? {
  val frameTuple =
    stopTuple.getRequiredTupleOrThrow("frame") { ExecutionException(GDBBundle.message("error.cannot.read.stop.place", stopTuple)) }

  // The frame is read before the print settings change, and its program counter also becomes the
  // RTOS thread's pc.
  val newFrame = bridge.doReadFrame(0, frameTuple)

  // Print as string instead of list of chars.
  bridge.sendSilentRequestAndGetOutput("p/s 1")

  bridge.sendSilentRequestAndGetOutput("set print elements unlimited")
  val rawOutput = bridge.sendSilentRequestAndGetOutput("p/r \$rtos_curr()")
  // Limit the printed elements again.
  bridge.sendSilentRequestAndGetOutput(String.format("set print elements %s", *arrayOf<Any>(256)))

  // Unlike a missing frame, which throws, a decoding failure here returns null so the caller can
  // fall back.
  val taskInfo = tryDecodeJsonFromConsoleOutput(rawOutput, Task.serializer()) ?: return null
  val id = bridge.doEvaluateAndLoad(-1, -1, "\$_gthread", null).toInt().toLong()
  val stopPlace = StopPlace(
    RtosLLThread(
      id,
      taskInfo.id,
      taskInfo.state,
      taskInfo.name,
      taskInfo.stackTop,
      newFrame.programCounter
    ),
    newFrame,
    bridge.doReadReturnValue(stopTuple, id, newFrame.index)
  )
  return stopPlace
}

// Decodes the quoted JSON in the gdb console output; returns null if it can't be extracted or parsed.
fun <T> tryDecodeJsonFromConsoleOutput(s: String, serializer: KSerializer<T>): T? {
  return try {
    Json.decodeFromString(serializer, extractQuotedString(s))
  }
  catch (ex: IllegalArgumentException) {
    CidrDebuggerLog.LOG.info(ex.message)
    null
  }
}

// Returns the unescaped text between the first and the last double quote.
fun extractQuotedString(raw: String): String {
  // Example: for raw $1 = "abc" the first quote is at 5, so begin is 6 and end is 9, giving abc.
  // With one quote begin exceeds end, and with none end is -1; both throw
  // IllegalArgumentException.
  require(!raw.isBlank()) { "Empty string passed" }
  val begin: Int = raw.indexOf("\"") + 1
  val end: Int = raw.lastIndexOf("\"")

  require(begin in raw.indices && end in raw.indices && begin < end) { "Input string doesn't contain enough quotes" }

  return DebuggerDriver.unescapeString(raw.substring(begin, end))
}

// Builds the Python command that adds the bundled rtos scripts to sys.path and imports them.
fun generateRtosImportScript(driverConfiguration: DebuggerDriverConfiguration, rtosType: RtosType): String {
  val rtosImportCommand = StringBuilder()
  val rtosBinFile = CidrPathManager.getBinPath(CidrDebuggerPathManager::class.java, "clion-embedded/bin", "rtos", null).toFile()

  rtosImportCommand.append("import sys; sys.path.insert(0, ")
    .append(DebuggerDriver.stringify(driverConfiguration.convertToEnvPath(FileUtil.toSystemIndependentName(rtosBinFile.absolutePath))!!))
    .append("); ")
    .append("import common; ")
  // AUTO imports every other RtosType package so any of them can be used; a fixed type imports
  // only its own package.
  if (rtosType === RtosType.AUTO) {
    for (type in EnumSet.complementOf(EnumSet.of(RtosType.AUTO))) {
      rtosImportCommand.append("import ").append(type.pyPackageName).append("; ")
    }
  }
  else {
    rtosImportCommand.append("import ").append(rtosType.pyPackageName).append(" ")
  }
  return rtosImportCommand.toString()
}
