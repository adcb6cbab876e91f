/*
 * Starts the command line on the IO dispatcher, wraps the process in a GdbOutputProcessHandler,
 * and writes the connection script to its stdin, one line per entry, each followed by a line
 * separator.
 */
@file:JvmName("GdbOutputProcessHandlerKt")

package com.jetbrains.cidr.cpp.execution.gdbserver.debugtargets

import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.openapi.Disposable
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun runGdbProcess(
  commandLine: GeneralCommandLine,
  connectionScript: List<String>,
  fusData: ProcessFusData,
  childDisposable: Disposable?
): GdbOutputProcessHandler {
  return withContext(Dispatchers.IO) {
    GdbOutputProcessHandler(commandLine.createProcess(), commandLine.commandLineString, fusData, childDisposable).apply {
      // use closes the writer, and with it the process's stdin, once the script has been sent.
      processInput.writer().use { writer ->
        writer.write(connectionScript.joinToString(System.lineSeparator(), postfix = System.lineSeparator()))
        writer.flush()
      }
    }
  }
}
