/*
 * Persisted device settings serialized under the device tag. Defaults: download always, 500 ms
 * warm-up, console enabled on port 4444, reset command "monitor reset", reset after load but not
 * before.
 */
package com.intellij.clion.embedded.execution.debugtargets.generic

import com.intellij.openapi.components.BaseState
import com.intellij.util.xmlb.annotations.Tag
import com.jetbrains.cidr.cpp.execution.gdbserver.DownloadType

@Tag("device")
class DeviceState: BaseState() {
  var downloadType by enum(DownloadType.ALWAYS)
  var warmUpMs by property(500)
  var isConsoleEnabled by property(true)
  var consolePort by property(4444)
  var resetCommand by string("monitor reset")
  var isResetBeforeLoad by property(false)
  var isResetAfterLoad by property(true)
}
