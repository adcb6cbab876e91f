/*
 * Builds an execution environment for the monitor run profile and executes it; startMonitor calls
 * it on the EDT. A null executor throws NullPointerException at the assertion.
 */
package com.intellij.clion.embedded.execution.debugtargets.espidf

import com.intellij.execution.Executor
import com.intellij.execution.runners.ExecutionEnvironmentBuilder
import kotlinx.coroutines.CoroutineScope

internal class EspIdfLauncherMonitorStarter(
	private val launcher: EspIdfLauncher,
	private val executor: Executor?,
	private val runProfile: EspIdfLauncherMonitorRunProfile,
) : suspend (CoroutineScope) -> Unit {

	override suspend fun invoke(scope: CoroutineScope) {
		ExecutionEnvironmentBuilder
			.create(launcher.project, executor!!, runProfile)
			.buildAndExecute()
	}
}
