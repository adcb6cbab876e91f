package com.intellij.clion.embedded.execution.debugtargets.generic

import com.intellij.clion.embedded.EmbeddedBundle
import com.intellij.clion.embedded.core.icons.ClionEmbeddedCoreIcons
import com.intellij.openapi.project.Project
import com.jetbrains.cidr.cpp.execution.gdbserver.debugtargets.DebugTargetParameters
import com.jetbrains.cidr.cpp.execution.gdbserver.debugtargets.DebugTargetsProvider
import org.jdom.Element
import javax.swing.Icon

/**
 * The generic GDB server kind of debug server: makes new ones in the Debug Servers settings and reads the project's
 * saved ones (their generic-debug-target elements) back.
 */
class GenericDebugTargetsProvider : DebugTargetsProvider {
  override val title: String get() = EmbeddedBundle.message("debugProfile.genericGdbServer.name")

  override val icon: Icon get() = ClionEmbeddedCoreIcons.Embedded_16x16

  override fun newDebugTargetParameters(project: Project, name: String, newUniqueID: String): DebugTargetParameters =
    GenericDebugTargetParameters().also {
      it.name = name
      it.uniqueID = newUniqueID
    }

  override fun readEntity(element: Element): DebugTargetParameters? =
    if (element.name == "generic-debug-target") GenericDebugTargetParameters().also { it.readExternal(element) } else null
}
