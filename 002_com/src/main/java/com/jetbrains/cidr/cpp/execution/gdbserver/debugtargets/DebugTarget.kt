/*
 * Describes one debug target identified by id. Subclasses supply its display name, group, icon and
 * live-watch flags, decide through canRun which run configurations it applies to, and rewrite the
 * command-line state for a launch.
 */
package com.jetbrains.cidr.cpp.execution.gdbserver.debugtargets

import com.intellij.execution.Executor
import com.intellij.execution.configurations.RunConfiguration
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.openapi.util.NlsContexts
import com.jetbrains.cidr.execution.CidrCommandLineState
import javax.swing.Icon
import org.jetbrains.annotations.Nls

abstract class DebugTarget(
  val id: String
) {
  abstract val displayName: @NlsContexts.ConfigurableName String

  abstract val groupName: @Nls String

  abstract val icon: Icon

  abstract fun canRun(configuration: RunConfiguration): Boolean

  abstract fun modifyCommandLineState(state: CidrCommandLineState, env: ExecutionEnvironment): CidrCommandLineState

  /**
   * Returns null unless a subclass overrides it.
   */
  open fun getStartActionText(executor: Executor, configuration: RunConfiguration):  String? = null

  abstract val isLiveWatchesAvailable: Boolean

  abstract val isLiveWatchesEnabled: Boolean
}
