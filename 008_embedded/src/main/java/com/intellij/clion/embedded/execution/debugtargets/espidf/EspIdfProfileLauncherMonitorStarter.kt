/*
 * Launches the monitor run profile through a fresh execution environment for the launcher's
 * project, using the given executor.
 */
package com.intellij.clion.embedded.execution.debugtargets.espidf

import com.intellij.execution.Executor
import com.intellij.execution.runners.ExecutionEnvironmentBuilder
import kotlinx.coroutines.CoroutineScope

internal class EspIdfProfileLauncherMonitorStarter(
  private val launcher: EspIdfProfileLauncher,
  private val executor: Executor?,
  private val runProfile: EspIdfProfileLauncherMonitorRunProfile,
) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    // Executor must be non-null by now, or this throws NullPointerException. buildAndExecute both
    // creates the environment and starts the run.
    ExecutionEnvironmentBuilder.create(launcher.project, executor!!, runProfile).buildAndExecute()
  }
}
