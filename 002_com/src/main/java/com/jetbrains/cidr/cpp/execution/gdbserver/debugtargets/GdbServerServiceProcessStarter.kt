/*
 * Starts the gdbserver process inside the UI built by GdbServerServiceLayoutCreator, which must
 * have filled the console and layout references first. The console and a termination listener are
 * hooked to the handler before it starts. The process is then registered in the service's running
 * map, and its status is polled in chunks for up to the warm-up time. If a terminal exists, it is
 * connected over TCP to the console port. Afterwards the loading placeholder is cleared and the
 * services tree and action state are refreshed. Startup failures are logged, not rethrown.
 */
package com.jetbrains.cidr.cpp.execution.gdbserver.debugtargets

import com.intellij.execution.ExecutionException
import com.intellij.execution.process.ProcessEvent
import com.intellij.execution.process.ProcessListener
import com.intellij.execution.ui.ConsoleView
import com.intellij.execution.ui.RunnerLayoutUi
import com.intellij.ide.ActivityTracker
import com.intellij.openapi.Disposable
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.diagnostic.rethrowControlFlowException
import com.intellij.openapi.ui.LoadingDecorator
import com.intellij.openapi.util.Disposer
import com.intellij.platform.util.progress.reportProgressScope
import com.intellij.terminal.JBTerminalWidget
import com.jetbrains.cidr.cpp.CLionExecutionBundle

import java.util.concurrent.atomic.AtomicReference

import kotlin.math.min
import kotlin.time.DurationUnit
import kotlin.time.toDuration

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

internal class GdbServerServiceProcessStarter(
  private val consoleView: AtomicReference<ConsoleView?>,
  private val gdbServerProcessHandler: GdbServerService.GdbServerProcessHandler,
  private val debugTargetParameters: DebugTargetParameters,
  private val layoutUi: AtomicReference<RunnerLayoutUi?>,
  private val service: GdbServerService,
  private val id: String,
  private val terminalWidget: AtomicReference<JBTerminalWidget?>,
  private val loadingDecorator: AtomicReference<LoadingDecorator?>,
  private val fusData: ProcessFusData,
  private val disposable: Disposable
) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    consoleView.get()!!.attachToProcess(gdbServerProcessHandler)

    // The listener is added before startNotify, so a termination is always reported to the tree
    // and to usage statistics with its exit code.
    gdbServerProcessHandler.addProcessListener(object : ProcessListener {
      override fun processTerminated(event: ProcessEvent) {
        service.notifyServicesTree(debugTargetParameters)
        DebugTargetsCounterUsagesCollector.stopDebugTarget(fusData, event.exitCode)
      }
    })
    gdbServerProcessHandler.startNotify()

    // The deadline is the current time plus the warm-up time. The data is disposed together with
    // the service.
    val processData = GdbServerService.ProcessData(
      gdbServerProcessHandler,
      System.currentTimeMillis() + debugTargetParameters.warmUpMs,
      layoutUi.get()!!.component
    ).also { Disposer.register(service, it) }
    // The process is registered under id before the wait, so the services tree shows the target
    // while it is still starting.
    service.runningProcesses.put(id, processData)
    service.notifyServicesTree(debugTargetParameters)

    try {
      // Wait in chunks until the server leaves STARTING or the warm-up time runs out
      var timeLeftToWaitMs = debugTargetParameters.warmUpMs
      // Example: a warmUpMs of 4000 gives steps of 1500, 1500 and 1000 ms, while the counter drops
      // by 1500 each time, to 2500, 1000 and -500, which ends the loop. With a warmUpMs of zero or
      // less, no status is checked at all.
      reportProgressScope(timeLeftToWaitMs) { reporter ->
        while (timeLeftToWaitMs > 0) {
          when (processData.getStatus()) {
            GdbServerService.GdbServerStatus.RUNNING -> break
            GdbServerService.GdbServerStatus.STARTING -> {
              val dTime = min(timeLeftToWaitMs, WARMUP_TIME_CHUNK_MS)
              reporter.sizedStep(dTime) {
                delay(dTime.toDuration(DurationUnit.MILLISECONDS))
                timeLeftToWaitMs -= WARMUP_TIME_CHUNK_MS
              }
            }

            // A stopped or failed server aborts the wait. The exception lands in the catch below,
            // so the terminal is never connected.
            GdbServerService.GdbServerStatus.STOPPED, GdbServerService.GdbServerStatus.FAILED ->
              throw ExecutionException(CLionExecutionBundle.message("dialog.message.gdbserver.did.not.start"))
          }
        }
      }

      if (terminalWidget.get() != null) {
        // Connects to localhost on the console port. On a connection error, the message is written
        // on a new terminal line.
        val connector = TcpTtyConnector(terminalWidget.get()!!.project, "localhost", debugTargetParameters.consolePort, disposable) { e ->
          terminalWidget.get()!!.terminal.nextLine()
          terminalWidget.get()!!.terminal.writeUnwrappedString(e.localizedMessage)
        }
        terminalWidget.get()!!.start(connector)
      }
    }
    catch (e: Exception) {
      // Cancellation and other control-flow exceptions propagate. Any other failure is only logged
      // at info level, and the cleanup below still runs.
      rethrowControlFlowException(e)
      logger<GdbServerService>().info(e)
    }

    // The decorator is null when no terminal was created.
    loadingDecorator.get()?.stopLoading()
    service.notifyServicesTree(debugTargetParameters)
    // Makes the IDE re-evaluate action states after the status change.
    ActivityTracker.getInstance().inc()
  }
}
