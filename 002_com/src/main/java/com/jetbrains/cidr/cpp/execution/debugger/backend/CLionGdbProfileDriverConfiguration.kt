/*
 * Builds the gdb command line for a debug profile, taking settings from a GdbDebugProfileState. It
 * starts from the base GDB driver command line, then applies the profile's working directory,
 * extra arguments and environment in that order. The gdb executable is the profile's path if set,
 * else the bundled gdb when the environment allows it, else a bare name picked by host OS. Every
 * `--interpreter=` argument from the profile is dropped. copy rebuilds the configuration with the
 * same project, environment and settings but new elevation and terminal flags.
 */
package com.jetbrains.cidr.cpp.execution.debugger.backend

import com.intellij.execution.ExecutionException
import com.intellij.execution.configuration.EnvironmentVariablesData
import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.io.toNioPathOrNull
import com.intellij.util.execution.ParametersListUtil
import com.intellij.util.system.OS
import com.jetbrains.cidr.ArchitectureType
import com.jetbrains.cidr.cpp.CLionExecutionBundle
import com.jetbrains.cidr.cpp.toolchains.CPPEnvironment
import com.jetbrains.cidr.cpp.toolchains.GDB
import com.jetbrains.cidr.execution.debugger.CidrDebuggerLog
import com.jetbrains.cidr.execution.debugger.backend.DebuggerDriver
import com.jetbrains.cidr.execution.debugger.backend.gdb.GDBDriver
import org.jetbrains.annotations.ApiStatus
import java.nio.file.Path

@ApiStatus.Internal
open class CLionGdbProfileDriverConfiguration(
  project: Project,
  val environment: CPPEnvironment,
  isElevated: Boolean,
  isEmulateTerminal: Boolean = false,
  private val settings: GdbDebugProfileState
) : CLionGDBDriverConfiguration(project, environment, isElevated, isEmulateTerminal) {

  override fun createDriverCommandLine(driver: DebuggerDriver,
                                       architectureType: ArchitectureType): GeneralCommandLine {
    // The base command line is built first, and the steps below change it in place.
    val cidrCommandLine = super.createDriverCommandLine(driver, architectureType)
    // This may throw ExecutionException for a bad directory, which aborts the launch before any
    // arguments are added.
    setWorkingDir(cidrCommandLine)
    addArguments(cidrCommandLine)
    addEnvironment(cidrCommandLine)
    return cidrCommandLine
  }

  override fun getGDBExecutablePath(): String {
    // A null executable and an empty one are treated the same, so both fall through to the
    // defaults.
    val gdbExecutable = settings.executable ?: ""
    if (gdbExecutable.isEmpty()) {
      if (canUseBundledGdb(environment)) {
        return GDB.getBundledGDB(environment).getExecutablePath()
      }
      // Only a bare name is returned here: a Windows host gets "gdb.exe" and every other OS gets
      // "gdb".
      return when (environment.hostMachine.os) {
        OS.Windows -> "gdb.exe"
        else -> "gdb"
      }
    }
    else {
      return gdbExecutable
    }
  }

  private fun setWorkingDir(gdb: GeneralCommandLine) {
    val workingDir: String? = settings.workingDir
    // With no directory set, the base command line's working directory and the driver flag are
    // left as they were.
    if (workingDir == null || workingDir.isBlank()) {
      return
    }
    else {
      val workingDirPath: Path? = workingDir.toNioPathOrNull()
      if (workingDirPath == null) {
        // A path that can't be turned into a Path stops the launch with a message that names the
        // bad value.
        throw ExecutionException(CLionExecutionBundle.message("debugProfile.gdb.error.invalid.gdb.working.dir", workingDir))
      }
      gdb.withWorkingDirectory(workingDirPath)
      // The flag is set to false only when the profile supplied a working directory.
      gdb.putUserData(GDBDriver.USE_TARGET_WORKING_DIR, false)
    }
  }

  private fun addArguments(gdb: GeneralCommandLine) {
    val arguments = settings.arguments
    // A null argument string gives an empty list; ParametersListUtil.parse splits it with quoting,
    // so "--interpreter=mi3 -q" gives ["--interpreter=mi3", "-q"].
    val allArguments = arguments?.let(ParametersListUtil::parse).orEmpty()
    val (interpreterArgs, gdbArguments) = allArguments.partition { it.startsWith("--interpreter=") }
    // In that example "--interpreter=mi3" is dropped and logged, and only "-q" reaches gdb. A lone
    // "--interpreter=mi2" is dropped too, but it is not logged.
    val ignoredInterpreterArgs = interpreterArgs.filter { it != "--interpreter=mi2" }
    if (ignoredInterpreterArgs.isNotEmpty()) {
      CidrDebuggerLog.LOG.info("Run gdb with --interpreter=mi2 instead of $ignoredInterpreterArgs from the debug profile settings")
    }
    gdb.addParameters(gdbArguments)
  }

  private fun addEnvironment(gdb: GeneralCommandLine) {
    // passSystemEnv decides whether the parent process environment is kept next to the profile's
    // variables.
    val data = EnvironmentVariablesData.create(settings.env, settings.passSystemEnv)

    data.configureCommandLine(gdb, true)
  }

  /**
   * The empty override means this configuration reports no environment or GDB problems from here.
   */
  override fun reportEnvAndGDBProblems() {
    //do nothing
  }

  fun copy(isElevated: Boolean, isEmulateTerminal: Boolean): CLionGdbProfileDriverConfiguration {
    return CLionGdbProfileDriverConfiguration(project, environment, isElevated, isEmulateTerminal, settings)
  }
}
