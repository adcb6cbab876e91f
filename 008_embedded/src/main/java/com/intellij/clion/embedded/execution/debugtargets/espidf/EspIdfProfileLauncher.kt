/*
 * Runs ESP-IDF work through idf.py for CLion run and debug sessions. A plain run goes through
 * createProcess, which starts "idf.py flash monitor" in a pseudo-terminal. A debug run goes
 * through createDebugProcess, which builds the debug target process in a suspending closure and,
 * when autoStartMonitor is set, then starts a separate "idf.py monitor" run through startMonitor.
 * Both paths build their command line with configIdfProcess from the project's CMake profile
 * environment and the target's UART. startMonitor blocks the caller behind modal progress until
 * the monitor signals its start or MONITOR_START_TIMEOUT runs out.
 */
package com.intellij.clion.embedded.execution.debugtargets.espidf

import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import com.intellij.cidr.debugger.profiles.CidrDebugProfile
import com.intellij.clion.embedded.EmbeddedBundle
import com.intellij.clion.embedded.execution.custom.RESET_COMMAND
import com.intellij.clion.embedded.execution.debugtargets.DebugTargetLauncher
import com.intellij.clion.embedded.execution.debugtargets.DebugTargetProcess
import com.intellij.execution.ExecutionException
import com.intellij.execution.configurations.CommandLineState
import com.intellij.execution.configurations.PtyCommandLine
import com.intellij.execution.executors.DefaultRunExecutor
import com.intellij.execution.process.ProcessHandler
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.openapi.application.EDT
import com.intellij.openapi.components.service
import com.intellij.openapi.progress.ProcessCanceledException
import com.intellij.openapi.progress.runBlockingCancellable
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.MessageType
import com.intellij.openapi.util.Disposer
import com.intellij.platform.ide.progress.withModalProgress
import com.intellij.xdebugger.XDebugProcess
import com.intellij.xdebugger.XDebugSession
import com.intellij.xdebugger.impl.XDebuggerManagerImpl
import com.jetbrains.cidr.cpp.cmake.workspace.CMakeWorkspace
import com.jetbrains.cidr.cpp.execution.CLionDebugProfileAwareLauncher
import com.jetbrains.cidr.cpp.execution.gdbserver.debugtargets.GdbServerService
import com.jetbrains.cidr.execution.CidrCommandLineState
import com.jetbrains.cidr.execution.CidrConsoleBuilder
import com.jetbrains.cidr.execution.CidrLauncher
import com.jetbrains.cidr.execution.debugger.shutdownProcess
import com.jetbrains.cidr.lang.toolchains.CidrToolEnvironment
import java.io.IOException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.job
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import java.util.concurrent.CancellationException

private const val ESP_IDF_TERMINAL_EXIT_CHAR = 29 // Ctrl+]
/**
 * Longest time startMonitor waits for the monitor to signal its start; past it the monitor is
 * killed, a warning is shown and debugging goes on.
 */
internal val MONITOR_START_TIMEOUT: Duration = 2.toDuration(DurationUnit.MINUTES)
private const val MONITOR_SIGNATURE = "--- esp-idf-monitor"

