/*
 * Runs a debug target through GDB in one of two modes. createProcess starts a one-shot GDB process
 * that connects, downloads and resets the target, lets it run, then disconnects and exits.
 * createDebugProcess opens an interactive debug session. Both modes follow the same order: build a
 * CPPEnvironment from the debugger toolchain, let run-configuration extensions patch the state,
 * build the driver configuration and the connection script, optionally start the GDB server, then
 * configure the resulting handler. A per-call Disposable holds the server-termination listener. It
 * is tied to the process's lifetime on success and disposed on any failure, with IOException
 * rethrown as ExecutionException.
 */
package com.intellij.clion.embedded.execution.debugtargets

import com.intellij.clion.embedded.execution.custom.RESET_COMMAND
import com.intellij.execution.ExecutionException
import com.intellij.execution.configuration.EnvironmentVariablesData
import com.intellij.execution.configurations.CommandLineState
import com.intellij.execution.process.ProcessHandler
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.execution.util.ProgramParametersUtil
import com.intellij.openapi.Disposable
import com.intellij.openapi.application.EDT
import com.intellij.openapi.components.service
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.progress.runBlockingCancellable
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.guessProjectDir
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.io.FileUtil
import com.intellij.openapi.vfs.VfsUtil
import com.intellij.util.PathUtil
import com.intellij.util.io.delete
import com.intellij.xdebugger.XDebugProcess
import com.intellij.xdebugger.XDebugSession
import com.intellij.xdebugger.impl.XDebugSessionImpl
import com.jetbrains.cidr.cpp.execution.CLionLauncher
import com.jetbrains.cidr.cpp.execution.CLionRunConfiguration
import com.jetbrains.cidr.cpp.execution.debugger.backend.CLionGDBDriverConfiguration
import com.jetbrains.cidr.cpp.execution.gdbserver.DownloadType
import com.jetbrains.cidr.cpp.execution.gdbserver.debugtargets.DebugTargetData
import com.jetbrains.cidr.cpp.execution.gdbserver.debugtargets.DebugTargetsCounterUsagesCollector
import com.jetbrains.cidr.cpp.execution.gdbserver.debugtargets.GdbServerService
import com.jetbrains.cidr.cpp.execution.gdbserver.debugtargets.runGdbProcess
import com.jetbrains.cidr.cpp.toolchains.CPPEnvironment
import com.jetbrains.cidr.execution.CidrCommandLineState
import com.jetbrains.cidr.execution.CidrConsoleBuilder
import com.jetbrains.cidr.execution.CidrLauncher
import com.jetbrains.cidr.execution.CidrRunConfigurationExtensionsManager
import com.jetbrains.cidr.execution.ConfigurationExtensionContext
import com.jetbrains.cidr.execution.debugger.backend.DebuggerDriver
import java.io.File
import java.io.IOException
import java.nio.file.Files
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.jetbrains.annotations.ApiStatus

/**
 * Hands a fresh Disposable to block and disposes it only when block throws; on success the caller
 * owns the disposable and must dispose it.
 */
@Deprecated("RunCatching is prohibited in CLion. Use the regular try-catch block instead.")
inline fun <T> runCatchingWithDisposable(block: (Disposable) -> T): Result<T> =
  Disposer.newDisposable().let { disposable ->
    runCatching { block(disposable) }.onFailure { Disposer.dispose(disposable) }
  }

/**
 * Per-launch object built by DebugTargetParametersBase.launcher; cidrState's own launcher supplies
 * the symbol file, and debugTargetParameters drives every script and server decision.
 */
