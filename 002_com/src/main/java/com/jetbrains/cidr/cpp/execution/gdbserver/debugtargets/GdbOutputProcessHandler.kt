/*
 * Runs a process that talks GDB/MI and turns its stdout into console text. Stdout is buffered and
 * cut into lines: stream records pass through, a done result with load-size prints the byte count,
 * and an error result prints its message on stderr and marks the run as failed. Other output types
 * pass through unchanged. When the process ends, or fails to start, the handler disposes its
 * disposable, and on termination it reports to DebugTargetsCounterUsagesCollector whether any
 * error was seen.
 */
package com.jetbrains.cidr.cpp.execution.gdbserver.debugtargets

import com.intellij.execution.process.KillableProcessHandler
import com.intellij.execution.process.ProcessEvent
import com.intellij.execution.process.ProcessListener
import com.intellij.execution.process.ProcessOutputType
import com.intellij.execution.process.ProcessOutputTypes
import com.intellij.openapi.Disposable
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.Key
import com.jetbrains.cidr.cpp.CLionExecutionBundle
import com.jetbrains.cidr.execution.debugger.backend.gdb.GDBResponse

open class GdbOutputProcessHandler(
  process: Process,
  commandLine: String,
  fusData: ProcessFusData?,
  childDisposable: Disposable?
) : KillableProcessHandler(
  process,
  commandLine
) {
  /**
   * Disposed when the process fails to start or terminates, which also disposes any
   * childDisposable registered under it.
   */
  val processDisposable: Disposable = Disposer.newDisposable()
  var isErrorEncountered = false
    private set

  init {
    if (childDisposable != null) {
      Disposer.register(processDisposable, childDisposable)
    }

    addProcessListener(object : ProcessListener {
      override fun processNotStarted() {
        Disposer.dispose(processDisposable)
      }

      override fun processTerminated(event: ProcessEvent) {
        Disposer.dispose(processDisposable)

        // The notice goes through this class's own notifyTextAvailable with STDERR, so it skips
        // the line buffer and reaches the console as is.
        if (isErrorEncountered)
          DebugTargetsCounterUsagesCollector.uploadFinished(fusData, false, event.exitCode)
              .also { notifyTextAvailable(CLionExecutionBundle.message("upload.with.issues") + System.lineSeparator(), ProcessOutputTypes.STDERR) }
        else
          DebugTargetsCounterUsagesCollector.uploadFinished(fusData, true, event.exitCode)
      }
    })
  }

  /**
   * Holds stdout text after the last newline until a later chunk completes the line.
   */
  private val outputBuffer = StringBuilder()

  override fun notifyTextAvailable(text: String, outputType: Key<*>) {
    if (ProcessOutputType.isStdout(outputType)) {
      outputBuffer.append(text)
      while (true) {
        // A newline at index 0 yields an empty line, which is removed like any other line.
        val eolIndex = outputBuffer.indexOf("\n").takeIf { it >= 0 } ?: break
        val line = outputBuffer.substring(0, eolIndex).trim()
        // Drops the line and its newline, then any leading whitespace. For "^done\r\n\n~\"x\"\n",
        // trim removes the \r, the blank line is skipped, and the next pass reads ~"x".
        outputBuffer.delete(0, eolIndex + 1)
        while (outputBuffer.isNotEmpty() && outputBuffer[0].isWhitespace()) outputBuffer.deleteCharAt(0)
        // The MI prompt carries no information, so it is dropped before parsing.
        if (line == "(gdb)")
          continue

        try {
          val response = GDBResponse.parse(line)
          when (response) {
            is GDBResponse.StreamRecord -> {
              super.notifyTextAvailable(response.text, outputType)
            }
            is GDBResponse.ResultRecord -> {
              when (response.type) {
                GDBResponse.ResultRecord.Type.done -> {
                  // -1 marks a missing load-size, so done records without it print nothing.
                  val loadSize = response.resultList.getInt("load-size", -1)
                  if (loadSize >= 0)
                    super.notifyTextAvailable("Loaded $loadSize bytes\n\r", ProcessOutputTypes.STDOUT)
                }
                GDBResponse.ResultRecord.Type.error -> {
                  // With no msg field, the values of all results are joined, one per line; items
                  // that are not pairs are printed whole.
                  val msg = response.resultList.getString("msg")
                            ?: response.resultList.joinToString(System.lineSeparator()) { (it as? Pair<*, *>)?.second?.toString() ?: it.toString() }
                  // Read at termination to decide the success flag that is reported and whether
                  // the issues notice is shown.
                  isErrorEncountered = true
                  super.notifyTextAvailable(msg + System.lineSeparator(), ProcessOutputTypes.STDERR)
                }
                else -> Unit
              }
            }
            else -> Unit
          }
        }
        catch (e: Exception) {
          // lines that cannot be handled as GDB/MI records are skipped
        }
      }
    }
    else {
      // Stderr and system text are not MI records, so they bypass the buffer.
      super.notifyTextAvailable(text, outputType)
    }
  }
}
