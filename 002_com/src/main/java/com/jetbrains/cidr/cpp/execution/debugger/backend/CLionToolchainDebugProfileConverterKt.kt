/*
 * Derives profile display names and the dedup key used by the toolchain converter. A missing path
 * gives "GDB" or "LLDB". Otherwise the name is the path's file name, unless that is the generic
 * executable name; for example "/usr/bin/gdb-multiarch" gives "gdb-multiarch", while
 * "/opt/x/bin/gdb" keeps the full path.
 */
@file:JvmName("CLionToolchainDebugProfileConverterKt")

package com.jetbrains.cidr.cpp.execution.debugger.backend

import com.intellij.util.PathUtil
import com.jetbrains.cidr.cpp.toolchains.CPPDebugger
import org.jetbrains.annotations.ApiStatus

fun getDesiredGdbProfileName(customGdbPath: String?): String {
  if (customGdbPath.isNullOrEmpty()) {
    return "GDB"
  }
  return getDesiredProfileName(customGdbPath, setOf("gdb", "gdb.exe"))
}

fun getDesiredLldbProfileName(customLldbPath: String?): String {
  if (customLldbPath.isNullOrEmpty()) {
    return "LLDB"
  }
  return getDesiredProfileName(customLldbPath, setOf("lldb", "lldb.exe"))
}

// a generic executable name is replaced by the full path
private fun getDesiredProfileName(customPath: String, excludedFileNames: Set<String>): String {
  // The match against the excluded names is case-sensitive, so "GDB.EXE" counts as a distinct name
  // and is kept.
  val fileName = PathUtil.getFileName(customPath)
  return if (!excludedFileNames.contains(fileName)) fileName else customPath
}

@ApiStatus.Internal
fun getCPPDebuggerProfileInfo(debugger: CPPDebugger): DebugProfileInfo? {
  val profileType = when (debugger.kind) {
    CPPDebugger.Kind.BUNDLED_GDB,
    CPPDebugger.Kind.CUSTOM_GDB -> "gdb"
    CPPDebugger.Kind.BUNDLED_LLDB,
    CPPDebugger.Kind.CUSTOM_LLDB -> "lldb"
    CPPDebugger.Kind.CUSTOM_DEBUGGER -> null
  } ?: return null
  return DebugProfileInfo(profileType, debugger.customPath)
}
