/*
 * Server settings serialized under a "server" element. The executable and device start as null
 * strings, the interface defaults to SWD, and the frequency is kept as text with the default
 * "8000".
 */
package com.intellij.clion.embedded.execution.debugtargets.segger

import com.intellij.clion.embedded.execution.wizard.GdbWizardOptions
import com.intellij.openapi.components.BaseState
import com.intellij.util.xmlb.annotations.Tag

@Tag("server")
class JLinkServerState : BaseState() {
  var executable by string()
  var device by string()
  var interfaceType by enum(GdbWizardOptions.Companion.TransportInterface.SWD)
  var frequency by string("8000")
}
