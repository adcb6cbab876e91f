/*
 * Suspending check of whether the given log path exists, handing the Files.exists result back to
 * the calling coroutine.
 */
package com.jetbrains.cidr.cpp.cmake.console

import kotlinx.coroutines.CoroutineScope

import java.nio.file.Files
import java.nio.file.Path

internal class CMakeOutputConsoleCompanionDoLoadLogFileExistsClosure(private val newLogFile: Path) : suspend (CoroutineScope) -> Boolean {
  override suspend fun invoke(p1: CoroutineScope): Boolean {
    return Files.exists(newLogFile)
  }
}
