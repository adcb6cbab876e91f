/*
 * Describes the LLDB debug profile type: it builds the settings form that edits an
 * LldbDebugProfileState, reports warnings about a profile against a toolchain environment, and
 * creates driver configurations for launch and attach. Both the driver factory and getWarning
 * accept only a local CPPEnvironment. getWarning applies the same executable and working-directory
 * rules that CLionLldbProfileDriverConfiguration later enforces with exceptions, so a profile can
 * be flagged before any debug session starts. The form writes straight into the state object it is
 * given, trimming text fields as they are saved.
 */
package com.jetbrains.cidr.cpp.execution.debugger.backend

import com.intellij.cidr.debugger.profiles.CidrDebugProfile
import com.intellij.cidr.debugger.profiles.CidrDebugProfileType
import com.intellij.cidr.debugger.profiles.Warning
import com.intellij.cidr.debugger.profiles.advancedGroup
import com.intellij.execution.ExecutionException
import com.intellij.execution.configuration.EnvironmentVariablesData
import com.intellij.execution.configuration.EnvironmentVariablesTextFieldWithBrowseButton
import com.intellij.openapi.Disposable
import com.intellij.openapi.fileChooser.FileChooserDescriptorFactory
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogPanel
import com.intellij.openapi.ui.UiUtils
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.openapi.util.io.NioPathUtil
import com.intellij.platform.eel.isWindows
import com.intellij.platform.eel.provider.getEelDescriptor
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.AlignY
import com.intellij.ui.dsl.builder.MutableProperty
import com.intellij.ui.dsl.builder.Panel
import com.intellij.ui.dsl.builder.bindText
import com.intellij.util.system.OS
import com.jetbrains.cidr.cpp.CLionExecutionBundle
import com.jetbrains.cidr.cpp.toolchains.CPPDebugger
import com.jetbrains.cidr.cpp.toolchains.CPPEnvironment
import com.jetbrains.cidr.execution.debugger.backend.DebuggerDriverConfiguration
import com.jetbrains.cidr.lang.toolchains.CidrToolEnvironment
import icons.ClionExecutionIcons
import javax.swing.Icon
import org.jetbrains.annotations.ApiStatus

@ApiStatus.Internal
class CLionLldbDebugProfileType : CidrDebugProfileType<LldbDebugProfileState> {
  override val id: String get() = ID

  override val name: String get() = CLionExecutionBundle.message("debugProfile.lldb.name")

  /**
   * A fixed literal, unlike the display name, which comes from the message bundle.
   */
  override val defaultDebugProfileName: String
    get() = "LLDB"

  override val tileIcon: Icon get() = ClionExecutionIcons.Llvm_24x24

  override val listIcon: Icon get() = ClionExecutionIcons.Llvm_16x16

  /**
   * Default and empty states are built the same way, so a new profile and a blank one start
   * identical.
   */
  override fun createDefaultState(): LldbDebugProfileState = LldbDebugProfileState()

  override fun createEmptyState(): LldbDebugProfileState = LldbDebugProfileState()

  override fun createDriverConfiguration(
    project: Project,
    profile: CidrDebugProfile<LldbDebugProfileState>,
    isElevated: Boolean,
    isEmulateTerminal: Boolean,
    environment: CidrToolEnvironment,
  ): DebuggerDriverConfiguration {
    // A non-CPP environment and a remote host machine are rejected alike, with the same message
    // that getWarning uses for this case.
    if (environment is CPPEnvironment && !environment.hostMachine.isRemote) {
      return CLionLldbProfileDriverConfiguration(project, environment, isElevated, isEmulateTerminal, profile.state)
    }
    throw ExecutionException(CLionExecutionBundle.message("debugProfile.lldb.error.unsupported.execution.environment"))
  }

  override fun createDriverConfigurationForAttach(
    project: Project,
    profile: CidrDebugProfile<LldbDebugProfileState>,
    isElevated: Boolean,
    environment: CidrToolEnvironment,
  ): DebuggerDriverConfiguration? = try {
    // Attach reuses the launch path with terminal emulation turned off; an unsupported environment
    // yields null instead of an exception.
    createDriverConfiguration(project, profile, isElevated, false, environment)
  }
  catch (e: ExecutionException) {
    null
  }

