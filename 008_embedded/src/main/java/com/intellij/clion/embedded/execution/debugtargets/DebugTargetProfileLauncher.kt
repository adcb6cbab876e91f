/*
 * Starts a debug-target launch for a CLion run configuration that uses a GDB debug profile, either
 * as a plain process or as a debug session. Both entry points follow the same path. They take the
 * symbol file and CPPEnvironment from the parent launcher and let run-configuration extensions
 * patch the command-line state. They then build the GDB driver configuration from the current
 * profile and block cancellably on a coroutine block that yields the handler or debug process. On
 * success, extensions are attached and GdbServerService marks the symbol file downloaded; on
 * failure, a per-launch Disposable is disposed. buildConnectionScript assembles the GDB/MI
 * connection commands from the target parameters.
 */
package com.intellij.clion.embedded.execution.debugtargets

import com.intellij.cidr.debugger.profiles.CidrDebugProfile
import com.intellij.clion.embedded.execution.custom.RESET_COMMAND
import com.intellij.execution.ExecutionException
import com.intellij.execution.configurations.CommandLineState
import com.intellij.execution.impl.ExecutionManagerImpl
import com.intellij.execution.process.ProcessHandler
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.execution.util.ProgramParametersUtil
import com.intellij.openapi.Disposable
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.impl.SimpleDataContext
import com.intellij.openapi.components.service
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.progress.runBlockingCancellable
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectUtil
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.vfs.VfsUtil
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.util.PathUtil
import com.intellij.util.io.delete
import com.intellij.xdebugger.XDebugProcess
import com.intellij.xdebugger.XDebugSession
import com.intellij.xdebugger.impl.XDebugSessionImpl
import com.jetbrains.cidr.cpp.execution.CLionDebugProfileAwareLauncher
import com.jetbrains.cidr.cpp.execution.CLionLauncher
import com.jetbrains.cidr.cpp.execution.CLionRunConfiguration
import com.jetbrains.cidr.cpp.execution.debugger.backend.CLionGdbProfileDriverConfiguration
import com.jetbrains.cidr.cpp.execution.gdbserver.DownloadType
import com.jetbrains.cidr.cpp.execution.gdbserver.debugtargets.DEBUG_TARGET_PARAMETERS
import com.jetbrains.cidr.cpp.execution.gdbserver.debugtargets.GdbOutputProcessHandler
import com.jetbrains.cidr.cpp.execution.gdbserver.debugtargets.GdbServerService
import com.jetbrains.cidr.cpp.toolchains.CPPEnvironment
import com.jetbrains.cidr.cpp.toolchains.CPPToolchains
import com.jetbrains.cidr.cpp.toolchains.TrivialNativeToolchain
import com.jetbrains.cidr.execution.CidrCommandLineState
import com.jetbrains.cidr.execution.CidrConsoleBuilder
import com.jetbrains.cidr.execution.CidrLauncher
import com.jetbrains.cidr.execution.CidrRunConfigurationExtensionsManager
import com.jetbrains.cidr.execution.ConfigurationExtensionContext
import java.io.File
import java.io.IOException
import java.nio.file.Files
import java.nio.file.Path
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicReference
import kotlin.io.path.absolutePathString
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Everything but debugProfile is fixed at construction; debugProfile can be swapped by
 * setDebugProfile until a launch builds its driver configuration.
 */
class DebugTargetProfileLauncher : CidrLauncher, CLionDebugProfileAwareLauncher {

  private val env: ExecutionEnvironment
  override fun getProject(): Project {
    return env.project
  }

  /**
   * Read only by buildDriverConfiguration, so a replacement counts only if it arrives before
   * createProcess or createDebugProcess.
   */
  private var debugProfile: CidrDebugProfile<*>

  /** The debug-profile runner hands in the current profile again before the session starts: the one this launcher runs. */
  override fun setDebugProfile(debugProfile: CidrDebugProfile<*>?) {
    // A null argument is ignored and the earlier profile is kept, so the field never becomes null.
    if (debugProfile != null) this.debugProfile = debugProfile
  }

  internal val debugTargetParameters: DebugTargetParametersBase

  private val cidrState: CidrCommandLineState

  constructor(
    cidrState: CidrCommandLineState,
    env: ExecutionEnvironment,
    debugTargetParameters: DebugTargetParametersBase,
    debugProfile: CidrDebugProfile<*>,
  ) {
    this.cidrState = cidrState
    this.env = env
    this.debugTargetParameters = debugTargetParameters
    this.debugProfile = debugProfile
  }

