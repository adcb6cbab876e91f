/*
 * Wraps the already built monitor console and MonitorProcessHandler as a run profile. Its state
 * returns them as the execution result without starting another process. The name comes from the
 * UART, for example "Monitor COM3", or just "Monitor " when the port is blank.
 */
package com.intellij.clion.embedded.execution.debugtargets.espidf

import com.intellij.execution.DefaultExecutionResult
import com.intellij.execution.Executor
import com.intellij.execution.configurations.RunProfile
import com.intellij.execution.configurations.RunProfileState
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.execution.ui.ConsoleView
import com.intellij.icons.AllIcons
import javax.swing.Icon

class EspIdfLauncherMonitorRunProfile internal constructor(private val console: ConsoleView, private val processHandler: MonitorProcessHandler, private val launcher: EspIdfLauncher) : RunProfile {

	override fun getState(executor: Executor, environment: ExecutionEnvironment) =
		RunProfileState { _, _ -> DefaultExecutionResult(console, processHandler) }

	override fun getName() = "Monitor ${launcher.debugTargetParameters.uart}"

	override fun getIcon(): Icon = AllIcons.CodeWithMe.CwmScreenOn
}