@ApiStatus.Obsolete
open class DebugTargetLauncher(
  private val cidrState: CidrCommandLineState,
  private val env: ExecutionEnvironment,
  internal val debugTargetParameters: DebugTargetParametersBase,
) : CidrLauncher() {

  override fun getProject(): Project = env.project

  /**
   * The Got It hint is launched only when both the session and the process have the concrete types
   * the shower casts to, so those casts cannot fail.
   */
  override fun startDebugProcess(state: CommandLineState, session: XDebugSession): XDebugProcess {
    return super.startDebugProcess(state, session).also {
      if (session is XDebugSessionImpl && it is DebugTargetProcess) {
        it.coroutineScope.launch(block = DebugTargetLauncherDebuggerWindowGotItShower(session, this@DebugTargetLauncher, it))
      }
    }
  }

  /**
   * Upload-only run: GDB executes the connection script to completion and exits, so the returned
   * handler ends once the target has been flashed and resumed.
   */
  override fun createProcess(state: CommandLineState): ProcessHandler {
    val symbolFile = getSymbolFile(cidrState.launcher)
    val extensionsManager = CidrRunConfigurationExtensionsManager.getInstance()
    val runnerId = env.runner.runnerId
    val context = ConfigurationExtensionContext()

    // Assumes the run profile is a CLionRunConfiguration; any other profile fails here with
    // ClassCastException before anything is started.
    val runConfiguration = state.environment.runProfile as CLionRunConfiguration<*, *>
    // Null when no project directory can be guessed; CPPEnvironment and the extensions then
    // receive a null base directory.
    val projectBaseDir = project.guessProjectDir()?.let { VfsUtil.virtualToIoFile(it) }

    // Prepare G(DB)Driver configuration
    val debuggerData = debugTargetParameters.debuggerData
    val cppEnvironment = CPPEnvironment(debuggerData.getOrCreateDebuggerToolchain(), project, projectBaseDir)
    // Extensions patch the state and environment before the driver configuration below is built
    // from cppEnvironment.
    extensionsManager.patchCommandLineState(
      runConfiguration, cidrState.runnerSettings, cppEnvironment, projectBaseDir, state, runnerId, context,
    )
    val driverConfiguration = buildDriverConfiguration(project, cppEnvironment)
    val gdbServerService = project.service<GdbServerService>()

    // Stays null until runBlockingCancellable returns, so a server termination during startup
    // reaches the listener's null-safe call and destroys nothing.
    var processHandler: ProcessHandler? = null
    // Owns the server-termination listener; it becomes a child of the process disposable on
    // success and is disposed in the catch block on failure.
    val disposable = Disposer.newDisposable()
    try {
      // Blocks the calling thread while the suspend steps run; cancellation surfaces as
      // CancellationException in the catch below.
      return runBlockingCancellable {
        // Prepare GDB connection script
        val (connectionScript, _, tempFileDisposable) = buildConnectionScript(symbolFile, cppEnvironment, forcedDownload = true)

        // When the symbol path cannot be converted to the debugger environment's path, no
        // exec-file command is added.
        val executableFileConverted = driverConfiguration.convertToEnvPath(symbolFile.path)
        if (executableFileConverted != null) {
          // Set executable file
          val executableFile = DebuggerDriver.stringify(FileUtil.toSystemIndependentName(executableFileConverted))
          // Inserted at index 0 so GDB knows the executable before any connect or download command
          // in the script runs.
          connectionScript.add(0, "-file-exec-file $executableFile")
        }

        // Add trailing commands to ensure:
        // 1) Target to continue after successful reloading
        // 2) Target -> debugger connection is terminated gently (like during normal debugging)
        // 3) Debugger process is terminated
        connectionScript.add("continue &")
        connectionScript.add("-target-disconnect")
        connectionScript.add("-gdb-exit")

        // Start GDB server and destroy the process when the server terminates
        if (debugTargetParameters.isGdbServerEnabled) {
          // The server starts before the GDB process is created, so the script's target-select has
          // something to connect to.
          gdbServerService.start(debugTargetParameters)
          gdbServerService.addTerminatedListener(debugTargetParameters.uniqueID, disposable) {
            processHandler?.destroyProcess()
          }
        }

        // Create process handler
        val cmdLine = driverConfiguration.createCommandLine()
        val fusData = DebugTargetsCounterUsagesCollector.startUpload(project, debuggerData, debugTargetParameters)

        // The temp-file disposable is passed on to runGdbProcess rather than registered with
        // disposable, unlike in createDebugProcess.
        runGdbProcess(cmdLine, connectionScript, fusData, tempFileDisposable)
      }.also { handler ->
        processHandler = handler
        // Same call as in createDebugProcess except that the third argument is true here.
        configProcessHandler(handler, false, true, project)
        extensionsManager.attachExtensionsToProcess(
          runConfiguration, handler, cppEnvironment, cidrState.runnerSettings, runnerId, context,
        )
      }.also {
        // Removes the server-termination listener when the process's disposable is disposed.
        Disposer.register(it.processDisposable, disposable)
        // Reached only after the handler is fully configured; any exception above skips this
        // record.
        gdbServerService.markDownloaded(symbolFile)
      }
    }
    catch (t: Throwable) {
      // A CancellationException stops the server by ID, whether or not isGdbServerEnabled started
      // it; every other Throwable except IOException propagates unchanged.
      Disposer.dispose(disposable)
      if (t is IOException) throw ExecutionException(t)
      if (t is CancellationException) {
        gdbServerService.stop(debugTargetParameters.uniqueID)
      }
      throw t
    }
  }

  /**
   * Interactive variant: UPDATED_ONLY follows the real change check, server termination stops the
   * session, and the handler carries extra user data for later actions.
   */
  override fun createDebugProcess(state: CommandLineState, session: XDebugSession): XDebugProcess {
    val symbolFile = getSymbolFile(cidrState.launcher)
    val runnerId = env.runner.runnerId
    val extensionsManager = CidrRunConfigurationExtensionsManager.getInstance()
    val context = ConfigurationExtensionContext()

    val projectBaseVfsDir = project.guessProjectDir()
    // Assigned before the debug process is created below, which receives this same state object.
    state.consoleBuilder = CidrConsoleBuilder(project, null, projectBaseVfsDir?.toNioPath(), false)

    val runConfiguration = state.environment.runProfile as CLionRunConfiguration<*, *>
    val projectBaseDir = projectBaseVfsDir?.let { VfsUtil.virtualToIoFile(it) }

    // Prepare G(DB)Driver configuration
    val debuggerData = debugTargetParameters.debuggerData
    val cppEnvironment = CPPEnvironment(debuggerData.getOrCreateDebuggerToolchain(), project, projectBaseDir)
    extensionsManager.patchCommandLineState(
      runConfiguration, cidrState.runnerSettings, cppEnvironment, projectBaseDir, state, runnerId, context,
    )
    val driverConfiguration = buildDriverConfiguration(project, cppEnvironment)
    val gdbServerService = project.service<GdbServerService>()

    val disposable = Disposer.newDisposable()
    try {
      return runBlockingCancellable {
        // Prepare GDB connection script
        val (connectionScript, liveDataConnectionScript, tempFileDisposable) = buildConnectionScript(symbolFile, cppEnvironment, forcedDownload = false)
        // Ties temp-script deletion to disposable, so the file is removed when the process is
        // disposed or when the catch block disposes it.
        tempFileDisposable?.let {
          Disposer.register(disposable, it)
        }

        // Debug target params
        val gdbTargetData = DebugTargetData(
          debugTargetParameters.name,
          debugTargetParameters.uniqueID,
          symbolFile,
          debugTargetParameters.warmUpMs,
          debugTargetParameters.gdbConnectionExtendedMode,
          debugTargetParameters.gdbUseConnectionCustomScript,
          connectionScript,
          liveDataConnectionScript
        )
        if (debugTargetParameters.isGdbServerEnabled) {
          gdbServerService.start(debugTargetParameters)
          // Ending the GDB server also ends the debug session.
          gdbServerService.addTerminatedListener(debugTargetParameters.uniqueID, disposable) { session.stop() }
        }

        val fusData = DebugTargetsCounterUsagesCollector.startDebugger(project, debuggerData, debugTargetParameters)
        // Create debugging process
        val process = withContext(
          Dispatchers.EDT,
          DebugTargetLauncherDebugProcessCreator(driverConfiguration, this@DebugTargetLauncher, session, state, gdbTargetData, fusData)
        )
        Disposer.register(process.processDisposable, disposable)
        process
      }.also {
        configProcessHandler(it.processHandler, false, false, project)
        // Stores the raw reset command, with macros not expanded, unlike the copies added to the
        // connection script.
        it.processHandler.putUserData(RESET_COMMAND, debugTargetParameters.resetCommand)
        it.processHandler.putUserData(DEBUG_TARGET_SYMBOL_FILE, symbolFile.toPath())
        // Subclass hook; the default in DebugTargetParametersBase does nothing.
        debugTargetParameters.attachDebugSessionData(it.processHandler)
        extensionsManager.attachExtensionsToProcess(
          runConfiguration,
          it.processHandler,
          cppEnvironment,
          cidrState.runnerSettings,
          runnerId,
          context
        )
      }.also {
        gdbServerService.markDownloaded(symbolFile)
      }
    }
    catch (t: Throwable) {
      Disposer.dispose(disposable)
      if (t is IOException) throw ExecutionException(t)
      if (t is CancellationException) {
        gdbServerService.stop(debugTargetParameters.uniqueID)
      }
      throw t
    }
  }

  /**
   * Returns the main script, a live-data script (non-null only without a custom script) and a
   * temp-file disposable (non-null only with one). Example: extended mode, remote string
   * localhost:3333, download needed, reset after load only gives ["-target-select extended-remote
   * localhost:3333", …prepareConnectionScript additions…, "-target-download", expanded reset]. The
   * live-data list then holds just the target-select line.
   */
  private suspend fun buildConnectionScript(
    symbolFile: File,
    cppEnvironment: CPPEnvironment,
    forcedDownload: Boolean,
  ): Triple<MutableList<String>, MutableList<String>?, Disposable?> {
    // Build GDB connection script
    val downloadNeeded = downloadNeeded(forcedDownload, symbolFile, debugTargetParameters.downloadType)
    // Lazy, so macros are expanded only when a reset line is actually added; both reset lines
    // reuse one expansion.
    val expandedResetCommand by lazy {
      ProgramParametersUtil.expandPathAndMacros(debugTargetParameters.resetCommand, null, project)
    }
    var tempFileDisposable: Disposable? = null
    val connectionScript: MutableList<String>
    var liveDataConnectionScript: MutableList<String>? = null
    if (debugTargetParameters.gdbUseConnectionCustomScript) {
      // The script is written to a file in the host machine's temp directory; its disposable
      // deletes the file, logging failures instead of throwing them.
      val tempFile = Files
        .createTempFile(cppEnvironment.hostMachine.tempDirectory, "gdb-script", ".txt")
        .also {
          tempFileDisposable = Disposable {
            try {
              it.delete()
            }
            catch (e: Exception) {
              if (!Logger.shouldRethrow(e)) {
                logger<DebugTargetLauncher>().warn(e)
              }
            }
          }
        }
      // If the coroutine fails or is cancelled, the file is deleted at once; on normal completion
      // the caller owns tempFileDisposable.
      currentCoroutineContext().job.invokeOnCompletion {
        if (it != null) Disposer.dispose(tempFileDisposable!!)
      }

      val remoteConnectionScript = ProgramParametersUtil.expandPathAndMacros(debugTargetParameters.gdbCustomConnectionScript, null, project)
      Files.writeString(tempFile, remoteConnectionScript)
      val localPath = PathUtil.toSystemIndependentName(tempFile.toAbsolutePath().toString())
      // GDB runs in the CPPEnvironment, so the sourced path must be the environment-side path, not
      // the local one.
      val remotePath = PathUtil.toSystemIndependentName(cppEnvironment.toEnvPath(localPath))
      connectionScript = mutableListOf("source $remotePath")
    }
    else {
      val remoteString = ProgramParametersUtil.expandPathAndMacros(debugTargetParameters.gdbRemoteString, null, project)
      liveDataConnectionScript = if (debugTargetParameters.gdbConnectionExtendedMode) {
        mutableListOf("-target-select extended-remote $remoteString")
      }
      else {
        mutableListOf("-target-select remote $remoteString")
      }
      // A copy, so the download and reset commands appended below never reach
      // liveDataConnectionScript.
      connectionScript = liveDataConnectionScript.toMutableList()
    }
    // Inject extra commands to the script
    debugTargetParameters.prepareConnectionScript(connectionScript)
    // The order is: optional reset before load, download, optional reset after load. The
    // after-load reset is added even when no download happens.
    if (downloadNeeded) {
      if (debugTargetParameters.isResetBeforeLoad) {
        connectionScript.add(expandedResetCommand)
      }
      connectionScript.add("-target-download")
    }
    if (debugTargetParameters.isResetAfterLoad) {
      connectionScript.add(expandedResetCommand)
    }
    return Triple(connectionScript, liveDataConnectionScript, tempFileDisposable)
  }

  /**
   * The working directory is set only when non-blank, after macro expansion; environment variables
   * and the pass-parent flag are always applied.
   */
  private fun buildDriverConfiguration(project: Project, cppEnvironment: CPPEnvironment): CLionGDBDriverConfiguration {
    return CLionGDBDriverConfiguration(project, cppEnvironment).apply {
      if (!debugTargetParameters.debuggerWorkingDir.isBlank()) {
        gdbWorkingDirectory =
          ProgramParametersUtil.expandPathAndMacros(debugTargetParameters.debuggerWorkingDir, null, project)
      }
      gdbEnvironmentVars =
        EnvironmentVariablesData.create(debugTargetParameters.debuggerEnvVars, debugTargetParameters.isDebuggerEnvPassParent)
    }
  }

  companion object {
    /**
     * NONE never downloads and ALWAYS always does. UPDATED_ONLY downloads when forced, and
     * otherwise asks the closure on the IO dispatcher for symbolFile.
     */
    suspend fun downloadNeeded(forcedDownload: Boolean, symbolFile: File, type: DownloadType): Boolean {
      return when (type) {
        DownloadType.NONE -> false
        DownloadType.ALWAYS -> true
        DownloadType.UPDATED_ONLY -> forcedDownload || withContext(Dispatchers.IO, DebugTargetProfileLauncherCompanionDownloadNeededDownloadNeededClosure(symbolFile))
      }
    }

    /**
     * Requires a CLionLauncher parent and returns the first element of its runFileAndEnvironment
     * pair; any other launcher type throws ClassCastException.
     */
    fun getSymbolFile(parentLauncher: CidrLauncher): File {
      return (parentLauncher as CLionLauncher).runFileAndEnvironment.first
    }
  }
}