  companion object {
    fun getSymbolFile(parentLauncher: CidrLauncher): File {
      // The cast is unconditional, so a parent launcher of any other type throws
      // ClassCastException; the symbol file is the first half of runFileAndEnvironment.
      val launcher = parentLauncher as CLionLauncher
      return launcher.runFileAndEnvironment.first
    }

    /**
     * Decides whether the symbol file has to be downloaded to the target, depending on the download type.
     */
    suspend fun downloadNeeded(forcedDownload: Boolean, symbolFile: File, type: DownloadType): Boolean {
      // NONE and ALWAYS ignore forcedDownload. For UPDATED_ONLY, forcedDownload=true
      // short-circuits and skips the IO-dispatched check; otherwise the closure's result for
      // symbolFile decides.
      return when (type) {
        DownloadType.NONE -> false
        DownloadType.ALWAYS -> true
        DownloadType.UPDATED_ONLY ->
          forcedDownload || withContext(Dispatchers.IO, DebugTargetProfileLauncherCompanionDownloadNeededDownloadNeededClosure(symbolFile))
      }
    }
  }

  /**
   * Launches the debug target session in the coroutine scope of the created debug process.
   */
  override fun startDebugProcess(state: CommandLineState, session: XDebugSession): XDebugProcess {
    val process = super.startDebugProcess(state, session)
    // The extra block runs only for an XDebugSessionImpl with a DebugTargetProcess, and lives in
    // that process's coroutine scope.
    if (session is XDebugSessionImpl && process is DebugTargetProcess) {
      process.coroutineScope.launch(block = DebugTargetProfileLauncherDebuggerWindowGotItShower(session, this, process))
    }
    return process
  }

  override fun createProcess(state: CommandLineState): ProcessHandler {
    val cidrLauncher = cidrState.launcher
    val file = getSymbolFile(cidrLauncher)
    val manager = CidrRunConfigurationExtensionsManager.getInstance()
    val runnerId = env.getRunner().getRunnerId()
    val cidrExtContext = ConfigurationExtensionContext()

    // The run profile must be a CLionRunConfiguration, or this cast throws.
    val runConfig = state.getEnvironment().getRunProfile() as CLionRunConfiguration<*, *>

    val projectDir = ProjectUtil.guessProjectDir(project)
    // cwd is null when no project directory can be guessed; that null reaches both the environment
    // and the extension patching.
    val cwd = if (projectDir != null) VfsUtil.virtualToIoFile(projectDir) else null
    val debuggerData = debugTargetParameters.debuggerData
    val environment: CPPEnvironment = getCPPEnvironmentFromRunConfiguration(cwd)

    // Extensions patch the state before the driver configuration is built and before the block
    // runs, so their changes are present when the process starts.
    manager.patchCommandLineState(
      runConfig,
      cidrState.runnerSettings,
      environment,
      cwd,
      state,
      runnerId,
      cidrExtContext
    )

    val driverConfiguration = buildDriverConfiguration(project, environment)

    val gdbServerService = project.service<GdbServerService>()
    // The block gets this reference as well as returning the handler, so it can be filled from
    // inside the block; after the block returns it holds the returned handler.
    val handlerRef = AtomicReference<ProcessHandler?>()
    // Owns this launch's resources: on success it is registered under the handler's
    // processDisposable and lives as long as the process, on failure it is disposed at once.
    val disposable = Disposer.newDisposable()

    try {
      // Blocks the calling thread until the suspend block finishes; a cancelled launch surfaces
      // here as CancellationException.
      @Suppress("RAW_RUN_BLOCKING")
      handlerRef.set(runBlockingCancellable(
        DebugTargetProfileLauncherCreateProcessClosure(
          driverConfiguration,
          this@DebugTargetProfileLauncher,
          file,
          gdbServerService,
          disposable,
          debuggerData,
          handlerRef
        )
      ))

      configProcessHandler(handlerRef.get()!!, false, true, project)

      manager.attachExtensionsToProcess(
        runConfig,
        handlerRef.get()!!,
        environment,
        cidrState.getRunnerSettings(),
        runnerId,
        cidrExtContext
      )

      // Assumes the block produced a GdbOutputProcessHandler; any other handler type throws here
      // and goes to the catch.
      Disposer.register((handlerRef.get() as GdbOutputProcessHandler).processDisposable, disposable)

      // Marked only after the handler is set up, so a failed launch never records the file as
      // downloaded.
      gdbServerService.markDownloaded(file)

      return handlerRef.get()!!
    }
    catch (e: Throwable) {
      // The disposable is freed first for every failure. IOException is rethrown as
      // ExecutionException; CancellationException also stops the GDB server for this target's
      // uniqueID; anything else is rethrown unchanged.
      Disposer.dispose(disposable)

      if (e is IOException) {
        throw ExecutionException(e)
      }
      if (e is CancellationException) {
        gdbServerService.stop(debugTargetParameters.uniqueID)
      }
      throw e
    }
  }

