/*
 * Launches ESP-IDF targets through idf.py. A plain run starts a single "idf.py flash monitor"
 * process. A debug run starts the GDB server and debugger through
 * EspIdfLauncherDebugProcessStarter and can then start a separate "idf.py monitor" as its own run.
 * configIdfProcess builds both command lines from the project's CMake profile, so both paths throw
 * the same ExecutionException when that profile has no environment. MonitorProcessHandler
 * completes a CompletableDeferred when it sees the monitor banner, startMonitor waits on it with a
 * timeout, and EspIdfLauncherMonitorKiller kills the monitor once the debug process terminates.
 */
package com.intellij.clion.embedded.execution.debugtargets.espidf

import com.intellij.util.system.OS
import com.jetbrains.cidr.cpp.toolchains.CPPEnvironment
import com.intellij.clion.embedded.EmbeddedBundle
import com.intellij.clion.embedded.execution.custom.RESET_COMMAND
import com.intellij.clion.embedded.execution.debugtargets.DebugTargetLauncher
import com.intellij.clion.embedded.execution.debugtargets.DebugTargetProcess
import com.intellij.openapi.application.EDT
import com.intellij.execution.ExecutionException
import com.intellij.execution.configurations.CommandLineState
import com.intellij.execution.configurations.PtyCommandLine
import com.intellij.execution.executors.DefaultRunExecutor
import com.intellij.execution.process.ProcessHandler
import com.intellij.execution.runners.ExecutionEnvironment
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
import com.jetbrains.cidr.cpp.execution.gdbserver.debugtargets.GdbServerService
import com.jetbrains.cidr.execution.CidrCommandLineState
import com.jetbrains.cidr.execution.CidrConsoleBuilder
import com.jetbrains.cidr.execution.CidrLauncher
import com.jetbrains.cidr.execution.debugger.shutdownProcess
import com.jetbrains.cidr.lang.toolchains.CidrToolEnvironment
import com.intellij.execution.process.KillableProcessHandler
import com.intellij.openapi.util.Key
import java.io.IOException
import java.util.concurrent.TimeUnit
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.job
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout

/**
 * Text whose presence in an output chunk marks the monitor as started; the first match completes
 * the deferred, and later matches do nothing because the deferred is already complete.
 */
private const val MONITOR_SIGNATURE = "--- esp-idf-monitor"
private const val ESP_IDF_TERMINAL_EXIT_CHAR = 29

/**
 * Picks the suffix by the environment's host OS, falling back to the IDE's own OS when the
 * environment or its host machine is null; for example a Windows host gives "idf.py.exe", while
 * any other OS gives "idf.py".
 */
fun executableExtension(environment: CPPEnvironment?): String =
	if ((environment?.hostMachine?.os ?: OS.CURRENT) == OS.Windows) ".exe" else ""

/**
 * Keeps the run configuration's command-line state, the execution environment and the ESP-IDF
 * target settings; the project, the symbol file and every idf.py command line are derived from
 * these.
 */
