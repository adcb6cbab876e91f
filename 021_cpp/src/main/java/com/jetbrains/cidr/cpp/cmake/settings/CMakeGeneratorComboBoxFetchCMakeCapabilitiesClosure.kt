/*
 * Wraps the CMake capabilities query as a suspending function object that takes a coroutine scope,
 * though the scope itself is never used.
 */
package com.jetbrains.cidr.cpp.cmake.settings

import com.intellij.execution.ExecutionException
import com.jetbrains.cidr.cpp.cmake.execution.CMakeCapabilities
import com.jetbrains.cidr.cpp.cmake.execution.safeGetCMakeCapabilities
import com.jetbrains.cidr.cpp.toolchains.CMakeExecutableTool

import kotlinx.coroutines.CoroutineScope
import kotlinx.serialization.SerializationException

/** Fetches the CMake capabilities, returning null if the tool fails or its output can't be parsed. */
internal class CMakeGeneratorComboBoxFetchCMakeCapabilitiesClosure(
  private val executableTool: CMakeExecutableTool
) : suspend (CoroutineScope) -> CMakeCapabilities? {
  override suspend fun invoke(scope: CoroutineScope): CMakeCapabilities? {
    return try {
      executableTool.safeGetCMakeCapabilities()
    }
    catch (ex: Exception) {
      // Only execution and serialization failures are logged and turned into null. Any other
      // exception, including coroutine cancellation, is rethrown to the caller.
      if (ex !is ExecutionException && ex !is SerializationException) {
        throw ex
      }
      LOG.info("Failed to get CMake capabilities", ex)
      null
    }
  }
}
