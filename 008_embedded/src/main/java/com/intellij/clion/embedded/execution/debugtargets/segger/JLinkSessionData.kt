/*
 * Immutable value that bundles the device, transport interface, speed text and symbol file path.
 * Being a data class, it gets equality and copy.
 */
package com.intellij.clion.embedded.execution.debugtargets.segger

import com.intellij.clion.embedded.execution.wizard.GdbWizardOptions
import java.nio.file.Path

data class JLinkSessionData(
  val device: String,
  val interfaceType: GdbWizardOptions.Companion.TransportInterface,
  val speed: String,
  val symbolFile: Path
)
