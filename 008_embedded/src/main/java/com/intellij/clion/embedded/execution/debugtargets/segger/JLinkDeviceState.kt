/*
 * Holds J-Link device settings as BaseState delegates, serialized under a "device" XML element.
 * Each property carries its own default: for example a 500 ms warm-up, console port 2334, an RTT
 * console that starts disabled, and reset after load on but reset before load off.
 */
package com.intellij.clion.embedded.execution.debugtargets.segger

import com.intellij.openapi.components.BaseState
import com.intellij.util.xmlb.annotations.Tag
import com.jetbrains.cidr.cpp.execution.gdbserver.DownloadType
import com.jetbrains.cidr.cpp.execution.gdbserver.debugtargets.DebugTargetParameters

@Tag("device")
class JLinkDeviceState : BaseState() {
  var downloadType by enum(DownloadType.ALWAYS)
  var warmUpMs by property(500)
  var isConsoleEnabled: Boolean by property(false)
  var consoleType: DebugTargetParameters.Console by enum(DebugTargetParameters.Console.RTT)
  var consolePort by property(2334)
  var swoFreq by property(0)
  /**
   * The SWO port mask is stored as text rather than a number, with the default "0x1".
   */
  var swoPortMask by string("0x1")
  var swoCpuFreq by property(0)
  var resetCommand by string("monitor reset")
  var isResetBeforeLoad by property(false)
  var isResetAfterLoad by property(true)
}