  /**
   * Same flow as createProcess, but it sets a console builder first, yields a DebugTargetProcess
   * and stores target data on its handler.
   */
  override fun createDebugProcess(state: CommandLineState, session: XDebugSession): XDebugProcess {
    val cidrLauncher = cidrState.launcher
    val file = getSymbolFile(cidrLauncher)
    val runnerId = env.getRunner().getRunnerId()
    val manager = CidrRunConfigurationExtensionsManager.getInstance()
    val cidrExtContext = ConfigurationExtensionContext()

    val projectDir: VirtualFile? = ProjectUtil.guessProjectDir(project)
    // Set before patching and before the block runs; the builder gets the project directory path,
    // or null when none can be guessed.
    state.setConsoleBuilder(CidrConsoleBuilder(project, null, projectDir?.let { (it.toNioPath()) }, false));

    val runConfig = state.environment.runProfile as CLionRunConfiguration<*, *>

    val cwd = if (projectDir != null) VfsUtil.virtualToIoFile(projectDir) else null
    val debuggerData = debugTargetParameters.debuggerData
    val environment: CPPEnvironment = getCPPEnvironmentFromRunConfiguration(cwd)

    manager.patchCommandLineState(
      runConfig,
      cidrState.runnerSettings,
      environment,
      cwd,
      state,
      runnerId,
      cidrExtContext
    )

    val driverConfiguration = buildDriverConfiguration(project, environment)

    val gdbServerService = project.service<GdbServerService>()
    val disposable = Disposer.newDisposable()

    try {
      val debugProcess: DebugTargetProcess = runBlockingCancellable(
        DebugTargetProfileLauncherCreateDebugProcessProcessClosure(
          driverConfiguration,
          this@DebugTargetProfileLauncher,
          file,
          disposable,
          gdbServerService,
          debuggerData,
          session,
          state
        )
      )

      configProcessHandler(debugProcess.processHandler, false, false, project)
      // Stores the raw resetCommand, not the macro-expanded form used in the connection script.
      debugProcess.processHandler.putUserData<String?>(RESET_COMMAND, debugTargetParameters.resetCommand)

      // Stores the symbol file path on the handler so code holding only the handler can find it.
      debugProcess.processHandler.putUserData<Path?>(DEBUG_TARGET_SYMBOL_FILE, file.toPath())

      debugTargetParameters.attachDebugSessionData(debugProcess.processHandler)

      @Suppress("UnstableApiUsage")
      manager.attachExtensionsToProcess(
        runConfig,
        debugProcess.processHandler,
        environment,
        cidrState.runnerSettings,
        runnerId,
        cidrExtContext
      )

      gdbServerService.markDownloaded(file)

      return debugProcess
    }
    catch (e: Throwable) {
      // Same failure handling as in createProcess: dispose, wrap IOException, stop the GDB server
      // on cancellation, rethrow.
      Disposer.dispose(disposable)

      if (e is IOException) {
        throw ExecutionException(e)
      }
      if (e is CancellationException) {
        gdbServerService.stop(debugTargetParameters.uniqueID)
      }
      throw e
    }
  }

