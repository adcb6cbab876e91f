package com.jetbrains.cidr.execution.debugger

import com.intellij.openapi.application.PathManager
import java.io.File

/** Where the debuggers' files shipped with the program are: under its `bin` folder. */
object CidrDebuggerPathManager {
  @JvmStatic
  fun getBundledLLDBPath(): File = File(PathManager.getBinPath(), "lldb/${os()}")

  /** The pretty printers of the standard library's containers that GDB loads. */
  @JvmStatic
  fun getBundledGDBSTLPrettyPrinters(): File = File(PathManager.getBinPath(), "gdb/renderers")

  private fun os(): String {
    val name = System.getProperty("os.name").lowercase()
    return when {
      name.startsWith("windows") -> "win"
      name.startsWith("mac") -> "mac"
      else -> "linux"
    }
  }
}
