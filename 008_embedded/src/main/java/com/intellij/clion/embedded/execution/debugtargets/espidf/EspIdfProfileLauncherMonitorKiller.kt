/*
 * When the observed process terminates, it kills the monitor process held by the given
 * MonitorProcessHandler.
 */
package com.intellij.clion.embedded.execution.debugtargets.espidf

import com.intellij.execution.process.ProcessEvent
import com.intellij.execution.process.ProcessListener

class EspIdfProfileLauncherMonitorKiller internal constructor(private val processHandler: MonitorProcessHandler) : ProcessListener {
  override fun processTerminated(event: ProcessEvent) {
    processHandler.killProcess()
  }
}
