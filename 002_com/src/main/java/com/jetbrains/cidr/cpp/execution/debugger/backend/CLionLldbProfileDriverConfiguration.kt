/*
 * Builds the LLDB driver command line for a debug profile on top of CLionLLDBDriverConfiguration.
 * It first checks whether the bundled or the custom LLDB can be used, then hands the custom path
 * to the base class, and finally layers the profile's working directory and environment onto the
 * command line the base class built. Every failed check throws ExecutionException, so the debug
 * session does not start.
 */
package com.jetbrains.cidr.cpp.execution.debugger.backend

import com.intellij.execution.ExecutionException
import com.intellij.execution.configuration.EnvironmentVariablesData
import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.execution.configurations.PathEnvironmentVariableUtil
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.io.NioPathUtil
import com.intellij.util.system.OS
import com.intellij.util.text.nullize
import com.jetbrains.cidr.ArchitectureType
import com.jetbrains.cidr.cpp.CLionExecutionBundle
import com.jetbrains.cidr.cpp.toolchains.CPPEnvironment
import com.jetbrains.cidr.execution.debugger.backend.DebuggerDriver
import com.jetbrains.cidr.execution.debugger.backend.lldb.LLDBDriverConfiguration

class CLionLldbProfileDriverConfiguration(
  project: Project,
  val environment: CPPEnvironment,
  isElevated: Boolean,
  isEmulateTerminal: Boolean = false,
  private val settings: LldbDebugProfileState,
) : CLionLLDBDriverConfiguration(project, environment, isElevated, isEmulateTerminal) {

  override fun createDriverCommandLine(driver: DebuggerDriver, architectureType: ArchitectureType): GeneralCommandLine {
    val lldbExecutable = settings.executable ?: ""
    // Both a null and an empty executable mean bundled LLDB.
    val useBundledLldb = lldbExecutable.isEmpty()
    if (useBundledLldb) {
      // The bundled binary's presence is checked before toolset compatibility, so a missing binary
      // is reported first.
      if (!LLDBDriverConfiguration.hasBundledLLDB()) {
        throw ExecutionException(CLionExecutionBundle.message("debugProfile.lldb.error.bundled.lldb.is.not.found"))
      }
      if (!canUseBundledLldb(environment)) {
        throw ExecutionException(CLionExecutionBundle.message("debugProfile.lldb.error.bundled.lldb.is.not.supported"))
      }
    }
    else {
      if (environment.hostMachine.os == OS.Windows) {
        throw ExecutionException(CLionExecutionBundle.message("debugProfile.lldb.error.custom.lldb.is.not.supported.on.windows"))
      }
    }

    // Passes null when no custom path is set, so the base class falls back to its own LLDB.
    setCustomLLDBPath(lldbExecutable.nullize())
    val cmd = super.createDriverCommandLine(driver, architectureType)

    // These run after the base command line is built, so they adjust what the base class produced.
    setWorkingDir(cmd)
    addEnvironment(cmd)

    return cmd
  }

  private fun canUseBundledLldb(environment: CPPEnvironment): Boolean = !environment.toolSet.kind.isRemoteLike

  private fun setWorkingDir(cmd: GeneralCommandLine) {
    val workingDir = settings.workingDir
    // A blank value keeps whatever working directory the base class set.
    if (workingDir.isNullOrBlank()) {
      return
    }
    val workingDirPath = NioPathUtil.toNioPathOrNull(workingDir)
                         ?: throw ExecutionException(
                           CLionExecutionBundle.message("debugProfile.lldb.error.invalid.lldb.working.dir", workingDir)
                         )
    cmd.withWorkingDirectory(workingDirPath)
  }

  private fun addEnvironment(lldb: GeneralCommandLine) {
    val envFromSettings = getEnvironmentFromSettings()
    for ((key, value) in envFromSettings.entries) {
      // For search-path variables the profile's value is appended to the existing entry. Other
      // variables are added only when absent, so values the base class already put in the
      // environment take precedence over the profile's.
      if (key in APPEND_ENV_VARS) {
        PathEnvironmentVariableUtil.appendSearchPath(lldb.getEnvironment(), key, value)
      } else {
        if (!lldb.getEnvironment().containsKey(key)) {
          lldb.getEnvironment().put(key, value)
        }
      }
    }
  }

  private fun getEnvironmentFromSettings(): MutableMap<String, String> {
    // A throwaway command line is used only to collect the variables the settings put into its
    // environment map, which is then returned.
    val cmd = GeneralCommandLine()
    val envData = EnvironmentVariablesData.create(settings.env, settings.passSystemEnv)
    envData.configureCommandLine(cmd, true)
    return cmd.getEnvironment()
  }

  companion object {
    // Values from the settings for these variables are appended to the search path instead of being set.
    val APPEND_ENV_VARS = setOf("PATH", "PYTHONPATH", "LD_LIBRARY_PATH", "DYLD_FRAMEWORK_PATH")
  }
}
