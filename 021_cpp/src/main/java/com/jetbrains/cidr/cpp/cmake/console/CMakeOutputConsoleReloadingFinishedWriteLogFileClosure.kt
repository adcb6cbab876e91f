/*
 * Suspending write of the text to the log file as UTF-8 that returns the path; with default
 * options Files.writeString creates the file or truncates it.
 */
package com.jetbrains.cidr.cpp.cmake.console

import kotlinx.coroutines.CoroutineScope

import java.nio.charset.StandardCharsets
import java.nio.file.Files
import java.nio.file.Path

internal class CMakeOutputConsoleReloadingFinishedWriteLogFileClosure(private val logFile: Path, private val text: String) : suspend (CoroutineScope) -> Path {
  override suspend fun invoke(p1: CoroutineScope): Path {
    return Files.writeString(logFile, text, StandardCharsets.UTF_8)
  }
}
