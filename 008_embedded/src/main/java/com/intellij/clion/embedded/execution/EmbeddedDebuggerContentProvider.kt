/*
 * Adds embedded-specific tabs to a debug session. For debug target processes it registers the
 * peripheral view, an optional RTOS objects tab and a data provider exposing the target id and
 * process handler. Live watches are added for every debug process.
 */
package com.intellij.clion.embedded.execution

import com.intellij.clion.embedded.debugger.peripheralview.SvdPanel
import com.intellij.clion.embedded.execution.debugtargets.DEBUG_TARGET_ID
import com.intellij.clion.embedded.execution.debugtargets.DEBUG_TARGET_PROCESS_HANDLER
import com.intellij.clion.embedded.execution.debugtargets.DebugTargetProcess
import com.intellij.clion.embedded.execution.debugtargets.live.addLiveWatchesContent
import com.intellij.clion.embedded.execution.rtos.RtosSettings
import com.intellij.clion.embedded.execution.rtos.RtosType
import com.intellij.clion.embedded.execution.rtos.freertos.FreeRtosDataManager
import com.intellij.clion.embedded.execution.rtos.freertos.FreeRtosRegistry
import com.intellij.execution.ui.RunnerLayoutUi
import com.jetbrains.cidr.execution.debugger.CidrDebugProcess
import com.jetbrains.cidr.execution.debugger.CidrDebuggerContentProvider

internal class EmbeddedDebuggerContentProvider : CidrDebuggerContentProvider {
  override fun registerContent(debugProcess: CidrDebugProcess, ui: RunnerLayoutUi) {

    if (debugProcess is DebugTargetProcess) {
      SvdPanel.registerPeripheralTab(debugProcess, ui)
      val rtos = RtosSettings.getState(debugProcess.project)
      // The FreeRTOS tab appears whenever RTOS support is on and the chosen type is anything other
      // than Zephyr.
      if (rtos.isRtosEnabled && rtos.rtosType != RtosType.ZEPHYR) FreeRtosRegistry.registerObjectsTab(debugProcess, FreeRtosDataManager(debugProcess))

      // The safe cast means consumers get a null DEBUG_TARGET_ID whenever the unique id is not a
      // String.
      ui.contentManager.addUiDataProvider { sink ->
        sink.set(DEBUG_TARGET_ID, debugProcess.debugTargetUniqueId as? String)
        sink.set(DEBUG_TARGET_PROCESS_HANDLER, debugProcess.processHandler)
      }
    }

    addLiveWatchesContent(ui, debugProcess)
  }
}
