/*
 * Runs and debugs Zephyr targets through the west executable by overriding the GDB-server
 * launcher. For a plain run, createProcess builds one west command line. QEMU and native-runner
 * builds use "build -t run"; other boards use "flash" with the user's flash options. For
 * debugging, getGdbServerParameters supplies the west arguments for the server, and
 * createGdbServerProcess starts the server in the CMake project directory with the west profile's
 * environment. createRemoteParameters then points GDB at a localhost port taken from the registry
 * or extracted from west. Most steps look up the west executable and the CMake profile environment
 * again through getRunFileAndEnvironment.
 */
package com.intellij.clion.west.execution

import com.intellij.clion.west.collectAdditionalEnvironment
import com.intellij.clion.west.settings.activeWestProfile
import com.intellij.clion.west.settings.calculateWestBuildDirPath
import com.intellij.execution.configurations.CommandLineState
import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.execution.configurations.ParametersList
import com.intellij.execution.filters.TextConsoleBuilder
import com.intellij.execution.process.BaseProcessHandler
import com.intellij.execution.process.ProcessHandler
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.progress.runBlockingCancellable
import com.intellij.openapi.util.registry.Registry
import com.intellij.util.execution.ParametersListUtil
import com.intellij.xdebugger.XDebugSession
import com.jetbrains.cidr.cpp.cmake.model.CMakeConfiguration
import com.jetbrains.cidr.cpp.cmake.workspace.CMakeWorkspace
import com.jetbrains.cidr.cpp.execution.gdbserver.GdbServerLauncher
import com.jetbrains.cidr.cpp.execution.gdbserver.GdbServerRunConfiguration
import com.jetbrains.cidr.cpp.execution.gdbserver.GdbWithGdbServerProcess
import com.jetbrains.cidr.cpp.execution.remote.getPathMappings
import com.jetbrains.cidr.cpp.toolchains.CPPEnvironment
import com.jetbrains.cidr.cpp.toolchains.CPPToolchains
import com.jetbrains.cidr.execution.RunParameters
import com.jetbrains.cidr.execution.debugger.backend.DebuggerDriverConfiguration
import com.jetbrains.cidr.execution.debugger.remote.CidrRemoteDebugParameters
import com.jetbrains.cidr.lang.toolchains.CidrToolEnvironment
import java.io.File

