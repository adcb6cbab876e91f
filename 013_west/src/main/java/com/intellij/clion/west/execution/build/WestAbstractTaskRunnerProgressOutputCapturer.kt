/*
 * Runs a process handler to completion while streaming its text into a build progress, then
 * returns the captured output. The listener is attached before runProcess is called, so text from
 * the start of the run reaches the progress.
 */
package com.intellij.clion.west.execution.build

import com.intellij.build.progress.BuildProgress
import com.intellij.build.progress.BuildProgressDescriptor
import com.intellij.execution.process.BaseProcessHandler
import com.intellij.execution.process.CapturingProcessRunner
import com.intellij.execution.process.ProcessEvent
import com.intellij.execution.process.ProcessListener
import com.intellij.execution.process.ProcessOutput
import com.intellij.execution.process.ProcessOutputType
import com.intellij.openapi.util.Key

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Forwards process output to the build progress and runs the process to completion on the IO dispatcher.
internal class WestAbstractTaskRunnerProgressOutputCapturer(
  private val buildProgress: BuildProgress<BuildProgressDescriptor>
) : suspend (CoroutineScope, BaseProcessHandler<*>) -> ProcessOutput {
  override suspend fun invoke(scope: CoroutineScope, processHandler: BaseProcessHandler<*>): ProcessOutput {
    processHandler.addProcessListener(object : ProcessListener {
      override fun onTextAvailable(event: ProcessEvent, outputType: Key<*>) {
        // The flag is false only for stderr text, so stdout and system text count as standard
        // output.
        buildProgress.output(event.text, !ProcessOutputType.isStderr(outputType))
      }
    })
    // runProcess blocks until the process ends, so the wait is moved onto the IO dispatcher.
    return withContext(Dispatchers.IO) {
      CapturingProcessRunner(processHandler).runProcess()
    }
  }
}
