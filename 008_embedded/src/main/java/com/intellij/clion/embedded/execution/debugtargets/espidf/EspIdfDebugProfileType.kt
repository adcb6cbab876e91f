/*
 * Adds ESP-IDF as a kind of debug profile, with its names, icons and empty state. It turns a
 * profile into ESP-IDF target parameters and builds both the GDB driver setup and the launch. The
 * driver setup takes the debugger's executable, working directory and environment from the
 * project's CMake profile info, and fails with an ExecutionException when that profile has no
 * environment. Launch wraps the incoming command-line state in an EspIdfProfileLauncher, then
 * starts a debug session or runs the wrapped state, depending on the executor. The settings page
 * reuses the target panel from the standalone editor.
 */
package com.intellij.clion.embedded.execution.debugtargets.espidf

import com.intellij.cidr.debugger.profiles.CidrDebugProfile
import com.intellij.cidr.debugger.profiles.CidrDebugProfileType
import com.intellij.clion.embedded.EmbeddedBundle
import com.intellij.clion.embedded.core.icons.ClionEmbeddedCoreIcons
import com.intellij.execution.ExecutionException
import com.intellij.execution.Executor
import com.intellij.execution.configurations.RunConfiguration
import com.intellij.execution.configurations.RunProfileState
import com.intellij.execution.runners.executeState
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.execution.runners.ProgramRunner
import com.intellij.execution.ui.RunContentDescriptor
import com.intellij.openapi.Disposable
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogPanel
import com.intellij.openapi.wm.ToolWindowId
import com.intellij.ui.dsl.builder.Align
import com.intellij.ui.dsl.builder.Panel
import com.jetbrains.cidr.cpp.execution.CustomStartActionTextProvider
import com.jetbrains.cidr.cpp.execution.debugger.backend.CLionGdbProfileDriverConfiguration
import com.jetbrains.cidr.cpp.execution.debugger.backend.GdbDebugProfileState
import com.jetbrains.cidr.cpp.execution.gdbserver.debugtargets.DebugTargetParameterFromProfileProvider
import com.jetbrains.cidr.cpp.execution.gdbserver.debugtargets.DebugTargetParameters
import com.jetbrains.cidr.cpp.execution.gdbserver.debugtargets.GenericDebugTarget
import com.jetbrains.cidr.execution.CidrCommandLineState
import com.jetbrains.cidr.execution.CidrRunner
import com.jetbrains.cidr.execution.debugger.backend.DebuggerDriverConfiguration
import com.jetbrains.cidr.lang.toolchains.CidrToolEnvironment
import javax.swing.Icon
import org.jetbrains.annotations.ApiStatus
import org.jetbrains.annotations.NonNls

@ApiStatus.Internal
class EspIdfDebugProfileType : CidrDebugProfileType<EspIdfState>, CustomStartActionTextProvider, DebugTargetParameterFromProfileProvider {
  companion object {
    const val ID: @NonNls String = "esp-idf"
  }

  override val id: String get() = ID
  override val name: String get() = EmbeddedBundle.message("debugProfile.espIdf.name")
  override val defaultDebugProfileName: String get() = "ESP-IDF"

  override val tileIcon: Icon get() = ClionEmbeddedCoreIcons.Esp_24x24
  override val listIcon: Icon get() = ClionEmbeddedCoreIcons.Esp_16x16

  override val isEmbedded: Boolean
    get() = true

  override fun createDefaultState(): EspIdfState {
    return createEmptyState()
  }

  override fun createEmptyState(): EspIdfState {
    return EspIdfState()
  }

  override fun getDebugTargetParameters(profile: CidrDebugProfile<*>): DebugTargetParameters? {
    // The cast to the ESP-IDF state type is unchecked. The profile-level conversion also copies
    // the profile's name and id into the returned parameters.
    return (profile as CidrDebugProfile<EspIdfState>).asDebugTargetParameters()
  }

  override fun getStartActionText(debugProfile: CidrDebugProfile<*>, executor: Executor, configuration: RunConfiguration): String? {
    val debugTargetParameters = (debugProfile as CidrDebugProfile<EspIdfState>).asDebugTargetParameters()
    // The start text comes from a GenericDebugTarget that wraps these parameters and the
    // configuration's project.
    return debugTargetParameters?.let { GenericDebugTarget(configuration.project, it).getStartActionText(executor, configuration) }
  }

  override fun createDriverConfiguration(
    project: Project,
    profile: CidrDebugProfile<EspIdfState>,
    isElevated: Boolean,
    isEmulateTerminal: Boolean,
    environment: CidrToolEnvironment,
  ): DebuggerDriverConfiguration {
    // The project's CMake profile info supplies both the tool environment and the debugger
    // command. Without an environment the launch stops before any GDB setup is built.
    val cmakeProfileInfo = EspIdfDebugTargetParameters.getCMakeProfileInfo(project)
    val cppEnvironment = cmakeProfileInfo.environment
                         ?: throw ExecutionException(EmbeddedBundle.message("dialog.message.cmake.profile.not.defined"))

    val debuggerCommandAndScripts = EspIdfDebugTargetParameters.debuggerCommandAndScripts(cmakeProfileInfo)
    // GDB is configured from the debugger command line: its executable, its working directory
    // (null when none is set) and its environment variables. Those variables are added on top of
    // the inherited system environment, because passSystemEnv is true.
    val profileState = GdbDebugProfileState()
    profileState.executable = debuggerCommandAndScripts.gdbCommandLine.exePath
    profileState.workingDir = debuggerCommandAndScripts.gdbCommandLine.workingDirectory?.toString()
    profileState.env.putAll(debuggerCommandAndScripts.gdbCommandLine.environment)
    profileState.passSystemEnv = true
    return CLionGdbProfileDriverConfiguration(project, cppEnvironment, isElevated, isEmulateTerminal, profileState)
  }

  override fun execute(
    env: ExecutionEnvironment,
    state: RunProfileState,
    runner: ProgramRunner<*>,
    debugProfile: CidrDebugProfile<EspIdfState>,
  ): RunContentDescriptor? {
    val debugTargetParameters = debugProfile.asDebugTargetParameters()
    // The incoming state must be a CidrCommandLineState, or the cast throws ClassCastException.
    // The launcher keeps that original state, and a fresh CidrCommandLineState built around the
    // launcher is what actually runs.
    val debugTarget = EspIdfProfileLauncher(
      state as CidrCommandLineState,
      env,
      debugTargetParameters,
      debugProfile
    )
    val newState = CidrCommandLineState(env, debugTarget)

    // With the Debug executor a debug session descriptor is started. Any other executor runs the
    // new state through the given runner.
    return if (env.executor.id == ToolWindowId.DEBUG) {
      CidrRunner.startDebugDescriptor(newState, env, false)
    }
    else {
      newState.executeState(env, runner)
    }
  }

  override fun buildSettingsUi(project: Project, state: EspIdfState, panel: Panel, disposable: Disposable, integratedPanels: MutableList<DialogPanel>) {
    val targetPanel = createTargetPanel(state.asDebugTargetParameters())

    with(panel) {
      row {
        cell(targetPanel).align(Align.FILL)
      }.resizableRow()
    }

    // The panel is also added to integratedPanels for the caller. Its fields are bound to a
    // parameters object built from this state.
    integratedPanels += targetPanel
  }

}
