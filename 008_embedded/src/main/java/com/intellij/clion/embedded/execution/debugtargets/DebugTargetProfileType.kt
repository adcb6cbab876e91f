/*
 * Lets a debug profile run a GDB client against an embedded debug target. The profile's
 * GdbClientState is turned into debug target parameters, which feed the start-action text, the
 * launch, the profile warnings and the server inline actions. Execution wraps the incoming
 * command-line state in a DebugTargetProfileLauncher. The debugger driver is set up in a C++
 * environment that may be rebuilt from a separately named toolchain. Settings are edited in
 * server, device and debugger tabs built by implementations; the tabs share one tabsData object
 * and one diagnostics callback, whose results show in a row below the tabs.
 */
package com.intellij.clion.embedded.execution.debugtargets

import com.intellij.cidr.debugger.profiles.CidrDebugProfile
import com.intellij.cidr.debugger.profiles.CidrDebugProfileType
import com.intellij.cidr.debugger.profiles.Warning
import com.intellij.clion.embedded.EmbeddedBundle
import com.intellij.clion.embedded.EmbeddedUsagesCollector
import com.intellij.execution.ExecutionException
import com.intellij.execution.Executor
import com.intellij.execution.configurations.RunConfiguration
import com.intellij.execution.configurations.RunProfileState
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.execution.runners.ProgramRunner
import com.intellij.execution.runners.executeState
import com.intellij.execution.ui.RunContentDescriptor
import com.intellij.openapi.Disposable
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogPanel
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.ui.components.ActionLink
import com.intellij.ui.components.JBLabel
import com.intellij.ui.components.JBTabbedPane
import com.intellij.ui.dsl.builder.Align
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.Panel
import com.intellij.ui.dsl.builder.RightGap
import com.intellij.ui.dsl.builder.panel
import com.jetbrains.cidr.cpp.execution.CustomStartActionTextProvider
import com.jetbrains.cidr.cpp.execution.debugger.backend.CLionGdbProfileDriverConfiguration
import com.jetbrains.cidr.cpp.execution.debugger.backend.gdbStateWarning
import com.jetbrains.cidr.cpp.execution.gdbserver.debugtargets.BrokenDebugTargetService
import com.jetbrains.cidr.cpp.execution.gdbserver.debugtargets.DebugTargetParameterFromProfileProvider
import com.jetbrains.cidr.cpp.execution.gdbserver.debugtargets.GdbServerService
import com.jetbrains.cidr.cpp.execution.gdbserver.debugtargets.GenericDebugTarget
import com.jetbrains.cidr.cpp.execution.gdbserver.debugtargets.showInterTabDiagnostics
import com.jetbrains.cidr.cpp.toolchains.CPPEnvironment
import com.jetbrains.cidr.cpp.toolchains.CPPToolchains
import com.jetbrains.cidr.execution.CidrCommandLineState
import com.jetbrains.cidr.execution.CidrRunner
import com.jetbrains.cidr.execution.debugger.backend.DebuggerDriverConfiguration
import com.jetbrains.cidr.lang.toolchains.CidrToolEnvironment
import com.jetbrains.cidr.toolchains.EnvironmentProblems

/**
 * Implementations supply the three tab panels and may override the tab names and createTabsData;
 * everything else is given here as default methods.
 */
interface DebugTargetProfileType<T : GdbClientState> : CidrDebugProfileType<T>, CustomStartActionTextProvider, DebugTargetParameterFromProfileProvider {
  override val isEmbedded: Boolean get() = true

  /**
   * Returns null when the profile state is not a GdbClientState or yields no parameters; otherwise
   * the parameters are stamped with the profile's name and id, so the id later keys the
   * broken-target lookup in getWarning.
   */
  override fun getDebugTargetParameters(profile: CidrDebugProfile<*>): DebugTargetParametersBase? {
    val state = profile.state as? GdbClientState ?: return null
    return state.asDebugTargetParameters()?.apply {
      name = profile.name
      uniqueID = profile.id
    }
  }

  /**
   * A null return leaves the start action text to the caller; otherwise a throwaway
   * GenericDebugTarget built from the profile parameters supplies it.
   */
  override fun getStartActionText(debugProfile: CidrDebugProfile<*>, executor: Executor, configuration: RunConfiguration): String? {
    val debugTargetParameters = getDebugTargetParameters(debugProfile) ?: return null
    val debugTarget = GenericDebugTarget(configuration.project, debugTargetParameters)
    return debugTarget.getStartActionText(executor, configuration)
  }