  override fun buildSettingsUi(
    project: Project,
    state: LldbDebugProfileState,
    panel: Panel,
    disposable: Disposable,
    integratedPanels: MutableList<DialogPanel>,
  ) {
    panel.row(CLionExecutionBundle.message("debugProfile.lldb.executable")) {
      textFieldWithBrowseButton(CLionExecutionBundle.message("debugProfile.lldb.executable.chooser.title"))
        .align(AlignY.TOP)
        .align(AlignX.FILL)
        .bindText({ state.executable ?: "" }, { value -> state.executable = value.trim() })
        .validationInfo {
          // On a Windows project this is only a warning that keeps OK enabled, so the path can
          // still be saved; getWarning then reports the profile as Incompatible on a Windows host.
          if (project.getEelDescriptor().osFamily.isWindows && it.text.trim().isNotEmpty())
            ValidationInfo(CLionExecutionBundle.message("debugProfile.lldb.error.custom.lldb.is.not.supported.on.windows"), it)
              .withOKEnabled()
              .asWarning()
          else null
        }
        .applyToComponent {
          UiUtils.getEmptyText(this).setText(CLionExecutionBundle.message("debugProfile.lldb.executable.placeholder"))
        }
    }

    panel.advancedGroup {
      row(CLionExecutionBundle.message("debugProfile.lldb.environment.variables")) {
        cell(EnvironmentVariablesTextFieldWithBrowseButton(project))
          .align(AlignY.TOP)
          .align(AlignX.FILL)
          .bind(
            { it.data },
            { component, envData -> component.setData(envData) },
            MutableProperty(
              { EnvironmentVariablesData.create(state.env, state.passSystemEnv) },
              { envData ->
                state.env = envData.envs
                state.passSystemEnv = envData.isPassParentEnvs
              }
            )
          )
      }
      row(CLionExecutionBundle.message("debugProfile.lldb.working.directory")) {
        val descriptor = FileChooserDescriptorFactory
          .singleDir()
          .withTitle(CLionExecutionBundle.message("debugProfile.lldb.working.directory.chooser.title"))
        textFieldWithBrowseButton(descriptor)
          .align(AlignY.TOP)
          .align(AlignX.FILL)
          .bindText({ state.workingDir ?: "" }, { value -> state.workingDir = value.trim() })
      }
    }.resizableRow()
  }

  override fun getWarning(
    project: Project,
    profile: CidrDebugProfile<LldbDebugProfileState>,
    environment: CidrToolEnvironment?,
  ): Warning? {
    val state = profile.state

    // With no environment, only the working-directory check runs.
    if (environment != null) {
      if (environment !is CPPEnvironment || environment.hostMachine.isRemote) {
        return Warning.Incompatible(CLionExecutionBundle.message("debugProfile.lldb.error.unsupported.execution.environment"))
      }
      val toolset = environment.toolSet
      val executable = state.executable
      // No custom executable means bundled LLDB, which is incompatible with a remote-like toolset
      // or one that does not support BUNDLED_LLDB. At launch only the remote-like condition is
      // checked.
      if (executable.isNullOrEmpty()) {
        if (toolset.kind.isRemoteLike || !toolset.supportsDebugger(CPPDebugger.Kind.BUNDLED_LLDB)) {
          return Warning.Incompatible(CLionExecutionBundle.message("debugProfile.lldb.error.bundled.lldb.is.not.supported"))
        }
      }
      else {
        // A custom executable is only rejected by host OS; the path itself is not checked here.
        if (environment.hostMachine.os == OS.Windows) {
          return Warning.Incompatible(CLionExecutionBundle.message("debugProfile.lldb.error.custom.lldb.is.not.supported.on.windows"))
        }
      }
    }

    val workingDir = state.workingDir
    if (!workingDir.isNullOrBlank()) {
      // An unparsable path is Misconfigured rather than Incompatible; the earlier environment
      // checks return first, so only one warning is ever reported.
      if (NioPathUtil.toNioPathOrNull(workingDir) == null) {
        return Warning.Misconfigured(CLionExecutionBundle.message("debugProfile.lldb.error.invalid.lldb.working.dir", workingDir))
      }
    }

    return null
  }

  companion object {
    /**
     * Returned by id and used as the profile type's stable key.
     */
    const val ID: String = "lldb"
  }
}
