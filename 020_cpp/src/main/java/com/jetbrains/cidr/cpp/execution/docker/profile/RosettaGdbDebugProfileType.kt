/*
 * Defines a GDB debug profile type that only fits macOS on ARM64 with a Docker-based C++
 * toolchain. The IDE creates a RosettaGdbState per profile, edits it through the form built in
 * buildSettingsUi and checks it with getWarning. At launch the same state is used twice: execute
 * wraps the existing CLion launcher in a RosettaGdbProfileLauncher, and createDriverConfiguration
 * hands the state to a RosettaGdbProfileDriverConfiguration.
 */
package com.jetbrains.cidr.cpp.execution.docker.profile

import com.intellij.cidr.debugger.profiles.CidrDebugProfile
import com.intellij.cidr.debugger.profiles.CidrDebugProfileType
import com.intellij.cidr.debugger.profiles.Warning
import com.intellij.cidr.debugger.profiles.advancedGroup
import com.intellij.execution.ExecutionException
import com.intellij.execution.configuration.EnvironmentVariablesData
import com.intellij.execution.configuration.EnvironmentVariablesTextFieldWithBrowseButton
import com.intellij.execution.configurations.RunProfileState
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.execution.runners.ProgramRunner
import com.intellij.execution.runners.executeState
import com.intellij.execution.ui.RunContentDescriptor
import com.intellij.openapi.Disposable
import com.intellij.openapi.fileChooser.FileChooserDescriptorFactory
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogPanel
import com.intellij.openapi.ui.UiUtils
import com.intellij.openapi.wm.ToolWindowId
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.AlignY
import com.intellij.ui.dsl.builder.MutableProperty
import com.intellij.ui.dsl.builder.Panel
import com.intellij.ui.dsl.builder.Row
import com.intellij.ui.dsl.builder.bindText
import com.intellij.util.system.OS
import com.jetbrains.cidr.cpp.CLionExecutionBundle
import com.jetbrains.cidr.cpp.execution.CLionLauncher
import com.jetbrains.cidr.cpp.execution.debugger.backend.gdbStateWarning
import com.jetbrains.cidr.cpp.toolchains.CPPEnvironment
import com.jetbrains.cidr.cpp.toolchains.CPPToolchains
import com.jetbrains.cidr.cpp.toolchains.TrivialNativeToolchain
import com.jetbrains.cidr.cpp.toolchains.docker.CidrDockerBundle
import com.jetbrains.cidr.execution.CidrCommandLineState
import com.jetbrains.cidr.execution.CidrRunner
import com.jetbrains.cidr.execution.debugger.backend.DebuggerDriverConfiguration
import com.jetbrains.cidr.lang.toolchains.CidrToolEnvironment
import com.jetbrains.cidr.toolchains.EnvironmentProblems
import org.jetbrains.annotations.ApiStatus
import javax.swing.Icon

@ApiStatus.Internal
class RosettaGdbDebugProfileType : CidrDebugProfileType<RosettaGdbState> {

  companion object {
    const val ID: String = "rosetta-gdb"
  }

  override val id: String get() = ID

  override val name: String get() = CidrDockerBundle.message("rosetta.debugProfile.name")

  override val defaultDebugProfileName: String get() = "Rosetta GDB"

  /**
   * Hidden everywhere but macOS; on an Intel Mac the profile still shows, and getWarning then
   * reports it as incompatible because isRosettaSupported also requires ARM64.
   */
  override val isHidden: Boolean get() = OS.CURRENT != OS.macOS

  override val tileIcon: Icon? get() = null

  override fun createDefaultState(): RosettaGdbState = RosettaGdbState()

  override fun createEmptyState(): RosettaGdbState = RosettaGdbState()

  override fun createDriverConfiguration(
    project: Project,
    profile: CidrDebugProfile<RosettaGdbState>,
    isElevated: Boolean,
    isEmulateTerminal: Boolean,
    environment: CidrToolEnvironment,
  ): DebuggerDriverConfiguration {
    // The driver configuration is built on a local environment made from a trivial native
    // toolchain with a fresh problem collector; if creation yields null the launch stops with an
    // ExecutionException carrying a localized message.
    val localEnvironment = CPPToolchains.createCPPEnvironment(
      project,
      TrivialNativeToolchain.createInstance(),
      EnvironmentProblems(),
      false,
    )
                           ?: throw ExecutionException(CidrDockerBundle.message("rosetta.error.cannot.create.local.environment"))
    return RosettaGdbProfileDriverConfiguration(project, localEnvironment, isElevated, isEmulateTerminal, profile.state)
  }

