/*
 * Wraps an already started monitor process and its console as a run profile so the run executor
 * can show it. getState ignores the executor and runner and hands back the prebuilt console and
 * handler, so no new process is launched. With UART "COM3" the name is "Monitor COM3".
 */
package com.intellij.clion.embedded.execution.debugtargets.espidf

import com.intellij.execution.DefaultExecutionResult
import com.intellij.execution.Executor
import com.intellij.execution.configurations.RunProfile
import com.intellij.execution.configurations.RunProfileState
import com.intellij.execution.process.ProcessHandler
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.execution.ui.ConsoleView
import com.intellij.icons.AllIcons

import javax.swing.Icon

class EspIdfProfileLauncherMonitorRunProfile internal constructor(
  private val console: ConsoleView,
  private val processHandler: ProcessHandler,
  private val launcher: EspIdfProfileLauncher
) : RunProfile {

  override fun getState(executor: Executor, environment: ExecutionEnvironment): RunProfileState {
    return RunProfileState { _, _ -> DefaultExecutionResult(console, processHandler) }
  }

  override fun getName(): String {
    return "Monitor ${launcher.debugTargetParameters.uart}"
  }

  override fun getIcon(): Icon {
    return AllIcons.CodeWithMe.CwmScreenOn
  }
}