internal class EspIdfLauncher(
  val cidrState: CidrCommandLineState,
  val env: ExecutionEnvironment,
  internal val debugTargetParameters: EspIdfDebugTargetParameters
) : CidrLauncher() {

  override fun getProject(): Project {
    return env.project
  }

  /**
   * Used for a run without debugger: one process flashes and then monitors. The console builder is
   * set on state before the process is created, so the state uses it for this process.
   */
  override fun createProcess(@Suppress("DEPRECATION") state: CommandLineState): ProcessHandler {
    val (cmd, consoleBuilder) = configIdfProcess("flash", "monitor")
    state.consoleBuilder = consoleBuilder
    try {
      // Blocks the calling thread until the closure returns the handler; cancellation arrives as
      // CancellationException.
      val processHandler = runBlockingCancellable(EspIdfProfileLauncherCreateProcessProcessClosure(cmd))
      // The symbol file is marked as downloaded only after the flash and monitor process has been created.
      // An IOException or cancellation skips this step.
      project.service<GdbServerService>().markDownloaded(DebugTargetLauncher.getSymbolFile(cidrState.launcher))
      return processHandler
    } catch (ex: IOException) {
      throw ExecutionException(ex)
    } catch (ex: CancellationException) {
      throw ex
    }
  }

  /**
   * Builds "idf.py <arguments> [-p <uart>]"; for example, arguments flash and monitor with uart
   * COM3 give "idf.py flash monitor -p COM3". The port is added after environment.prepare and is
   * left out when uart is blank. Throws ExecutionException before building anything when the CMake
   * profile has no environment.
   */
  private fun configIdfProcess(vararg arguments: String): Pair<PtyCommandLine, CidrConsoleBuilder> {
    val info = EspIdfDebugTargetParameters.getCMakeProfileInfo(project)
    val environment = info.environment
                      ?: throw ExecutionException(EmbeddedBundle.message("dialog.message.cmake.profile.not.defined"))
    val command = "idf.py" + executableExtension(environment)
    val cmd = PtyCommandLine(listOf(command))
    cmd.withParameters(*arguments)

    val cMakeWorkspace = CMakeWorkspace.getInstance(project)
    // The working directory is the CMake workspace's effective content root, which may be null.
    val projectBaseDir = cMakeWorkspace.getEffectiveContentRoot()?.toNioPath()
    cmd.withWorkingDirectory(projectBaseDir)

    // Lets the toolchain environment adjust the command line for a build-type tool run before the
    // port parameters are appended.
    environment.prepare(cmd, CidrToolEnvironment.PrepareFor.BUILD)

    if (debugTargetParameters.uart.isNotBlank()) {
      cmd.addParameters("-p", debugTargetParameters.uart)
    }
    val consoleBuilder = CidrConsoleBuilder(project, environment, null, true)
    return Pair(cmd, consoleBuilder)
  }

  /**
   * Starts the GDB server and debugger, then optionally the monitor. The disposable handed to the
   * starter carries the server-terminated listener, and any failure disposes it here. An
   * IOException is wrapped in ExecutionException, and every other throwable, cancellation
   * included, passes through unchanged.
   */
  override fun createDebugProcess(@Suppress("DEPRECATION") state: CommandLineState, session: XDebugSession): XDebugProcess {
    val executable = DebugTargetLauncher.getSymbolFile(cidrState.launcher)
    val gdbServerService = project.service<GdbServerService>()
    val disposable = Disposer.newDisposable()
    try {
      val info = EspIdfDebugTargetParameters.getCMakeProfileInfo(project)

      val debugProcess = runBlockingCancellable(
        EspIdfLauncherDebugProcessStarter(info, state, this, executable, gdbServerService, disposable, session))

      configProcessHandler(debugProcess.processHandler, false, false, project)
      // Stores the target's reset command on the debug handler, so code holding that handler can
      // read it through RESET_COMMAND.
      debugProcess.processHandler.putUserData(RESET_COMMAND, debugTargetParameters.resetCommand)

      // If the monitor wait is cancelled, the debugger and GDB server that were already started
      // are shut down first. The rethrow then reaches the outer catch, which disposes the listener
      // disposable.
      try {
        if (debugTargetParameters.autoStartMonitor) {
          runBlockingCancellable {
            startMonitor(debugProcess)
          }
        }
        return debugProcess
      } catch (ex: ProcessCanceledException) {
        shutdownProcess(debugProcess.processHandler)
        gdbServerService.stop(debugTargetParameters.uniqueID)
        throw ex
      }
    }
    catch (t: Throwable) {
      Disposer.dispose(disposable)
      throw if (t is IOException) ExecutionException(t) else t
    }
  }

  /**
   * Starts "idf.py monitor" under a modal progress and waits up to MONITOR_START_TIMEOUT for its
   * banner. A timeout kills the monitor and only shows a warning, so the debug session still
   * starts. Any other cancellation kills the monitor and propagates.
   */
  private suspend fun startMonitor(debugProcess: DebugTargetProcess) {
    // Run the monitor
    val monitorStarted = CompletableDeferred<Unit>(currentCoroutineContext().job)
    withModalProgress(project, EmbeddedBundle.message("modal.progress.title.waiting.for.esp.idf.monitor")) {
      val executor = DefaultRunExecutor.getRunExecutorInstance()
      val (monitorCommand, monitorConsoleBuilder) = configIdfProcess("monitor")

      val hdl = MonitorProcessHandler(monitorCommand, monitorStarted)
      // The listener is registered before the monitor runs, so a debug process that ends at any
      // later point also ends the monitor.
      debugProcess.processHandler.addProcessListener(EspIdfLauncherMonitorKiller(hdl))

      val monitorConsole = monitorConsoleBuilder.console
      monitorConsole.attachToProcess(hdl)

      val monitorRunProfile = EspIdfLauncherMonitorRunProfile(monitorConsole, hdl, this@EspIdfLauncher)
      // The run is started on the EDT, and the banner is awaited separately below.
      withContext(Dispatchers.EDT, EspIdfLauncherMonitorStarter(this@EspIdfLauncher, executor, monitorRunProfile))

      try {
        withTimeout(MONITOR_START_TIMEOUT, EspIdfLauncherMonitorStartAwaiter(monitorStarted))
      }
      catch (ce: CancellationException) {
        hdl.killProcess()
        if (ce is TimeoutCancellationException) {
          XDebuggerManagerImpl.getNotificationGroup()
            .createNotification(EmbeddedBundle.message("notification.content.esp.idf.monitor.starts.too.long"), MessageType.WARNING)
            .notify(project);
        }
        else {
          throw ce
        }
      }
    }

  }
}

/**
 * idf.py monitor's process: its banner completes [started]; it is ended with the monitor's exit key, which frees
 * the serial port, and killed when it does not leave in a second.
 */
internal class MonitorProcessHandler(commandLine: PtyCommandLine, private val started: CompletableDeferred<Unit>) :
  KillableProcessHandler(commandLine) {
  /**
   * Each output chunk is checked for the banner before it is passed on to listeners and the
   * console.
   */
  override fun notifyTextAvailable(text: String, outputType: Key<*>) {
    if (MONITOR_SIGNATURE in text) started.complete(Unit)
    super.notifyTextAvailable(text, outputType)
  }

  override fun destroyProcessImpl() {
    try {
      // A failed write is ignored, so the process still gets the one-second wait and, if it is
      // still alive, the superclass's forced destroy.
      processInput.write(ESP_IDF_TERMINAL_EXIT_CHAR)
      processInput.flush()
    }
    catch (_: IOException) {
    }
    if (!process.waitFor(1, TimeUnit.SECONDS)) super.destroyProcessImpl()
  }
}
