/*
 * Defines the remote GDB run configuration, covering its validation, its choice of launcher and
 * its XML persistence, plus the toolchain-debugger checks that validation uses. checkConfiguration
 * requires a connection command and a symbol file. With profiles on, it checks only that a named
 * toolchain still resolves; otherwise it calls checkDebuggerToolchain, which throws with the
 * string from getToolchainDebuggerProblemString. getState picks a launcher using the same profile
 * switch. writeExternal and readExternal must use matching attribute names, since one reads what
 * the other writes.
 */
package com.jetbrains.cidr.cpp.execution.remote

import com.intellij.cidr.debugger.profiles.CidrDebugProfileManager
import com.intellij.execution.Executor
import com.intellij.execution.configurations.CommandLineState
import com.intellij.execution.configurations.ConfigurationFactory
import com.intellij.execution.configurations.LocatableConfigurationBase
import com.intellij.execution.configurations.RuntimeConfigurationError
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.execution.runners.RunConfigurationWithSuppressedDefaultRunAction
import com.intellij.openapi.options.SettingsEditor
import com.intellij.openapi.options.ShowSettingsUtil
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.io.FileUtil
import com.jetbrains.cidr.cpp.execution.CLionRunConfigurationWithDebugger
import com.jetbrains.cidr.cpp.execution.debugger.CLionDebuggerKind
import com.jetbrains.cidr.execution.CidrCommandLineState
import com.jetbrains.cidr.execution.CidrRunProfile
import com.jetbrains.cidr.execution.debugger.remote.CidrRemoteDebugParameters
import org.jdom.Element
import com.jetbrains.cidr.cpp.CLionExecutionBundle
import com.jetbrains.cidr.cpp.toolchains.CPPToolSet
import com.jetbrains.cidr.cpp.toolchains.CPPToolchains
import com.jetbrains.cidr.cpp.toolchains.CPPToolchains.Toolchain
import com.jetbrains.cidr.cpp.toolchains.CPPToolchainsConfigurable
import com.jetbrains.cidr.cpp.toolchains.TrivialNativeToolchain
import com.jetbrains.cidr.cpp.toolchains.getCustomGdbProblemString

/**
 * Does nothing when the problem string is null; otherwise throws, and for a TrivialNativeToolchain
 * the quick-fix action is null, so no settings shortcut is offered.
 */
fun checkDebuggerToolchain(toolchain: Toolchain, project: Project) {
  toolchain.getToolchainDebuggerProblemString(true)?.let {
    throw RuntimeConfigurationError(
      it,
      if (toolchain is TrivialNativeToolchain) null
      else Runnable {
        // The action may run after the project is disposed; the dialog is then opened with no
        // project.
        val project = if (project.isDisposed()) null else project
        ShowSettingsUtil.getInstance().showSettingsDialog(project, CPPToolchainsConfigurable::class.java) {
          // Preselects the toolchain by its position in the global toolchain list; indexOf yields
          // -1 when it is no longer listed.
          configurable -> configurable.setPreselectedToolchain(CPPToolchains.getInstance().toolchains.indexOf(toolchain))
        }
      }
    )
  }
}

/**
 * Every toolset kind except MSVC counts as usable for remote debugging.
 */
fun Toolchain.isToolsetSupportedForRemote(): Boolean {
  return toolSetKind != CPPToolSet.Kind.MSVC
}

/**
 * With brief set, only the toolset's display name is returned; for example, an MSVC toolchain with
 * isRemoteDebug true gives MSVC's display name instead of the full bundle message.
 */
fun Toolchain.getToolchainDebuggerProblemString(isRemoteDebug: Boolean, brief: Boolean = false): String? {
  if (isRemoteDebug && !isToolsetSupportedForRemote()) {
    return if (brief) toolSetKind.displayName
    else CLionExecutionBundle.message("gdbRemote.toolchain.incompatibleToolset", toolSetKind.displayName)
  }

  // For remote-like toolsets the second argument is false; all remaining checks are left to
  // getCustomGdbProblemString.
  return getCustomGdbProblemString(debugger, !toolSetKind.isRemoteLike, brief, name)
}

