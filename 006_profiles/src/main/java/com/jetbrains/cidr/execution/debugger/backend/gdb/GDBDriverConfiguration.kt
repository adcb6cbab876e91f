package com.jetbrains.cidr.execution.debugger.backend.gdb

import com.intellij.execution.ExecutionException
import com.intellij.execution.configurations.GeneralCommandLine
import com.jetbrains.cidr.ArchitectureType
import com.jetbrains.cidr.execution.debugger.backend.DebuggerDriver
import com.jetbrains.cidr.execution.debugger.backend.DebuggerDriverConfiguration
import com.jetbrains.cidr.system.HostMachine
import com.jetbrains.cidr.system.LocalHost

/**
 * A debug session driven by GDB over its machine interface (`--interpreter=mi2`): which GDB, where it runs, and how
 * paths of its machine map to this one.
 */
abstract class GDBDriverConfiguration : DebuggerDriverConfiguration() {
  override fun getDriverName(): String = "GDB"

  abstract fun getGDBExecutablePath(): String

  @Throws(ExecutionException::class)
  override fun createDriver(handler: DebuggerDriver.Handler, architectureType: ArchitectureType): DebuggerDriver =
    GDBDriver(handler, this, architectureType)

  /** GDB's command line: the executable with the machine interface. */
  @Throws(ExecutionException::class)
  open fun createDriverCommandLine(driver: DebuggerDriver, architectureType: ArchitectureType): GeneralCommandLine =
    GeneralCommandLine(getGDBExecutablePath()).withParameters("--interpreter=mi2").also { setupCommonParameters(it) }

  /** What every GDB command line of a session gets: no banner. */
  protected fun setupCommonParameters(commandLine: GeneralCommandLine) {
    commandLine.addParameter("-q")
  }

  /** A path of GDB's machine as a path here. */
  open fun convertToLocalPath(absolutePath: String?): String? = absolutePath

  /** A path here as a path of GDB's machine. */
  override fun convertToEnvPath(localPath: String?): String? = localPath

  open fun getHostMachine(): HostMachine = LocalHost

  open fun isAttachSupported(): Boolean = true

  open fun isElevated(): Boolean = false

  open fun emulateTerminal(): Boolean = false

  open fun canChangeContinueAfterAttach(): Boolean = false

  open fun setContinueAfterAttachNeeded(value: Boolean?) {
  }

  /** Whether a process attached to goes on running (else it stays stopped where it was). */
  open fun isContinueAfterAttachNeeded(): Boolean = true

  private var supportsRegisters = true

  /** Whether the session shows the registers (off for a debugger that only samples values). */
  fun setSupportsRegisters(value: Boolean) {
    supportsRegisters = value
  }

  fun supportsRegisters(): Boolean = supportsRegisters

  /** Tells configurations apart that would start another GDB. */
  open fun getDesignator(): String = javaClass.name

  /** Whether GDB builds its symbol indexes before the session. */
  open fun isPrepareGdbIndexes(): Boolean = false

  open fun getGdbIndexAdvancedSettingsText(): String? = null
}
