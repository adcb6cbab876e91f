/*
 * Lets a coroutine run a process handler to completion and get its captured output. The blocking
 * CapturingProcessRunner call is moved onto the IO dispatcher, so the caller's thread is not held
 * while the process runs.
 */
package com.intellij.clion.west

import com.intellij.execution.process.CapturingProcessRunner
import com.intellij.execution.process.ProcessHandler
import com.intellij.execution.process.ProcessOutput

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Runs the process on the IO dispatcher and captures its output
internal class WestRunnerProcessOutputCapturer : suspend (CoroutineScope, ProcessHandler) -> ProcessOutput {
  override suspend operator fun invoke(scope: CoroutineScope, processHandler: ProcessHandler): ProcessOutput =
    withContext(Dispatchers.IO) {
      CapturingProcessRunner(processHandler).runProcess()
    }
}
