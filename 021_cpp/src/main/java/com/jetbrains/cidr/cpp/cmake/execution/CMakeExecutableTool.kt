/*
 * Runs the CMake executable on the IO dispatcher to read its capabilities JSON and its default
 * generator. Each call starts one process with the capabilities timeout, and a nonzero exit yields
 * null or UNKNOWN("").
 */
package com.jetbrains.cidr.cpp.cmake.execution

import com.intellij.execution.process.ProcessOutput
import com.intellij.openapi.diagnostic.Logger
import com.jetbrains.cidr.cpp.cmake.model.CMakeGeneratorType
import com.jetbrains.cidr.cpp.toolchains.CMakeExecutableTool
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private val LOG = Logger.getInstance(CMakeExecutableTool::class.java)

suspend fun CMakeExecutableTool.safeGetCMakeCapabilities(): CMakeCapabilities? =
  withContext(Dispatchers.IO) {
    val cmakeOutput: ProcessOutput = executeWithParameters(
      CMakeCapabilities.READ_CAPABILITIES_TIMEOUT,
      listOf("-E", "capabilities"),
    )
    if (cmakeOutput.exitCode != 0) {
      // Only the first 200 characters of stdout are logged, at debug level.
      val stdoutCut = cmakeOutput.stdout.take(200)
      LOG.debug("Failed to get CMake capabilities. Exit code: ${cmakeOutput.exitCode}. "
                + "Output (first 200 symbols): $stdoutCut")
      return@withContext null
    }
    // A nonzero exit gives null, but stdout that fails to decode still throws from
    // decodeFromString.
    CMakeCapabilities.JSON.decodeFromString<CMakeCapabilities>(cmakeOutput.stdout)
  }

suspend fun CMakeExecutableTool.getDefaultGenerator(): CMakeGeneratorType {
  return withContext(Dispatchers.IO) {
    val cmakeOutput = executeWithParameters(CMakeCapabilities.READ_CAPABILITIES_TIMEOUT, listOf("--help"))
    if (cmakeOutput.exitCode != 0) {
      return@withContext CMakeGeneratorType.UNKNOWN("")
    }
    // The starred help line marks the default. For example, "* Unix Makefiles  = Generates ..." is
    // split at '=', trimmed to "* Unix Makefiles", and loses "* " to give "Unix Makefiles". With
    // no starred line, the result is UNKNOWN("").
    val rawGenerator = cmakeOutput.stdoutLines
    .firstOrNull { it.startsWith("*") }
    ?.split('=')
    ?.first()
    ?.trim()
    ?.drop(2)
    ?: return@withContext CMakeGeneratorType.UNKNOWN("")
    CMakeGeneratorType.fromGeneratorSpec(rawGenerator)
  }
}