  /**
   * Returns the full command list, the bare target-select commands (null when a custom script is
   * used) and a Disposable that deletes the temp script (null otherwise). Example: in extended
   * mode with remote string localhost:3333, download needed and reset before load, the list is the
   * extended-remote select line, then anything prepareConnectionScript adds, then the reset
   * command, then -target-download.
   */
  internal suspend fun buildConnectionScript(
    symbolFile: File, environment: CPPEnvironment, forcedDownload: Boolean
  ): Triple<MutableList<String>, MutableList<String>?, Disposable?> {
    val download = downloadNeeded(forcedDownload, symbolFile, debugTargetParameters.downloadType)
    var customCommandsScriptDisposable: Disposable? = null
    val connectionCommands: MutableList<String>?
    val connectionScript: MutableList<String>
    if (debugTargetParameters.gdbUseConnectionCustomScript) {
      // If we use a user script we do not generate the connection commands.
      connectionCommands = null
      val machine = environment.hostMachine
      // The script file lives in the host machine's temp directory, so the toolchain environment
      // can map its path afterwards.
      val scriptPath = Files.createTempFile(machine.tempDirectory, "gdb-script", ".txt")

      // Deletion errors are caught inside the disposable instead of escaping from dispose.
      val disposable = Disposable {
        try {
          scriptPath.delete()
        }
        catch (e: Exception) {
          if (!Logger.shouldRethrow(e)) {
            Logger.getInstance(DebugTargetLauncher::class.java).warn(e)
          }
        }
      }

      // On success the caller owns this disposable; only an abnormal completion of the job
      // disposes it here.
      customCommandsScriptDisposable = disposable

      // Dispose the disposable and thus delete the temporary file when the coroutine is cancelled.
      currentCoroutineContext().job.invokeOnCompletion { e ->
        if (e != null) Disposer.dispose(disposable)
      }

      val gdbCustomScriptsExpanded: String = expandMacros(debugTargetParameters.gdbCustomConnectionScript, project)
      Files.writeString(scriptPath, gdbCustomScriptsExpanded)
      // The host path is normalized, mapped into the toolchain environment, then normalized again
      // so the source command gets forward slashes. Example: C:\Temp\gdb-script1.txt becomes
      // C:/Temp/gdb-script1.txt before mapping.
      val systemIndependentPath = PathUtil.toSystemIndependentName(scriptPath.absolutePathString())
      val remotePath = environment.toEnvPath(systemIndependentPath)
      val fixedPath = PathUtil.toSystemIndependentName(remotePath)
      connectionScript = mutableListOf<String>("source $fixedPath")
    }
    else {
      val gdbConnectionCommandsExpanded: String = expandMacros(debugTargetParameters.gdbRemoteString, project)
      connectionCommands =
        if (debugTargetParameters.gdbConnectionExtendedMode) mutableListOf<String>("-target-select extended-remote $gdbConnectionCommandsExpanded")
        else mutableListOf<String>("-target-select remote $gdbConnectionCommandsExpanded")

      // A copy, so the reset and download commands appended later do not change the returned
      // connectionCommands.
      connectionScript = connectionCommands.toMutableList()
    }
    debugTargetParameters.prepareConnectionScript(connectionScript)

    // Lazy, so the reset command is expanded at most once, and never when no reset flag applies;
    // both resets reuse the same string.
    val resetCommandLazy = lazy { expandMacros(debugTargetParameters.resetCommand, project) }
    // Reset before load only happens with a download, while reset after load is added whether or
    // not a download happens.
    if (download) {
      if (debugTargetParameters.isResetBeforeLoad) {
        connectionScript.add(resetCommandLazy.value)
      }
      connectionScript.add("-target-download")
    }
    if (debugTargetParameters.isResetAfterLoad) {
      connectionScript.add(resetCommandLazy.value)
    }
    return Triple(connectionScript, connectionCommands, customCommandsScriptDisposable)
  }

  private fun expandMacros(text: String?, project: Project): String {
    // The data context carries this launcher's debugTargetParameters under
    // DEBUG_TARGET_PARAMETERS, so macros are expanded against this target's parameters.
    val dataContext: DataContext =
      SimpleDataContext.getSimpleContext(DEBUG_TARGET_PARAMETERS, debugTargetParameters)
    return ExecutionManagerImpl.withEnvironmentDataContext<String>(dataContext) {
      ProgramParametersUtil.expandPathAndMacros(text, null, project)
    }
  }

  private fun buildDriverConfiguration(project: Project, environment: CPPEnvironment): CLionGdbProfileDriverConfiguration {
    // The cast assumes the current profile creates a GDB profile driver configuration; any other
    // kind throws ClassCastException.
    return debugProfile.createDriverConfiguration(
      project,
      false,
      false,
      environment
    ) as CLionGdbProfileDriverConfiguration
  }

  fun getCPPEnvironmentFromRunConfiguration(projectBaseDir: File?): CPPEnvironment {
    val launcher = cidrState.launcher
    // A CLionLauncher supplies its own environment. Any other launcher falls back to the default
    // toolchain, or a trivial native toolchain when none is set, rooted at projectBaseDir.
    if (launcher is CLionLauncher) {
      val pair = launcher.runFileAndEnvironment
      return pair.second as CPPEnvironment
    }
    else {
      val toolchain = CPPToolchains.getInstance().defaultToolchain ?: TrivialNativeToolchain.createInstance()
      return CPPEnvironment(
        toolchain,
        this.project,
        projectBaseDir
      )
    }
  }
}
