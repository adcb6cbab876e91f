package com.jetbrains.cidr.execution.debugger.backend.lldb

import com.intellij.execution.ExecutionException
import com.intellij.execution.configurations.GeneralCommandLine
import com.jetbrains.cidr.ArchitectureType
import com.jetbrains.cidr.execution.debugger.CidrDebuggerPathManager
import com.jetbrains.cidr.execution.debugger.backend.DebuggerDriver
import com.jetbrains.cidr.execution.debugger.backend.DebuggerDriverConfiguration
import java.io.File

/**
 * A debug session driven by LLDB through the LLDB frontend shipped with the program (in the bundled LLDB folder):
 * the frontend, the LLDB it loads (bundled, or a custom one), and how values are rendered.
 */
abstract class LLDBDriverConfiguration : DebuggerDriverConfiguration() {
  /** Which renderers show values: Natvis files or LLDB's own. */
  enum class NatvisMode { PREFER_NATVIS, PREFER_BUILTIN_RENDERERS, ONLY_BUILTIN_RENDERERS }

  private var customLLDBPath: String? = null

  override fun getDriverName(): String = "LLDB"

  /** Uses that LLDB instead of the bundled one (null for the bundled one). */
  fun setCustomLLDBPath(path: String?) {
    customLLDBPath = path
  }

  fun getCustomLLDBPath(): String? = customLLDBPath

  @Throws(ExecutionException::class)
  override fun createDriver(handler: DebuggerDriver.Handler, architectureType: ArchitectureType): LLDBDriver =
    LLDBDriver(handler, this, architectureType)

  /** The frontend's command line: the frontend, and the LLDB it loads in its environment. */
  @Throws(ExecutionException::class)
  open fun createDriverCommandLine(driver: DebuggerDriver, architectureType: ArchitectureType): GeneralCommandLine {
    val frontend = getLLDBBinFile(getPathForArch(architectureType, FRONTEND), true)
    val lldb = customLLDBPath ?: getLLDBBinFile(getPathForArch(architectureType, "bin/lldb"), false).path
    return GeneralCommandLine(frontend.path).withEnvironment("LLDB_PATH", lldb)
  }

  /** A file of the bundled LLDB; when [mustExist], a missing file fails the session. */
  @Throws(ExecutionException::class)
  fun getLLDBBinFile(pathForArch: String, mustExist: Boolean): File {
    val file = File(CidrDebuggerPathManager.getBundledLLDBPath(), pathForArch)
    if (mustExist && !file.exists()) throw ExecutionException("The LLDB frontend is not found: ${file.path}")
    return file
  }

  open fun getNatvisMode(): NatvisMode = NatvisMode.PREFER_BUILTIN_RENDERERS

  companion object {
    private const val FRONTEND = "bin/LLDBFrontend"

    /** The path of a file of the bundled LLDB for an architecture: its folder per architecture. */
    @JvmStatic
    fun getPathForArch(architectureType: ArchitectureType, relativePath: String): String {
      val dir = when (architectureType) {
        ArchitectureType.ARM64 -> "aarch64"
        ArchitectureType.X86 -> "x86"
        else -> "x64"
      }
      return "$dir/$relativePath"
    }

    /** Whether the program ships the LLDB frontend for this machine. */
    @JvmStatic
    fun hasBundledLLDB(): Boolean =
      File(CidrDebuggerPathManager.getBundledLLDBPath(), getPathForArch(ArchitectureType.forVmCpuArch(com.intellij.util.system.CpuArch.CURRENT), FRONTEND)).exists()
  }
}