  override fun execute(
    env: ExecutionEnvironment,
    state: RunProfileState,
    runner: ProgramRunner<*>,
    debugProfile: CidrDebugProfile<RosettaGdbState>,
  ): RunContentDescriptor? {
    // Requires the incoming state to be a CidrCommandLineState whose launcher is a CLionLauncher,
    // else the casts throw; that launcher is wrapped together with the debug profile, and a new
    // command-line state is built around the wrapper.
    val launcher = RosettaGdbProfileLauncher(env, (state as CidrCommandLineState).launcher as CLionLauncher, debugProfile)
    val newState = CidrCommandLineState(env, launcher)

    // Under the Debug executor a debug session descriptor is started directly; any other executor,
    // such as Run, goes through the normal executeState path with the given runner.
    return if (env.executor.id == ToolWindowId.DEBUG)
      CidrRunner.startDebugDescriptor(newState, env, false)
    else
      newState.executeState(env, runner)
  }

  override fun buildSettingsUi(
    project: Project,
    state: RosettaGdbState,
    panel: Panel,
    disposable: Disposable,
    integratedPanels: MutableList<DialogPanel>,
  ) {
    with(panel) {
      row(CidrDockerBundle.message("rosetta.port")) {
        // Blank or non-numeric text is stored as a null port, and a stored null is shown as an
        // empty field with the automatic-port placeholder.
        textField()
          .bindText({ state.port?.toString().orEmpty() }, { state.port = it.trim().toIntOrNull() })
          .validationOnInput {
            val text = it.text.trim()
            val value = text.toIntOrNull()
            // An empty field means the port is chosen automatically
            if (text.isEmpty() || value != null && value in 1025..65535)
              null
            else
              error(CidrDockerBundle.message("rosetta.port.error"))
          }
          .applyToComponent {
            emptyText.text = CidrDockerBundle.message("rosetta.port.auto")
          }
          .comment(CidrDockerBundle.message("rosetta.port.comment"))
      }

      row(CLionExecutionBundle.message("debugProfile.gdb.executable")) {
        textFieldWithBrowseButton(CLionExecutionBundle.message("debugProfile.gdb.executable.chooser.title"))
          .align(AlignY.TOP)
          .align(AlignX.FILL)
          .bindText({ state.executable.orEmpty() }, { state.executable = it.trim() })
          .applyToComponent {
            UiUtils.getEmptyText(this).text = CLionExecutionBundle.message("debugProfile.gdb.executable.placeholder")
          }
      }

      // Environment variables, arguments and working directory sit in the advanced group, whose
      // row is made resizable so it can take extra vertical space.
      advancedGroup {
        row(CLionExecutionBundle.message("debugProfile.gdb.environment.variables")) {
          cell(EnvironmentVariablesTextFieldWithBrowseButton(project))
            .align(AlignY.TOP)
            .align(AlignX.FILL)
            .bind(
              { data: EnvironmentVariablesTextFieldWithBrowseButton -> data.data },
              { data: EnvironmentVariablesTextFieldWithBrowseButton, newValue: EnvironmentVariablesData -> data.data = newValue },
              MutableProperty({ EnvironmentVariablesData.create(state.env, state.passSystemEnv) }, {
                state.env = it.envs
                state.passSystemEnv = it.isPassParentEnvs
              }),
            )
        }

        row(CLionExecutionBundle.message("debugProfile.gdb.arguments")) {
          expandableTextField()
            .align(AlignY.TOP)
            .align(AlignX.FILL)
            .bindText({ state.arguments.orEmpty() }, { state.arguments = it.trim() })
            .applyToComponent {
              emptyText.text = CLionExecutionBundle.message("debugProfile.gdb.arguments.placeholder")
            }
        }

        row(CLionExecutionBundle.message("debugProfile.gdb.working.directory")) {
          val descriptor = FileChooserDescriptorFactory.singleDir()
            .withTitle(CLionExecutionBundle.message("debugProfile.gdb.working.directory.chooser.title"))

          textFieldWithBrowseButton(descriptor)
            .align(AlignY.TOP)
            .align(AlignX.FILL)
            .bindText({ state.workingDir.orEmpty() }, { state.workingDir = it.trim() })
        }
      }.resizableRow()
    }
  }

  override fun getWarning(
    project: Project,
    profile: CidrDebugProfile<RosettaGdbState>,
    environment: CidrToolEnvironment?,
  ): Warning? =
    when {
      // Checks run in order and the first match wins: platform support first, then the toolchain,
      // and only then GDB-specific checks on the profile state.
      !isRosettaSupported() ->
        Warning.Incompatible(CidrDockerBundle.message("rosetta.warning.requires.apple.silicon"))

      // A null environment skips the toolchain check; a non-C++ environment or a C++ one whose
      // tool set is not Docker is incompatible.
      environment != null && (environment !is CPPEnvironment || !environment.toolSet.isDocker) ->
        Warning.Incompatible(CidrDockerBundle.message("rosetta.error.requires.docker.toolchain"))

      else ->
        gdbStateWarning(profile.state)
    }
}
