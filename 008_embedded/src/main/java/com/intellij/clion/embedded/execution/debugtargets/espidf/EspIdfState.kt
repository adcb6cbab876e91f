/*
 * Holds settings as BaseState-delegated properties, each starting from the default passed to
 * string or property.
 */
package com.intellij.clion.embedded.execution.debugtargets.espidf

import com.intellij.openapi.components.BaseState

class EspIdfState : BaseState() {
  var uart by string("")
  var warmUpMs by property(500)
  var autoStartMonitor by property(true)

  var isConsoleEnabled by property(false)
  var consolePort by property(4444)
}
