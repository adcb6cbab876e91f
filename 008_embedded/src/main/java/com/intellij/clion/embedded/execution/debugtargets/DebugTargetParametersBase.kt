/*
 * Base settings for a GDB-server debug target. The defaults are: server enabled, extended-remote
 * mode, no custom script, reset after load but not before, and bundled GDB. launcher hands these
 * settings to a new DebugTargetLauncher. buildGdbServerRunParameters exposes the server's
 * executable, arguments, working directory and environment through an inner view that reads the
 * outer properties on every call. Subclasses supply gdbServerParameters and isLiveWatchesEnabled.
 */
package com.intellij.clion.embedded.execution.debugtargets

import com.intellij.execution.process.ProcessHandler
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Key
import com.jetbrains.cidr.cpp.execution.debugger.CLionDebuggerKind
import com.jetbrains.cidr.cpp.execution.gdbserver.debugtargets.DebugTargetParameters
import com.jetbrains.cidr.cpp.execution.remote.DebuggerData
import com.jetbrains.cidr.execution.CidrCommandLineState
import com.jetbrains.cidr.execution.CidrLauncher
import java.nio.file.Path

abstract class DebugTargetParametersBase : DebugTargetParameters() {
  override var isGdbServerEnabled = true
  open var gdbServerExecutable = ""
  override var gdbServerWorkingDirectory = ""
  var gdbServerEnvironmentFile: String? = null
  override var gdbServerEnvVariables = mapOf<String, String>()
  override var isGdbServerEnvPassParent = true
  override var gdbConnectionExtendedMode = true
  override var gdbUseConnectionCustomScript = false
  override var gdbCustomConnectionScript = ""
  override var debuggerEnvVars = mapOf<String, String>()
  override var isDebuggerEnvPassParent = true
  override var isResetBeforeLoad = false
  override var isResetAfterLoad = true
  override val isLiveWatchesPossible = true
  override var debuggerWorkingDir = ""
  var debuggerData = DebuggerData(CLionDebuggerKind.Bundled.GDB)

  abstract val gdbServerParameters: String

  abstract override var isLiveWatchesEnabled: Boolean

  override fun launcher(state: CidrCommandLineState, environment: ExecutionEnvironment): CidrLauncher =
    DebugTargetLauncher(state, environment, this)

  open fun attachDebugSessionData(processHandler: ProcessHandler) {}

  override fun buildGdbServerRunParameters(project: Project): GdbServerProgramRunConfigurationParameters =
    DebugTargetRunParameters(project)

  /**
   * Read-only view over the outer settings; the setters for working directory, pass-parent flag
   * and environment all throw UnsupportedOperationException.
   */
  inner class DebugTargetRunParameters(private val project: Project) : GdbServerProgramRunConfigurationParameters {
    override fun getProject(): Project = project

    override val executablePath: String
      get() = gdbServerExecutable

    override fun getProgramParameters(): String =
      gdbServerParameters

    // Program parameters are derived from gdbServerParameters, so a set value is silently
    // ignored rather than rejected.
    override fun setProgramParameters(value: String?) {
    }

    override fun setWorkingDirectory(value: String?) {
      throw UnsupportedOperationException()
    }

    override fun getWorkingDirectory(): String =
      gdbServerWorkingDirectory

    override fun setPassParentEnvs(value: Boolean) {
      throw UnsupportedOperationException()
    }

    override fun isPassParentEnvs(): Boolean =
      isGdbServerEnvPassParent

    // Returns a fresh mutable copy, so callers' edits never reach gdbServerEnvVariables.
    override fun getEnvs(): Map<String, String> =
      gdbServerEnvVariables.toMutableMap()

    override fun setEnvs(value: Map<String, String>) {
      throw UnsupportedOperationException()
    }
  }
}

/**
 * Key under which DebugTargetLauncher.createDebugProcess stores the symbol file path on the debug
 * process handler.
 */
val DEBUG_TARGET_SYMBOL_FILE = Key.create<Path>("cidr.debug.embedded.symbol.file")