  /**
   * Requires a GdbClientState profile with parameters and a CidrCommandLineState; the original
   * state is handed to the launcher, and the new state built around that launcher is what actually
   * runs.
   */
  override fun execute(env: ExecutionEnvironment, state: RunProfileState, runner: ProgramRunner<*>, debugProfile: CidrDebugProfile<T>): RunContentDescriptor? {
    val debugTargetParameters = getDebugTargetParameters(debugProfile)!!
    val debugTargetLauncher = DebugTargetProfileLauncher(state as CidrCommandLineState, env, debugTargetParameters, debugProfile)
    val newState = CidrCommandLineState(env, debugTargetLauncher)

    // Only the executor with id "Debug" starts a debug session descriptor; every other executor,
    // such as Run, executes the new state through the given runner.
    return when (env.executor.id) {
      "Debug" -> CidrRunner.startDebugDescriptor(newState, env, false)
      else -> newState.executeState(env, runner)
    }
  }

  /**
   * The debugger runs in the environment of the toolchain named in the GDB state, which may differ
   * from the build environment passed in.
   */
  override fun createDriverConfiguration(project: Project, profile: CidrDebugProfile<T>,
                                         isElevated: Boolean, isEmulateTerminal: Boolean, environment: CidrToolEnvironment): DebuggerDriverConfiguration {
    val state = profile.state as GdbClientState
    val gdbState = state.gdbState
    val execEnvironment = getExecutionEnvironment(project, environment, gdbState.toolchain)
    // The CLion GDB driver configuration accepts only a CPPEnvironment, so any other environment
    // type ends the launch with an ExecutionException.
    if (execEnvironment !is CPPEnvironment)
      throw ExecutionException(EmbeddedBundle.message("debugProfile.error.unsupported.execution.environment"))
    return CLionGdbProfileDriverConfiguration(project, execEnvironment, isElevated, isEmulateTerminal, state.gdbState)
  }

  /**
   * Resolves the environment in three cases: with no toolchain name, or a name equal to the build
   * environment's toolchain, the build environment is reused; otherwise the named toolchain is
   * looked up. For example, build toolchain "Default" with execution toolchain "ARM" creates a new
   * environment for "ARM", or throws if no toolchain has that name.
   */
  private fun getExecutionEnvironment(project: Project, buildEnvironment: CidrToolEnvironment, executionToolchainName: String?): CidrToolEnvironment {
    if (executionToolchainName == null) {
      return buildEnvironment
    }

    // A build environment that is not a CPPEnvironment yields a null name here, so any non-null
    // execution toolchain name falls through to the lookup.
    val inputEnvironment = buildEnvironment as? CPPEnvironment
    val environmentToolchainName = inputEnvironment?.toolchain?.name
    if (executionToolchainName == environmentToolchainName) {
      return buildEnvironment
    }

    // Usage is counted only when a toolchain other than the build one is requested, before it is
    // known whether that toolchain exists.
    EmbeddedUsagesCollector.triggerCustomExecutionEnvironmentUsed()

    val toolchains = CPPToolchains.getInstance().toolchains

    val toolchain = toolchains.find { it.name == executionToolchainName }

    // When environment creation returns null, the collected problems are rethrown as an
    // ExecutionException; the error call only runs if that rethrow returns normally.
    if (toolchain != null) {
      val problems = EnvironmentProblems()
      val executionEnvironment = CPPToolchains.createCPPEnvironment(project, toolchain, problems, false)
      if (executionEnvironment != null) return executionEnvironment
      problems.throwAsExecutionException()
      error("Should not be reachable!")
    } else {
      throw ExecutionException(EmbeddedBundle.message("debugProfile.error.toolchain.not.found", executionToolchainName))
    }
  }

  /**
   * Checks run in a fixed order and the first hit wins: a toolchain name missing from the
   * configured toolchains, then a broken message recorded for this target's id, then whatever
   * gdbStateWarning reports.
   */
  override fun getWarning(project: Project, profile: CidrDebugProfile<T>, environment: CidrToolEnvironment?): Warning? {
    val gdbState = (profile.state as GdbClientState).gdbState
    val executionToolchainName = gdbState.toolchain
    if (executionToolchainName != null) {
      val toolchains = CPPToolchains.getInstance().toolchains
      if (toolchains.none { it.name == executionToolchainName }) {
        return Warning.Misconfigured(EmbeddedBundle.message("debugProfile.error.toolchain.not.found", executionToolchainName))
      }
    }
    // The chain yields null both when the profile has no target parameters and when the service
    // holds no message for its id; either way the check falls through.
    getDebugTargetParameters(profile)?.let {
      BrokenDebugTargetService.getInstance(project).getBrokenMessage(it.uniqueID)
    }?.let {
      return Warning.Broken(it)
    }
    return gdbStateWarning(gdbState)
  }

