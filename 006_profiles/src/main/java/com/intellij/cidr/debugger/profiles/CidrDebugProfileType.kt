/*
 * Describes one kind of debug profile, registered through EP_NAME, whose settings live in a state
 * type S derived from BaseState. An implementation supplies default and empty states, an optional
 * settings form, and the debugger driver configuration used for launching. Attach support, custom
 * execution, warnings and extra inline actions are optional: each defaults to null or an empty
 * list.
 */
package com.intellij.cidr.debugger.profiles

import com.intellij.execution.ExecutionException
import com.intellij.execution.configurations.RunProfileState
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.execution.runners.ProgramRunner
import com.intellij.execution.ui.RunContentDescriptor
import com.intellij.openapi.Disposable
import com.intellij.openapi.components.BaseState
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogPanel
import com.intellij.ui.dsl.builder.Panel
import com.jetbrains.cidr.execution.debugger.backend.DebuggerDriverConfiguration
import com.jetbrains.cidr.lang.toolchains.CidrToolEnvironment
import javax.swing.Icon

interface CidrDebugProfileType<S : BaseState> {
  val id: String
  val name: String
  val tileIcon: Icon?
  val listIcon: Icon? get() = null
  val isEmbedded: Boolean get() = false
  val defaultDebugProfileName: String

  val isHidden: Boolean get() = false

  fun createDefaultState(): S
  fun createEmptyState(): S

  /**
   * The default adds no controls. integratedPanels is mutable so that an implementation can append
   * the DialogPanels it builds.
   */
  fun buildSettingsUi(project: Project, state: S, panel: Panel, disposable: Disposable, integratedPanels: MutableList<DialogPanel>) =
    Unit

  /**
   * This has no default and must return a non-null configuration, unlike the attach variant. The
   * ExecutionException declaration makes the checked exception visible to Java callers.
   */
  @Throws(ExecutionException::class)
  fun createDriverConfiguration(
    project: Project,
    profile: CidrDebugProfile<S>,
    isElevated: Boolean,
    isEmulateTerminal: Boolean,
    environment: CidrToolEnvironment,
  ): DebuggerDriverConfiguration

  /**
   * The default, null, gives this type no attach configuration.
   */
  fun createDriverConfigurationForAttach(project: Project, profile: CidrDebugProfile<S>, isElevated: Boolean, environment: CidrToolEnvironment): DebuggerDriverConfiguration? =
    null

  /**
   * The default returns null without running anything.
   */
  @Throws(ExecutionException::class)
  fun execute(env: ExecutionEnvironment, state: RunProfileState, runner: ProgramRunner<*>, debugProfile: CidrDebugProfile<S>): RunContentDescriptor? =
    null

  fun getWarning(project: Project, profile: CidrDebugProfile<S>, environment: CidrToolEnvironment?): Warning? =
    null

  fun getExtraInlineActions(project: Project, profile: CidrDebugProfile<S>): List<String> =
    emptyList()

  companion object {
    @JvmField
    val EP_NAME: ExtensionPointName<CidrDebugProfileType<*>> = ExtensionPointName.create("cidr.debugger.debugProfileType")
  }
}