class EspIdfProfileLauncher(
  val cidrState: CidrCommandLineState,
  val env: ExecutionEnvironment,
  internal val debugTargetParameters: EspIdfDebugTargetParameters,
  internal val debugProfile: CidrDebugProfile<*>
) : CidrLauncher(), CLionDebugProfileAwareLauncher {

  // The debug-profile runner hands on the current profile, the one this launcher was made for.
  override fun setDebugProfile(debugProfile: CidrDebugProfile<*>?) {
  }

  override fun getProject(): Project = env.project

  /**
   * Runs flash and monitor in one idf.py call. The console builder is set on state before the
   * handler exists so its console is the one used. Once the handler is built, the symbol file is
   * passed to GdbServerService.markDownloaded. An IOException during startup becomes an
   * ExecutionException.
   */
  override fun createProcess(state: CommandLineState): ProcessHandler {
    val (commandLine, consoleBuilder) = configIdfProcess("flash", "monitor")
    state.consoleBuilder = consoleBuilder
    try {
      val processHandler = runBlockingCancellable(
        EspIdfProfileLauncherCreateProcessProcessClosure(commandLine)
      )
      val gdbServerService = project.service<GdbServerService>()
      gdbServerService.markDownloaded(DebugTargetLauncher.getSymbolFile(cidrState.launcher))
      return processHandler
    }
    catch (e: IOException) {
      throw ExecutionException(e)
    }
  }

  /**
   * Builds idf.py with the given subcommands in the CMake workspace content root, and throws
   * ExecutionException when the CMake profile has no environment. With commands ("monitor") and
   * UART "COM3" the line ends in monitor -p COM3; a blank UART adds no -p.
   */
  private fun configIdfProcess(vararg commands: String): Pair<PtyCommandLine, CidrConsoleBuilder> {
    val cmakeProfileInfo = EspIdfDebugTargetParameters.getCMakeProfileInfo(project)
    val environment = cmakeProfileInfo.environment ?: throw ExecutionException(EmbeddedBundle.message("dialog.message.cmake.profile.not.defined"))
    // On a Windows host, idf.py is launched through idf.py.exe
    val cmdFileName = "idf.py" + executableExtension(environment)
    val commandLine = PtyCommandLine(listOf(cmdFileName))
    commandLine.withParameters(*commands)
    commandLine.withWorkingDirectory(CMakeWorkspace.getInstance(project).effectiveContentRoot?.toNioPath())
    environment.prepare(commandLine, CidrToolEnvironment.PrepareFor.BUILD)
    if (debugTargetParameters.uart.isNotBlank()) {
      commandLine.addParameters("-p", debugTargetParameters.uart)
    }
    val consoleBuilder = CidrConsoleBuilder(project, environment, null, true)
    return Pair(commandLine, consoleBuilder)
  }

  /**
   * listenersDisposable is handed to the closure and disposed only when a step here throws, so on
   * success whatever the closure registered on it stays alive.
   */
  override fun createDebugProcess(state: CommandLineState, session: XDebugSession): XDebugProcess {
    val symbolFile = DebugTargetLauncher.getSymbolFile(cidrState.launcher)
    val gdbServerService = project.service<GdbServerService>()
    val listenersDisposable = Disposer.newDisposable()
    try {
      val cmakeProfileInfo = EspIdfDebugTargetParameters.getCMakeProfileInfo(project)
      val debugTargetProcess = runBlockingCancellable(
        EspIdfProfileLauncherCreateDebugProcessProcessClosure(cmakeProfileInfo, state, this, symbolFile, gdbServerService, listenersDisposable, session)
      )
      configProcessHandler(debugTargetProcess.processHandler, false, false, project)
      // Stores the configured reset command on the handler under the RESET_COMMAND key.
      debugTargetProcess.processHandler.putUserData(RESET_COMMAND, debugTargetParameters.resetCommand)
      try {
        if (debugTargetParameters.autoStartMonitor) {
          runBlockingCancellable {
            startMonitor(debugTargetProcess)
          }
        }
      }
      catch (e: ProcessCanceledException) {
        shutdownProcess(debugTargetProcess.processHandler)
        gdbServerService.stop(debugTargetParameters.uniqueID)
        throw e
      }
      return debugTargetProcess
    }
    catch (t: Throwable) {
      Disposer.dispose(listenersDisposable)
      // Only IOException is wrapped; every other throwable, cancellation included, is rethrown
      // unchanged.
      throw if (t is IOException) ExecutionException(t) else t
    }
  }

  private suspend fun startMonitor(debugProcess: DebugTargetProcess) {
    // A child of the caller's job, so cancelling the caller also ends the wait;
    // MonitorProcessHandler receives it, and the await below ends only when it completes.
    val semaphore = CompletableDeferred<Unit>(currentCoroutineContext().job)
    withModalProgress(project, EmbeddedBundle.message("modal.progress.title.waiting.for.esp.idf.monitor")) {
      val runExecutor = DefaultRunExecutor.getRunExecutorInstance()
      val (cmdCommandLine, consoleBuilder) = configIdfProcess("monitor")
      val processHandler = MonitorProcessHandler(cmdCommandLine, semaphore)
      debugProcess.processHandler.addProcessListener(EspIdfProfileLauncherMonitorKiller(processHandler))
      val console = consoleBuilder.console
      console.attachToProcess(processHandler)
      val runProfile = EspIdfProfileLauncherMonitorRunProfile(console, processHandler, this@EspIdfProfileLauncher)
      // Starting the run profile is UI work, so it runs on the EDT.
      withContext(Dispatchers.EDT, EspIdfProfileLauncherMonitorStarter(this@EspIdfProfileLauncher, runExecutor, runProfile))
      try {
        withTimeout(MONITOR_START_TIMEOUT, EspIdfProfileLauncherMonitorStartAwaiter(semaphore))
      }
      catch (e: CancellationException) {
        processHandler.killProcess()
        if (e !is TimeoutCancellationException) {
          throw e
        }
        XDebuggerManagerImpl.getNotificationGroup()
          .createNotification(EmbeddedBundle.message("notification.content.esp.idf.monitor.starts.too.long"), MessageType.WARNING)
          .notify(project)
      }
    }
  }
}