  /**
   * Action ids are returned in display order.
   */
  override fun getExtraInlineActions(project: Project, profile: CidrDebugProfile<T>): List<String> = buildList {
    // A server that is still starting counts as running, so the stop action is offered as soon as
    // a start begins; RUNNING gives [StopServer, ShowServices], any other status gives only
    // [ShowServices].
    val isRunning = project.service<GdbServerService>().getGdbServerStatus(profile.id) in listOf(GdbServerService.GdbServerStatus.RUNNING, GdbServerService.GdbServerStatus.STARTING)
    if (isRunning) add("DebugProfiles.StopServer.Inline")
    add("DebugProfiles.ShowServices.Inline")
  }

  /**
   * Builds two rows: the tabs, which fill and stretch, and a diagnostics row whose link and label
   * start hidden until showInterTabDiagnostics gets validation results.
   */
  override fun buildSettingsUi(project: Project, state: T, panel: Panel, disposable: Disposable, integratedPanels: MutableList<DialogPanel>) {
    val diagnosticsLink = ActionLink()
    val diagnosticsLabel = JBLabel()
    panel.row {
      val tabsPanel = createTabsPanel(project, state, disposable) {
        showInterTabDiagnostics(diagnosticsLink, diagnosticsLabel, it)
      }
      // Adding the tabs panel to integratedPanels ties its apply, reset and modification checks to
      // those of the host editor.
      integratedPanels += tabsPanel
      cell(tabsPanel)
        .align(Align.FILL)
        .resizableColumn()

      // On apply, every tab is validated again and the diagnostics row is refreshed, so errors in
      // tabs that are not visible still show.
      panel.onApply {
        val validationInfos = tabsPanel.validateAll()
        showInterTabDiagnostics(diagnosticsLink, diagnosticsLabel, validationInfos)
      }
    }.resizableRow()

    panel.row {
      cell(diagnosticsLink)
        .align(AlignX.LEFT)
        .visible(false)
        .gap(RightGap.SMALL)

      cell(diagnosticsLabel)
        .align(AlignX.FILL)
        .visible(false)
        .resizableColumn()
    }
  }

  /**
   * Registering each tab as an integrated panel makes validateAll on the outer panel cover the
   * validators of all three tabs.
   */
  private fun createTabsPanel(project: Project, state: T, disposable: Disposable, showDiagnostics: (List<ValidationInfo>) -> Unit): DialogPanel {
    val tabPane = JBTabbedPane()
    val tabsPanel = panel {
      row {
        cell(tabPane)
          .align(Align.FILL)
      }
    }

    // The tab builders get this no-argument closure, so any tab can trigger validation of all tabs
    // without knowing the other panels.
    val showDiagnosticsNoArgs = {
      val validationInfos = tabsPanel.validateAll()
      showDiagnostics(validationInfos)
    }

    val tabsData = createTabsData()

    val serverPanel = createServerPanel(project, disposable, tabsData, state, showDiagnosticsNoArgs)
    val devicePanel = createDevicePanel(project, disposable, tabsData, state, showDiagnosticsNoArgs)
    val debuggerPanel = createDebuggerPanel(project, disposable, tabsData, state, showDiagnosticsNoArgs)

    tabPane.addTab(getServerTabName(), serverPanel)
    tabPane.addTab(getDeviceTabName(), devicePanel)
    tabPane.addTab(getDebuggerTabName(), debuggerPanel)
    tabsPanel.registerIntegratedPanel(serverPanel)
    tabsPanel.registerIntegratedPanel(devicePanel)
    tabsPanel.registerIntegratedPanel(debuggerPanel)
    // Any validator change in the tabs reruns the full validation and refreshes the diagnostics
    // row until the disposable is disposed.
    tabsPanel.registerValidators(disposable) { showDiagnosticsNoArgs() }

    return tabsPanel
  }

  fun getServerTabName(): String = EmbeddedBundle.message("debugProfile.server.tabName")

  fun getDeviceTabName(): String = EmbeddedBundle.message("debugProfile.device.tabName")

  fun getDebuggerTabName(): String = EmbeddedBundle.message("debugProfile.debugger.tabName")

  /**
   * Returns null by default; implementations can return an object that all three panel builders
   * receive, letting the tabs share data.
   */
  fun createTabsData(): Any? = null

  /**
   * Each builder receives the same state, tabsData and diagnostics callback; the returned panel
   * becomes a tab in server, device, debugger order.
   */
  fun createServerPanel(project: Project, disposable: Disposable, tabsData: Any?, state: T, showDiagnostics: () -> Unit): DialogPanel
  fun createDevicePanel(project: Project, disposable: Disposable, tabsData: Any?, state: T, showDiagnostics: () -> Unit): DialogPanel
  fun createDebuggerPanel(project: Project, disposable: Disposable, tabsData: Any?, state: T, showDiagnostics: () -> Unit): DialogPanel
}
