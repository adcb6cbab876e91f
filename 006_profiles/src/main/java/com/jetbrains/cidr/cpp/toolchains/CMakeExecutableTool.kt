package com.jetbrains.cidr.cpp.toolchains

import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.execution.process.CapturingProcessHandler
import com.intellij.execution.process.ProcessOutput
import com.intellij.openapi.util.Version
import com.jetbrains.cidr.ToolVersion

/** The `cmake` a toolchain runs: the toolchain's own path, else the one on PATH. */
class CMakeExecutableTool(val executablePath: String) {
  /** How a CMake script debugger is reached: CMake 3.27 and later speak the debug adapter protocol (`--debugger`). */
  enum class CMakeDebugProtocol { NONE, DAP }

  /** The CMake program's file: the path as given, or the `cmake` found on PATH for a bare name. */
  val executable: java.io.File
    get() = java.io.File(executablePath).takeIf { it.isAbsolute || it.parent != null }
            ?: com.intellij.execution.configurations.PathEnvironmentVariableUtil.findInPath(executablePath) ?: java.io.File(executablePath)

  fun executeWithParameters(timeoutMillis: Int, parameters: List<String>): ProcessOutput =
    CapturingProcessHandler(GeneralCommandLine(listOf(executablePath) + parameters)).runProcess(timeoutMillis)

  fun executeWithParameters(timeout: kotlin.time.Duration, parameters: List<String>): ProcessOutput =
    executeWithParameters(timeout.inWholeMilliseconds.toInt(), parameters)

  /** Runs this CMake with the command line's parameters (in its folder and environment), within the timeout. */
  fun executeWithOutput(commandLine: GeneralCommandLine, indicator: com.intellij.openapi.progress.ProgressIndicator?, timeoutMillis: Int): ProcessOutput =
    CapturingProcessHandler(commandLine.withExePath(executablePath)).runProcess(timeoutMillis)

  fun readToolVersion(): ToolVersion {
    val output = try { executeWithParameters(VERSION_TIMEOUT_MS, listOf("--version")) } catch (e: Exception) { return ToolVersion.UNKNOWN }
    return if (output.exitCode == 0) ToolVersion.parse(output.stdout) else ToolVersion.UNKNOWN
  }

  val debugProtocol: CMakeDebugProtocol
    get() = if (CPPToolchainsUtil.compareVersions(DEBUGGER_MIN_VERSION, readToolVersion().versionNumber) >= 0) CMakeDebugProtocol.DAP else CMakeDebugProtocol.NONE

  companion object {
    private const val VERSION_TIMEOUT_MS = 10_000
    private val DEBUGGER_MIN_VERSION = Version(3, 27, -1)

    @JvmStatic
    fun readCMakeToolVersion(environment: CPPEnvironment): ToolVersion = environment.cMake.readToolVersion()

    @JvmStatic
    fun readCMakeToolVersion(toolchain: CPPToolchains.Toolchain?): ToolVersion =
      toolchain?.let { CPPEnvironment(it).cMake.readToolVersion() } ?: ToolVersion.UNKNOWN
  }
}
