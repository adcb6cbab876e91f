package com.jetbrains.cidr

import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.execution.process.CapturingProcessHandler
import com.intellij.util.system.OS
import java.io.File

object XcodeUtil {
  /** The developer directory `xcode-select -p` prints on macOS; null elsewhere or when it prints none. */
  @JvmStatic
  fun getXcodeSelect(): File? {
    if (OS.CURRENT != OS.macOS) return null
    val output = try { CapturingProcessHandler(GeneralCommandLine("xcode-select", "-p")).runProcess(10_000) } catch (e: Exception) { return null }
    return output.stdout.trim().takeIf { output.exitCode == 0 && it.isNotEmpty() }?.let(::File)
  }
}