/**
 * Remote Debug: GDB here connects to a GDB server (`target remote` with the connection string) and debugs the program
 * there with the symbols of a file here. With debug profiles on, the debugger comes from the current profile and the
 * toolchain from [toolchainData]; otherwise from [debuggerData].
 */
class CLionRemoteRunConfiguration(project: Project, name: String?, factory: ConfigurationFactory) :
  LocatableConfigurationBase<CLionRemoteRunConfiguration>(project, factory, name),
  RunConfigurationWithSuppressedDefaultRunAction,
  CLionRunConfigurationWithDebugger,
  CidrRunProfile {

  /**
   * Read only when debug profiles are disabled; defaults to the bundled GDB.
   */
  override var debuggerData: DebuggerData = DebuggerData(CLionDebuggerKind.Bundled.GDB)

  /**
   * Read only when debug profiles are enabled.
   */
  override var toolchainData: ToolchainData = ToolchainData.getDefaultToolchain()

  /**
   * readExternal replaces this whole object rather than mutating it.
   */
  var params: CidrRemoteDebugParameters = CidrRemoteDebugParameters()

  override fun getConfigurationEditor(): SettingsEditor<CLionRemoteRunConfiguration> = CLionRemoteRunConfigurationDebugProfileEditor(project)

  /** The connection and the symbol file are needed; without profiles the debugger must be able to debug remotely. */
  override fun checkConfiguration() {
    if (params.remoteCommand.isBlank()) throw RuntimeConfigurationError(CLionExecutionBundle.message("gdbRemote.connection.missing"))
    if (params.symbolFile.isBlank()) throw RuntimeConfigurationError(CLionExecutionBundle.message("gdbRemote.symbolFile.missing"))
    if (CidrDebugProfileManager.getInstance().isEnabled()) {
      // An empty toolchain name passes; only a name that no longer resolves to a toolchain is an
      // error.
      if (toolchainData.toolchainName.isNotEmpty() && toolchainData.toolchain == null) {
        throw RuntimeConfigurationError(CLionExecutionBundle.message("error.cannotFindToolchain", toolchainData.toolchainName))
      }
      return
    }
    // Without profiles, a debugger toolchain with an MSVC toolset fails here, because remote
    // debugging is refused for MSVC.
    checkDebuggerToolchain(debuggerData.getOrCreateDebuggerToolchain(), project)
  }

  override fun getState(executor: Executor, environment: ExecutionEnvironment): CommandLineState {
    // The profile switch is read at launch time, so toggling it changes both the launcher class
    // and whether toolchainData or debuggerData is used.
    val launcher = if (CidrDebugProfileManager.getInstance().isEnabled()) RemoteDebugProfileLauncher(environment.project, params, toolchainData)
    else RemoteLauncher(environment.project, debuggerData.getOrCreateDebuggerToolchain(), params)
    return CidrCommandLineState(environment, launcher)
  }

  override fun writeExternal(element: Element) {
    super.writeExternal(element)
    debuggerData.writeExternal(element)
    toolchainData.writeExternal(element)
    element.setAttribute("remoteCommand", params.remoteCommand)
    // Paths are stored in system-independent form; a null sysroot is written as an empty string.
    element.setAttribute("symbolFile", FileUtil.toSystemIndependentName(params.symbolFile))
    element.setAttribute("sysroot", FileUtil.toSystemIndependentName(params.sysroot ?: ""))
    // Path mappings are written by save, which load in readExternal reads back.
    save(element, params.pathMappings)
  }

  override fun readExternal(element: Element) {
    super.readExternal(element)
    debuggerData.readExternal(element)
    // toolchainData is replaced by a freshly read instance, while debuggerData above is updated in
    // place.
    toolchainData = ToolchainData.readExternal(element)
    // Missing attributes become empty strings, so a configuration saved without a sysroot reads
    // back with an empty one, not null.
    params = CidrRemoteDebugParameters(
      element.getAttributeValue("remoteCommand") ?: "",
      element.getAttributeValue("symbolFile") ?: "",
      element.getAttributeValue("sysroot") ?: "",
      load(element),
    )
  }
}
