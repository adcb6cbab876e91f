package com.intellij.clion.embedded.execution.debugtargets.segger

import com.intellij.clion.embedded.EmbeddedBundle
import com.intellij.clion.embedded.core.icons.ClionEmbeddedCoreIcons
import com.intellij.openapi.project.Project
import com.jetbrains.cidr.cpp.execution.gdbserver.debugtargets.DebugTargetParameters
import com.jetbrains.cidr.cpp.execution.gdbserver.debugtargets.DebugTargetsProvider
import org.jdom.Element
import javax.swing.Icon

/** The SEGGER J-Link debug servers a project keeps (`<jlink-debug-target>`, as JLinkDebugTargetParameters writes them). */
class JLinkDebugTargetsProvider : DebugTargetsProvider {
  override val title: String get() = EmbeddedBundle.message("segger.jlink")

  override val icon: Icon get() = ClionEmbeddedCoreIcons.Segger_16x16

  override fun newDebugTargetParameters(project: Project, name: String, newUniqueID: String): DebugTargetParameters =
    JLinkDebugTargetParameters().also {
      it.name = name
      it.uniqueID = newUniqueID
    }

  override fun readEntity(element: Element): DebugTargetParameters? =
    if (element.name == "jlink-debug-target") JLinkDebugTargetParameters().also { it.readExternal(element) } else null
}
