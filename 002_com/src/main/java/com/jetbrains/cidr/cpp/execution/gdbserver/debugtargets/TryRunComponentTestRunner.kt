/*
 * Runs one test launch of the debug server command and streams its output into the TryRunComponent
 * views. Work runs on the IO dispatcher, and every view update switches to the UI dispatcher. The
 * process is held in an AtomicReference so the finally block can kill its tree when the run fails
 * or is cancelled.
 */
package com.jetbrains.cidr.cpp.execution.gdbserver.debugtargets

import com.intellij.execution.ExecutionException
import com.intellij.execution.process.OSProcessUtil
import com.intellij.openapi.application.UI
import com.intellij.util.io.awaitExit
import com.jetbrains.cidr.cpp.CLionExecutionBundle
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.produce
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class TryRunComponentTestRunner(
  private val tryRunComponent: TryRunComponent,
) : suspend (RunParametersHelper) -> Unit {
  override suspend fun invoke(runParametersHelper: RunParametersHelper) {
    // An untrusted project gets an error message and no process is started.
    if (!isTrusted(runParametersHelper.project)) {
      tryRunComponent.testOutput.text = CLionExecutionBundle.message("gdbserver.error.cannotRunGdbserverUntrustedProject")
      return
    }
    withContext(Dispatchers.IO) {
      val process = AtomicReference<Process?>()
      try {
        val commandLine = runParametersHelper.expandedCommandLine()
        DebugTargetsCounterUsagesCollector.runValidateGdbServer(runParametersHelper.project, commandLine)
        process.set(commandLine.createProcess())
        // The produced channel closes only after both forwarder children finish.
        val stdoutChannel = produce<String> {
          launch(block = TryRunComponentStderrForwarder(this, process))
          launch(block = TryRunComponentStdoutForwarder(this, process))
        }
        withContext(Dispatchers.UI, TryRunComponentOutputAppender(stdoutChannel, tryRunComponent))
        // Waiting here, after all output is appended, puts the exit code after the full output.
        process.get()!!.awaitExit()
        val exitValue = process.get()!!.exitValue()
        withContext(Dispatchers.UI, TryRunComponentExitCodeReporter(tryRunComponent, exitValue))
      }
      catch (e: ExecutionException) {
        withContext(Dispatchers.UI, TryRunComponentErrorAppender(tryRunComponent, e))
      }
      finally {
        val element = process.get()
        if (element?.isAlive == true) {
          OSProcessUtil.killProcessTree(element)
        }
      }
    }
  }
}
