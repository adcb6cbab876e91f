/*
 * Suspending read of the log file's last-modified time in epoch milliseconds;
 * Files.getLastModifiedTime throws IOException when the file cannot be read.
 */
package com.jetbrains.cidr.cpp.cmake.console

import kotlinx.coroutines.CoroutineScope

import java.nio.file.Files
import java.nio.file.Path

internal class CMakeOutputConsoleCompanionDoLoadLogFileLastModifiedClosure(private val logFile: Path) : suspend (CoroutineScope) -> Long {
  override suspend fun invoke(p1: CoroutineScope): Long {
    return Files.getLastModifiedTime(logFile).toMillis()
  }
}
