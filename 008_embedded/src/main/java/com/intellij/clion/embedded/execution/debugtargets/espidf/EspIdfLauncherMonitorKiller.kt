package com.intellij.clion.embedded.execution.debugtargets.espidf

import com.intellij.execution.process.ProcessEvent
import com.intellij.execution.process.ProcessListener

// Kills the monitor process once the observed process terminates.
class EspIdfLauncherMonitorKiller internal constructor(private val processHandler: MonitorProcessHandler) : ProcessListener {
	/**
	 * Any termination of the observed process, normal or not, ends the monitor.
	 */
	override fun processTerminated(event: ProcessEvent) {
		processHandler.killProcess()
	}
}
