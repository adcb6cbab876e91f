/*
 * Maps an entity's DebuggerData property to and from XML through DebuggerData's own
 * externalization.
 */
package com.jetbrains.cidr.cpp.execution.gdbserver.debugtargets

import com.jetbrains.cidr.cpp.execution.debugger.CLionDebuggerKind
import com.jetbrains.cidr.cpp.execution.remote.DebuggerData
import org.jdom.Element
import kotlin.reflect.KMutableProperty1

class DebuggerXmlizer<T>(private val property: KMutableProperty1<T, DebuggerData>) : CustomXmlizer<T>() {
  override fun serialize(entity: T, element: Element): Element? {
    property.get(entity).writeExternal(element)
    // The data is written straight into the given element, so no new element is returned.
    return null
  }

  override fun deserialize(element: Element?, entity: T) {
    // A fresh bundled-GDB instance is the base that readExternal fills, and it is still set when
    // the element is missing.
    val debuggerData = DebuggerData(CLionDebuggerKind.Bundled.GDB)
    element?.let { debuggerData.readExternal(element) }
    property.set(entity, debuggerData)
  }
}