internal class WestLauncher(
  executionEnvironment: ExecutionEnvironment,
  private val westRunConfiguration: WestRunConfiguration,
  private val configuration: GdbServerRunConfiguration,
  private val buildConfiguration: CMakeConfiguration,
  debuggerToolchain: CPPToolchains.Toolchain,
  private val isQemuBoard: Boolean,
) : GdbServerLauncher(executionEnvironment, configuration, debuggerToolchain) {
  override fun getConfiguration(): GdbServerRunConfiguration {
    return configuration
  }

  /**
   * The base toolchain check runs only when no debug profile is set; with a profile,
   * createDriverConfiguration builds the driver from that profile instead.
   */
  override fun checkDebuggerToolchain() {
    if (myDebugProfile == null) {
      super.checkDebuggerToolchain()
    }
  }

  override fun createDriverConfiguration(cppEnvironment: CPPEnvironment): DebuggerDriverConfiguration {
    val debugProfile = myDebugProfile
    if (debugProfile != null) {
      return debugProfile.createDriverConfiguration(project, false, false, cppEnvironment as CidrToolEnvironment)
    }

    return super.createDriverConfiguration(cppEnvironment)
  }

  /**
   * The File returned is the west tool from the active west profile, not the built binary; the
   * environment comes from the CMake profile of buildConfiguration.
   */
  override fun getRunFileAndEnvironment(): Pair<File, CPPEnvironment> {
    val profileInfo = CMakeWorkspace.getInstance(project).getProfileInfoFor(buildConfiguration)
    val cppEnvironment = profileInfo.getEnvironmentSafe(false)
    val westExecutable = project.activeWestProfile().westExecutable
    return File(westExecutable) to cppEnvironment
  }

  override fun createProcess(state: CommandLineState): ProcessHandler {
    val (runFile, cppEnvironment) = getRunFileAndEnvironment()
    val buildDirPath = project.calculateWestBuildDirPath()
    // West runs inside the toolchain environment, so the host build directory is passed in that
    // environment's path form.
    val envBuildDirPath = cppEnvironment.toEnvPath(buildDirPath)
    val commandLine = GeneralCommandLine(runFile.path)
    // Boards that run locally go through the build system's run target instead of flashing
    // hardware; with isQemuBoard true the command becomes "west build -t run --build-dir <dir>".
    if (isQemuBoard || westRunConfiguration.isNativeRunnerBuild(buildConfiguration)) {
      commandLine.addParameters("build", "-t", "run")
    }
    else {
      commandLine.addParameter("flash")
      val flashOptions = westRunConfiguration.options.flashOptions
      if (flashOptions != null) {
        // Flash options are split with quote-aware rules, so "-r jlink --erase" adds the three
        // arguments "-r", "jlink" and "--erase" before "--build-dir".
        commandLine.addParameters(ParametersList.parse(flashOptions).toList())
      }
    }
    commandLine.addParameter("--build-dir")
    commandLine.addParameter(envBuildDirPath)
    commandLine.withWorkingDirectory(CMakeWorkspace.getInstance(project).projectPath)
    commandLine.withEnvironment(collectAdditionalEnvironment(project, cppEnvironment, project.activeWestProfile()))
    // The toolchain environment adjusts the finished command line for build use after the working
    // directory and the extra variables are set.
    cppEnvironment.prepare(commandLine, CidrToolEnvironment.PrepareFor.BUILD)
    val baseDir = this.projectBaseDir
    // The console builder is stored on the state so that run output uses this environment and the
    // configuration's terminal-emulation setting.
    state.consoleBuilder = createConsoleBuilder(state, cppEnvironment as CidrToolEnvironment, baseDir, configuration.isEmulateTerminal)
    val handler = createProcessHandler(cppEnvironment, commandLine, false, configuration.isElevated, false,
                                       configuration.isEmulateTerminal)
    configProcessHandler(handler, false, true, project)
    return handler
  }


  override fun getGdbServerParameters(configuration: GdbServerRunConfiguration): String {
    val cppEnvironment = getRunFileAndEnvironment().second
    val buildDirPath = project.calculateWestBuildDirPath()
    val envBuildDirPath = cppEnvironment.toEnvPath(buildDirPath)
    // For QEMU, the debug server is the "debugserver_qemu" build target. Otherwise it is "west
    // debugserver" plus any non-empty user debug options. For example, options "-r openocd" give
    // "debugserver -r openocd --build-dir <dir>", joined into one quoted string.
    val otherArgs = if (isQemuBoard) {
      arrayOf("build", "-t", "debugserver_qemu")
    }
    else {
      val debugOptions = westRunConfiguration.options.debugOptions
      buildList {
        add("debugserver")
        if (!debugOptions.isNullOrEmpty()) {
          addAll(ParametersList.parse(debugOptions))
        }
      }.toTypedArray()
    }
    return ParametersListUtil.join(*otherArgs, "--build-dir", envBuildDirPath)
  }

  override fun createRemoteParameters(gdbRemoteString: String,
                                      symbolFileName: String,
                                      additionalCommands: List<String>,
                                      cppEnvironment: CPPEnvironment): CidrRemoteDebugParameters {
    val (westExe, cppEnvironment) = getRunFileAndEnvironment()

    // Native-simulator builds debug zephyr/zephyr.exe under the west build directory. Other boards
    // use the CMake product file, and a missing product file aborts with IllegalStateException
    // through error().
    val runFileLocation =
      if (westRunConfiguration.isNativeRunnerBuild(buildConfiguration)) {
        File(project.calculateWestBuildDirPath()).resolve(NATIVE_SIM_BINARY_PATH).absolutePath
      } else {
        buildConfiguration.productFile?.absolutePath ?: error("Zephyr target's product file is missing")
      }

    // A QEMU board always uses the west.debug.qemu.port registry value. Otherwise a user-changed
    // west.debug.fallback.port wins. Only while that key keeps its default does extractPortNumber
    // ask west for the port, blocking but cancellable, with null debug options passed as an empty
    // string.
    val portNumber: Int = if (isQemuBoard) {
      Registry.intValue("west.debug.qemu.port")
    }
    else {
      val fallbackPortRegistry = Registry.get("west.debug.fallback.port")
      if (fallbackPortRegistry.isChangedFromDefault) {
        LOG.info("Using fallback port to connect to.")
        fallbackPortRegistry.asInteger()
      }
      else {
        runBlockingCancellable {
          extractPortNumber(project, cppEnvironment, project.activeWestProfile(), westExe.path, westRunConfiguration.options.debugOptions ?: "")
        }
      }
    }

    // GDB connects to localhost on the chosen port and loads symbols from runFileLocation
    // translated into the environment's path form.
    return CidrRemoteDebugParameters("localhost:$portNumber", cppEnvironment.toEnvPath(runFileLocation), "", getPathMappings(cppEnvironment as CidrToolEnvironment), 0, additionalCommands)
  }

  override fun createGdbServerProcess(gdbServerCommandLine: GeneralCommandLine): BaseProcessHandler<*> {
    val (_, cppEnvironment) = getRunFileAndEnvironment()
    // The GDB server gets the same working directory, west environment and build preparation as
    // the run process in createProcess.
    gdbServerCommandLine.withWorkingDirectory(CMakeWorkspace.getInstance(project).projectPath)
    gdbServerCommandLine.withEnvironment(collectAdditionalEnvironment(project, cppEnvironment, project.activeWestProfile()))
    cppEnvironment.prepare(gdbServerCommandLine, CidrToolEnvironment.PrepareFor.BUILD)
    return createProcessHandler(cppEnvironment, gdbServerCommandLine, true, false, false, false)
  }

  override fun createGdbServerProcess(runParameters: RunParameters,
                                      remoteParameters: CidrRemoteDebugParameters,
                                      session: XDebugSession,
                                      consoleBuilder: TextConsoleBuilder): GdbWithGdbServerProcess {
    // The debug process is a WestGdbProcess that is told whether the board is emulated by QEMU.
    return WestGdbProcess(runParameters, remoteParameters, session, consoleBuilder, isQemuBoard)
  }


  companion object {
    private val LOG = Logger.getInstance(WestLauncher::class.java)

    // Binary produced by native simulator builds, relative to the build directory
    private const val NATIVE_SIM_BINARY_PATH = "zephyr/zephyr.exe"
  }
}
