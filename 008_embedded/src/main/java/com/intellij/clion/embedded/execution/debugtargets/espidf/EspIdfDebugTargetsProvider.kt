package com.intellij.clion.embedded.execution.debugtargets.espidf

import com.intellij.clion.embedded.EmbeddedBundle
import com.intellij.clion.embedded.core.icons.ClionEmbeddedCoreIcons
import com.intellij.openapi.project.Project
import com.jetbrains.cidr.cpp.execution.gdbserver.debugtargets.DebugTargetParameters
import com.jetbrains.cidr.cpp.execution.gdbserver.debugtargets.DebugTargetsProvider
import org.jdom.Element
import javax.swing.Icon

/** The ESP-IDF debug servers a project keeps (`<esp-idf-debug-target>`, as EspIdfDebugTargetParameters writes them). */
class EspIdfDebugTargetsProvider : DebugTargetsProvider {
  override val title: String get() = EmbeddedBundle.message("debugProfile.espIdf.name")

  override val icon: Icon get() = ClionEmbeddedCoreIcons.Esp_16x16

  override fun newDebugTargetParameters(project: Project, name: String, newUniqueID: String): DebugTargetParameters =
    EspIdfDebugTargetParameters().also {
      it.name = name
      it.uniqueID = newUniqueID
    }

  override fun readEntity(element: Element): DebugTargetParameters? =
    if (element.name == "esp-idf-debug-target") EspIdfDebugTargetParameters().also { it.readExternal(element) } else null
}
