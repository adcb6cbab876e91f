/*
 * Suspending read of the whole log file as one UTF-8 string through EelFiles, so the caller gets
 * the full log text at once.
 */
package com.jetbrains.cidr.cpp.cmake.console

import com.intellij.platform.eel.fs.EelFiles
import kotlinx.coroutines.CoroutineScope

import java.nio.charset.StandardCharsets
import java.nio.file.Path

internal class CMakeOutputConsoleCompanionDoLoadLogFileTextClosure(private val logFile: Path) : suspend (CoroutineScope) -> String {
  override suspend fun invoke(p1: CoroutineScope): String {
    return EelFiles.readString(logFile, StandardCharsets.UTF_8)
  }
}
