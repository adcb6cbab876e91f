/*
 * Runs the toolchain's CMake with one command-line parameter and passes the text output to a
 * supplied suspend parser. The CMake tool comes from a fresh CPPEnvironment, and the result is
 * null when that environment has no CMake. The scope argument is not used.
 */
package com.jetbrains.cidr.cpp.cmake.settings.completion

import com.intellij.execution.configurations.GeneralCommandLine
import com.jetbrains.cidr.cpp.toolchains.CPPEnvironment
import com.jetbrains.cidr.cpp.toolchains.CPPToolchains
import kotlinx.coroutines.CoroutineScope

internal class CMakeOptionsCacheRunCMakeClosure(
  private val toolchain: CPPToolchains.Toolchain,
  private val parameter: String,
  private val parser: suspend (String) -> Any,
) : suspend (CoroutineScope) -> Any? {
  override suspend fun invoke(scope: CoroutineScope): Any? {
    val environment = CPPEnvironment(toolchain)
    val cmakeTool = environment.cMake ?: return null
    val commandLine = GeneralCommandLine().withParameters(parameter)
    // The process gets at most CMakeOptionsCache.TIMEOUT_MS to finish.
    val output = cmakeTool.executeWithOutput(commandLine, null, CMakeOptionsCache.TIMEOUT_MS)
    // On a non-zero exit code the error output is parsed instead
    val s = if (output.exitCode == 0) output.stdout else output.stderr
    return parser(s)
  }
}
