/*
 * Contract for the cidr.debugger.targets.provider extension point: each provider gives a display
 * title and an optional icon, creates parameters for a new target from its name and unique id, and
 * reads parameters from an XML element, where the result may be null.
 */
package com.jetbrains.cidr.cpp.execution.gdbserver.debugtargets

import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project

import javax.swing.Icon

import org.jdom.Element
import org.jetbrains.annotations.Nls

interface DebugTargetsProvider {

  @get:Nls
  val title: String

  val icon: Icon?

  fun newDebugTargetParameters(project: Project, name: String, newUniqueID: String): DebugTargetParameters

  fun readEntity(element: Element): DebugTargetParameters?

  companion object {
    @JvmField
    val EP_NAME: ExtensionPointName<DebugTargetsProvider> = ExtensionPointName<DebugTargetsProvider>("cidr.debugger.targets.provider")
  }
}
