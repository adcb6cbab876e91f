/*
 * Restarts a gdbserver: any previous process is stopped under non-cancellable background progress
 * and awaited until it terminates, then start runs on the EDT.
 */
package com.jetbrains.cidr.cpp.execution.gdbserver.debugtargets

import com.intellij.openapi.application.EDT
import com.intellij.platform.ide.progress.withBackgroundProgress
import com.intellij.platform.util.progress.reportProgressScope
import com.jetbrains.cidr.cpp.CLionExecutionBundle

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext

import kotlin.time.Duration.Companion.milliseconds

internal suspend fun GdbServerService.restartGdbServer(processData: GdbServerService.ProcessData?, debugTargetParameters: DebugTargetParameters) {
  if (processData != null) {
    withBackgroundProgress(project, CLionExecutionBundle.message("progress.title.stopping.gdbserver"), cancellable = false) {
      // The stop request runs on the IO dispatcher.
      withContext(Dispatchers.IO) {
        processData.processHandler.stopProcess()
      }

      // Show indeterminate progress until the process has actually terminated
      reportProgressScope { reporter ->
        while(isActive && !processData.processHandler.isProcessTerminated) {
          // Each indeterminate step waits 1.5 seconds before termination is checked again;
          // cancelling the coroutine also ends the loop.
          reporter.indeterminateStep {
            delay(1500.milliseconds)
          }
        }
      }
    }
  }

  // With null processData nothing is stopped and start runs at once.
  withContext(Dispatchers.EDT) {
    start(debugTargetParameters)
  }
}
