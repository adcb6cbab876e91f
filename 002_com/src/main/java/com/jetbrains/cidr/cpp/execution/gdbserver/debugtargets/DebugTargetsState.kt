/*
 * Holds the list of debug targets plus the id of the selected one, and persists both as XML. On
 * read, each child element is offered to the registered DebugTargetsProvider extensions in order,
 * the first non-null result wins, and children no provider reads are dropped. On write, a config
 * element comes first, then each target's element.
 */
package com.jetbrains.cidr.cpp.execution.gdbserver.debugtargets

import com.intellij.openapi.util.JDOMExternalizable
import org.jdom.Element

class DebugTargetsState : JDOMExternalizable {

  var selectedId = NativeDebugTarget.id

  var targets: List<DebugTargetParameters> = emptyList()

  override fun readExternal(parentElement: Element) {
    targets = parentElement.children.mapNotNull {
      val parameters = DebugTargetsProvider.EP_NAME.extensionList.asSequence().mapNotNull { provider -> provider.readEntity(it) }.firstOrNull()
      if (it.getAttributeValue("selected") == "true") {
        // An element marked selected that no provider can read resets the selection to the native
        // target; if several are marked, the last one wins.
        selectedId = parameters?.uniqueID ?: NativeDebugTarget.id
      }
      parameters
    }
  }

  private fun writeProjectParameters(parentElement: Element) {
    val config = Element("config").also { it.setAttribute("name", "Config") }
    parentElement.addContent(config)
  }

  override fun writeExternal(parentElement: Element) {
    writeProjectParameters(parentElement)
    for (target in targets) {
      val element = target.writeExternal(parentElement)
      if (target.uniqueID == selectedId) {
        element.setAttribute("selected", "true")
      }
    }
  }
}
