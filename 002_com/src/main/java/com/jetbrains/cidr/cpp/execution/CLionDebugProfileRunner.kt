/*
 * Runs and debugs CIDR run configurations through the project's current debug profile, once debug
 * profiles are enabled. doExecute records usage, rejects a profile that does not fit the
 * configuration, and lets the profile build its own descriptor. If the profile does not, Run goes
 * to the base runner, while Debug needs a profile and hands it to the launcher before the debug
 * descriptor starts. startDebugSession hands the current profile to the launcher again, so
 * sessions started through the base class see it too. canRun decides which executors and
 * configurations reach this runner at all.
 */
package com.jetbrains.cidr.cpp.execution

import com.intellij.cidr.debugger.profiles.CidrDebugProfileCompatibilityChecker
import com.intellij.cidr.debugger.profiles.CidrDebugProfileManager
import com.intellij.cidr.debugger.profiles.debugProfilesEnabled
import com.intellij.cidr.debugger.profiles.fus.CidrDebugProfileSessionUsageCollector
import com.intellij.execution.Executor
import com.intellij.execution.configurations.RunConfiguration
import com.intellij.execution.configurations.RunConfigurationWithSuppressedDefaultDebugAction
import com.intellij.execution.configurations.RunProfile
import com.intellij.execution.configurations.RunProfileState
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.execution.runners.RunConfigurationWithSuppressedDefaultRunAction
import com.intellij.execution.ui.RunContentDescriptor
import com.intellij.openapi.diagnostic.thisLogger
import com.intellij.openapi.wm.ToolWindowId
import com.intellij.util.concurrency.annotations.RequiresEdt
import com.intellij.xdebugger.XDebugSession
import com.intellij.xdebugger.XDebugSessionListener
import com.jetbrains.cidr.execution.CidrCommandLineState
import com.jetbrains.cidr.execution.CidrRunProfile
import com.jetbrains.cidr.execution.CidrRunner
import org.jetbrains.annotations.ApiStatus

@ApiStatus.Internal
class CLionDebugProfileRunner : CidrRunner() {
  override fun getRunnerId(): String = ID

  @RequiresEdt
  override fun doExecute(state: RunProfileState, env: ExecutionEnvironment): RunContentDescriptor? {
    // Usage is recorded before any check, so it is logged even for launches that fail below.
    triggerUsage(env.runnerAndConfigurationSettings)

    // The cast throws if the state is of another kind, and later steps rely on its launcher.
    state as CidrCommandLineState
    val debugProfile = CidrDebugProfileManager.getInstance().getCurrentDebugProfile(env.project)

    // An incompatible profile stops both Run and Debug: a notification is shown, then the thrown
    // error ends the launch.
    if (debugProfile != null &&
        !CidrDebugProfileCompatibilityChecker.isCompatible(debugProfile, env.runProfile as RunConfiguration, env)
    ) {
      showIncompatibleDebugProfileNotification(env.project, env.runProfile as RunConfiguration, env)
      throw DebugProfileErrorWithCustomNotification()
    }
    // A session start is logged only for the Debug executor and only when a profile exists.
    if (debugProfile != null && env.executor.id == ToolWindowId.DEBUG) {
      CidrDebugProfileSessionUsageCollector.logSessionStarted(env.project, debugProfile)
    }

    // A profile may supply the whole descriptor. A null result, or no profile, falls through to
    // the default path.
    val customDescriptor = debugProfile?.execute(env, state, this)
    if (customDescriptor != null) return customDescriptor

    // canRun only lets Run and Debug through, so this sends Run to the base runner, which needs no
    // profile.
    if (ToolWindowId.DEBUG != env.executor.id) return super.doExecute(state, env)
    // Debug with no selected profile is an error. The notification tells the user which case
    // applies.
    if (debugProfile == null) {
      showMissingDebugProfileNotification(env.project)
      throw DebugProfileErrorWithCustomNotification()
    }
    // A launcher that cannot take a profile is logged as an error, and the launch falls back to
    // the base runner without a profile.
    val launcher = state.launcher
    if (launcher is CLionDebugProfileAwareLauncher) {
      launcher.setDebugProfile(debugProfile)
    }
    else {
      thisLogger().error("Expected CLionDebugProfileAwareLauncher, got ${launcher.javaClass}")
      return super.doExecute(state, env)
    }
    return startDebugDescriptor(state, env, false)
  }

  override fun startDebugSession(state: CidrCommandLineState,
                                 env: ExecutionEnvironment,
                                 muteBreakpoints: Boolean,
                                 vararg listeners: XDebugSessionListener?): XDebugSession? {
    // The profile is looked up again here and may be null, in which case null is passed on to the
    // launcher. Both branches end in the same super call, and the else branch only adds the log
    // entry.
    val debugProfile = CidrDebugProfileManager.getInstance().getCurrentDebugProfile(env.project)
    val launcher = state.launcher
    if (launcher is CLionDebugProfileAwareLauncher) {
      launcher.setDebugProfile(debugProfile)
    }
    else {
      thisLogger().error("Expected CLionDebugProfileAwareLauncher, got ${launcher.javaClass}")
      return super.startDebugSession(state, env, muteBreakpoints, *listeners)
    }

    return super.startDebugSession(state, env, muteBreakpoints, *listeners)
  }

  override fun getStartActionText(executor: Executor, configuration: RunConfiguration): String? {
    val debugProfile = CidrDebugProfileManager.getInstance().getCurrentDebugProfile(configuration.project)
    if (debugProfile != null) {
      val profileType = debugProfile.type
      // A provider that returns null falls back to the base runner's text, as does a profile type
      // that is no provider.
      if (profileType is CustomStartActionTextProvider) {
        return profileType.getStartActionText(debugProfile, executor, configuration)
               ?: super.getStartActionText(executor, configuration)
      }
    }
    return super.getStartActionText(executor, configuration)
  }

  override fun canRun(executorId: String, profile: RunProfile): Boolean {
    // The checks run in order and the first failure wins. For example, the Debug executor with a
    // configuration that suppresses its default debug action returns false before any profile
    // setting is looked at.
    if (executorId != ToolWindowId.RUN && executorId != ToolWindowId.DEBUG)
      return false
    if (profile is RunConfigurationWithSuppressedDefaultRunAction && executorId == ToolWindowId.RUN)
      return false
    if (profile is RunConfigurationWithSuppressedDefaultDebugAction && executorId == ToolWindowId.DEBUG)
      return false
    if (profile !is CidrRunProfile || profile !is RunConfiguration) return false
    // A configuration without a project is rejected.
    val project = profile.project ?: return false
    if (!CidrDebugProfileManager.getInstance().isEnabled()) return false
    if (!debugProfilesEnabled(project, profile)) return false
    return true
  }

  companion object {
    const val ID: String = "CLionDebugProfileRunner"
  }
}
