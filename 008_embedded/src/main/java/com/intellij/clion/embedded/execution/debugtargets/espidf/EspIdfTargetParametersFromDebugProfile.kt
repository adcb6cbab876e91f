/*
 * Backs the ESP-IDF target parameters with a persisted EspIdfState. Each override delegates reads
 * and writes straight to the matching state property, and uart goes through the orEmpty adapter.
 */
package com.intellij.clion.embedded.execution.debugtargets.espidf

import com.intellij.clion.embedded.orEmpty

class EspIdfTargetParametersFromDebugProfile(val state: EspIdfState) : EspIdfDebugTargetParameters() {
  override var uart by state::uart.orEmpty()
  override var warmUpMs by state::warmUpMs
  override var autoStartMonitor by state::autoStartMonitor
  override var isConsoleEnabled by state::isConsoleEnabled
  override var consolePort by state::consolePort
}
